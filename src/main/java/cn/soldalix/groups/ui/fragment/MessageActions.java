/*
 * Turns taps on a group message card into navigation: each public method reads the GroupMessage's
 * type code and payload (activity info, locations, attachments, category JSON, text paths) and
 * builds an Intent that the passed Fragment starts. handleMessageClick handles a tap on the whole
 * card and handleItemClick handles a tap on one cell of it. Both branch by type to
 * showPositionsOnMap, the note screen, viewPenData or the category dialog, and fall through to an
 * image viewer keyed by message id when no branch returns. parsePathAndSubject and toViewImages
 * are shared parsers, and getCategory caches parsed category JSON back onto the message. The class
 * keeps no fields, so all state lives in the message passed in.
 */
package cn.soldalix.groups.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.evaluate.reward.RewardCategoryFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewLocations;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.pen.DisplayVPenMsgDataFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息卡片事件处理
 *
 */
public class MessageActions {

    /**
     * For type "1033" this opens the first group from the activity JSON. For other types it opens
     * a message search filtered by category id. No screen opens when the row is null or no
     * category id can be found.
     */
    public static void viewCategoryHistory(Fragment f, Context context, GroupMessage row, String number, String groupId, String title, String type) {
        Fragment fragment = f;
        if (row == null) {
            return;
        }

        String msgType = row.getMessageType();
        // A "1033" row never reaches the category search: it returns here even when the JSON is
        // empty, fails to parse or lists no groups.
        if ("1033".equals(msgType)) {
            String msg = row.getActivityInfoJson();
            if (StringUtils.isEmpty(msg)) {
                return;
            }
            ActivityInfo activityInfo = ActivityInfo.parse(msg);
            if (activityInfo != null) {
                List<GroupInfo> groupUserInfoList = activityInfo.getGroups();
                if (groupUserInfoList != null && !groupUserInfoList.isEmpty()) {
                    GroupInfo group = groupUserInfoList.get(0);
                    if (group == null) {
                        return;
                    }
                    // The group intent is built from the fragment's own activity, while the search
                    // path below uses the passed context.
                    Intent i = NormalActivity.createGroupDetailIntent(f.getActivity(), String.valueOf(group.getId()), group.getGroupNumber(), group.getName(), groupId);
                    fragment.startActivity(i);
                }
            }
            return;

        }


        // These defaults come from the row. For "1002" they are replaced by the appraise info's id
        // and name, but only when that JSON is present and parses. Otherwise the row's own values
        // stay.
        String categoryId = row.getCategoryId();
        String categoryName = row.getCategoryName();

        if ("1002".equals(msgType)) {
            String msg = row.getAppraiseJson();
            if (!StringUtils.isEmpty(msg)) {
                Message.AppraiseInfo appraiseInfo = Message.AppraiseInfo.parse(msg);
                if (appraiseInfo != null) {
                    categoryId = String.valueOf(appraiseInfo.getId());
                    categoryName = appraiseInfo.getName();
                }
            }
        }

        // Without a category id there is nothing to filter by, so nothing is started.
        if (StringUtils.isEmpty(categoryId)) {
            return;
        }

        //启动查看历史数据
        LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(number, groupId, type, title, categoryName, categoryId);
        // Uses the same filter type 5 that searchMessages sets.
        searchParams.setFilterType(5);
        fragment.startActivity(SearchMessage.createIntent(context, searchParams));
    }

    /**
     * Like the "1033" branch of viewCategoryHistory, but reads the already-parsed ActivityInfo
     * from the message. It also refuses a first group whose group number is empty. Only the first
     * group in the list is ever used.
     */
    public static void openGroupInfo(Fragment f, Context context, GroupMessage gm, String groupId) {
        Fragment fragment = f;
        if (gm == null) {
            return;
        }
        ActivityInfo activityInfo = gm.getActivityInfo();
        if (activityInfo == null) {
            return;
        }

        List<GroupInfo> groupUserInfoList = activityInfo.getGroups();
        if (groupUserInfoList != null && !groupUserInfoList.isEmpty()) {
            GroupInfo group = groupUserInfoList.get(0);
            if (group == null || StringUtils.isEmpty(group.getGroupNumber())) {
                return;
            }
            Intent i = NormalActivity.createGroupDetailIntent(context, String.valueOf(group.getId()), group.getGroupNumber(), group.getName(), groupId);
            fragment.startActivity(i);
        }
    }

    /**
     * Returns true only when at least one location was shown. Both click handlers rely on this: on
     * false they fall through to the image viewer. gm is dereferenced at once, so callers must
     * pass a non-null message.
     */
    public static boolean showPositionsOnMap(Fragment f, Context context, GroupMessage gm) {
        Fragment fragment = f;
        ArrayList<GroupMessage.LocationInfo> positions = gm.getLocations();
        if (positions == null || positions.isEmpty()) {
            return false;
        }
        List<Location> locations = null;
        // pos counts locations actually added, not loop turns. So the first usable entry gets the
        // sign-in label and the second gets the sign-out label, even when an earlier entry was
        // skipped. For example, entries [blank, A, B] make A sign-in and B sign-out. Entries after
        // the second keep their raw address.
        int pos = 0;
        String clockType = gm.getClockType();
        for (GroupMessage.LocationInfo position : positions) {
            String latitude = position.getLatitude();
            String longitude = position.getLongitude();
            if (StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude)) {
                continue;
            }
            try {
                double lat = Double.parseDouble(latitude);
                double lon = Double.parseDouble(longitude);
                Location l = new Location();
                l.setLatitude(lat);
                l.setLongitude(lon);
                String address = position.getAddress();
                // For types "1198" and "123701" that carry a place name, the place name replaces
                // the address and no sign-in or sign-out label is added. pos still advances for
                // them.
                if (("1198".equals(gm.getMessageType()) || "123701".equals(gm.getMessageType())) && !StringUtils.isEmpty(position.getPlaceName())) {
                    address = position.getPlaceName();
                } else {
                    Date time = DateUtils.parseDate(context, position.getTime());
                    if (pos == 0) {
                        // Clock type "1" selects the work variant of each format. An unparsable
                        // time becomes an empty string and a null address becomes empty, so the
                        // format always gets two strings.
                        if ("1".equals(clockType)) {
                            address = context.getString(R.string.sign_in_work_with_time_fmt, time != null ? DateUtils.formatDateTime(context, time.getTime()) : "", StringUtils.nullToEmpty(address));
                        } else {
                            address = context.getString(R.string.sign_in_with_time_fmt, time != null ? DateUtils.formatDateTime(context, time.getTime()) : "", StringUtils.nullToEmpty(address));
                        }
                    } else if (pos == 1) {
                        if ("1".equals(clockType)) {
                            address = context.getString(R.string.sign_out_work_with_time_fmt, time != null ? DateUtils.formatDateTime(context, time.getTime()) : "", StringUtils.nullToEmpty(address));
                        } else {
                            address = context.getString(R.string.sign_out_with_time_fmt, time != null ? DateUtils.formatDateTime(context, time.getTime()) : "", StringUtils.nullToEmpty(address));
                        }
                    }
                }

                l.setAddress(address);
                if (locations == null) {
                    locations = new ArrayList<>();
                }
                locations.add(l);
                // pos advances only after a successful add, because an exception earlier in the
                // entry skips this line.
                pos++;
            } catch (Exception e) {
                // Any exception while building this entry, for example a non-numeric coordinate,
                // is logged with the message id. Only this entry is dropped and the loop goes on.
                FileLogger.errorWithThrowable("MessageCardEventUtil", "showPositionsOnMap parseDouble error, msgId: " + gm.getMsgId(), e);

            }
        }
        if (locations != null && !locations.isEmpty()) {
            Location[] ls = locations.toArray(new Location[locations.size()]);
            Intent intent = ViewLocations.createIntent(context, ls);
            // The message type, id, sender and creation time travel with the locations so the map
            // screen can refer back to the message.
            ViewLocations.putMessageExtras(intent, gm.getMessageType(), gm.getMsgId(), gm.getUserId(), gm.getCreateTime());
            fragment.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * identify is used both as the identifier and as the message id of the search. This
     * four-argument constructor takes title before groupId, while the six-argument one in
     * viewCategoryHistory takes groupId before title.
     */
    public static void searchMessages(Fragment f, Context context, String identify, GroupMessage row, String number, String title, String from, String groupId) {
        Fragment fragment = f;
        if (row == null || StringUtils.isEmpty(identify)) {
            return;
        }

        String msgType = row.getMessageType();
        //搜索聊天记录
        LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(number, title, groupId, from);
        searchParams.setMessageType(msgType);
        searchParams.setIdentifier(identify);
        searchParams.setMsgId(identify);
        searchParams.setFilterType(5);//消息搜索筛选
        fragment.startActivity(SearchMessage.createIntent(context, searchParams));
    }

    /**
     * Handles a tap on the card as a whole, so every index passed on is 0. Location types return
     * only when the map opened, and "1278" always returns. "120903", and any branch that fails,
     * fall through to the image viewer at the end.
     */
    public static void handleMessageClick(Fragment f, Context activity, GroupMessage row, ImagesView imagesView, View v) {
        Fragment fragment = f;
        Context context = activity;
        if (row == null) {
            return;
        }

        String msgType = row.getMessageType();

        // This list has no "1119", which handleItemClick does include, so a whole-card tap on
        // "1119" goes straight to the image viewer.
        if ("1033".equals(msgType)
                || "1082".equals(msgType)
                || "1083".equals(msgType)
                || "1098".equals(msgType)
                || "1120".equals(msgType)
                || "1198".equals(msgType)
                || "123701".equals(msgType)) {
            if (showPositionsOnMap(fragment, context, row)) {
                return;
            }
        } else if ("1071".equals(msgType)) {
            String body = null;
            // body is the subject part of the parsed path (index 1). It stays null when the
            // content holds no valid path.
            String[] records = parsePathAndSubject(row);
            if (records != null) {
                body = records[1];
            }
            ArrayList<ContentQueries.Attachment> attachments = row.getAttachments();
            if (Utility.isNotEmpty((Collection<?>) attachments)) {
                // The first attachment's id becomes the note intent's last argument. When that id
                // is empty the tap falls through to the image viewer.
                String type = attachments.get(0).getAId();
                if (!StringUtils.isEmpty(type)) {
                    fragment.startActivity(NormalActivity.createNoteIntent(context, row.getMsgId(), body, type));
                    return;
                }
            }
        } else if ("120903".equals(msgType)) {
            // 不做特殊处理
        } else if ("1278".equals(msgType)) {
            viewPenData(context, row, 0);
            return;
        }
        // In image mode, "1067" builds the viewer list from the message's own image data instead
        // of loading by message id. It returns even when that list is empty, so the default viewer
        // is not tried.
        if ("1067".equals(msgType) && row.getImageData() != null && imagesView != null && imagesView.isImageMode()) {
            ArrayList<ViewImage> viewImages = toViewImages(row.getImageData().getAttachments());
            if (Utility.isNotEmpty((Collection<?>) viewImages)) {
                fragment.startActivity(ViewImages.createIntentFromList(context, viewImages, 0));
            }
            return;
        }

        // The default viewer loads the images of this message id starting at index 0, with saving
        // allowed.
        Intent intent = ViewImages.createIntent(context, row.getMsgId(), 0);
        ViewImages.setSaveEnabled(intent, true);

        // "1447" also allows deleting, and passes the group number, message type and identifier 0
        // as extras for the viewer.
        if ("1447".equals(msgType)) {
            ViewImages.setDeletedEnabled(intent, true);
            intent.putExtra("group_number", row.getGroupNumber());
            intent.putExtra("message_type", row.getMessageType());
            intent.putExtra("identifier", 0);
        }
        fragment.startActivity(intent);
    }

    /**
     * 解析消息内容中的路径及标题
     *
     * @param m 消息
     * @return 路径及标题，未解析到合法路径时返回null
     */
    private static String[] parsePathAndSubject(GroupMessage m) {
        String body = m.getContent();
        String[] result = null;
        if (StringUtils.isEmpty(body)) {
            return null;
        }
        // Only the first match of PATH_PATTERN in the content is examined.
        Matcher matcher = MentionUtil.PATH_PATTERN.matcher(body);
        if (!matcher.find()) {
            return null;
        }
        String groups = matcher.group();

        // start is the second backslash of the match and end is the last one. The loop then walks
        // from backslash to backslash until the next one is end, which leaves pos on the
        // second-to-last backslash.
        int start = groups.indexOf('\\', groups.indexOf('\\') + 1);
        int end = groups.lastIndexOf('\\');
        // 找到最后一个反斜杠之前的那个反斜杠
        int pos = start;
        // Trace for "\x\Sub\p\": start=2 and end=8. From pos=2 the next backslash is 6, so pos
        // becomes 6. From 6 the next backslash is 8, which equals end. That gives subject "Sub"
        // (3..6) and path "p" (7..8). With only three backslashes pos stays at start and null is
        // returned.
        while (true) {
            int next = pos + 1;
            int begin = groups.indexOf('\\', next);
            if (begin == end) {
                if (pos != start) {
                    int subjectStart = start + 1;
                    // pos equal to start+1 would mean an empty subject, and pos equal to end an
                    // empty path, so both cases yield no result.
                    if (pos != subjectStart && pos != end) {
                        String subject = groups.substring(subjectStart, pos);
                        String path = groups.substring(next, end);
                        // The path must also pass Utility.isValidPath, otherwise null is returned
                        // even though the pieces were found.
                        if (!StringUtils.isEmpty(path) && Utility.isValidPath(path)) {
                            result = new String[]{path, subject};
                        }
                    }
                }
                return result;
            }
            pos = begin;
        }
    }

    /**
     * Attachments with an empty id are skipped. Size and file size get the same value, and only
     * when the size string is numeric. A null or empty input returns null, while input in which
     * every item is skipped returns an empty list.
     */
    private static ArrayList<ViewImage> toViewImages(List<ContentQueries.Attachment> attachments) {
        if (Utility.isNotEmpty((Collection<?>) attachments)) {
            ArrayList<ViewImage> list = new ArrayList<ViewImage>();
            for (ContentQueries.Attachment a : attachments) {
                ViewImage viewImage = new ViewImage();
                String id = a.getAId();
                if (StringUtils.isEmpty(id)) {
                    continue;
                }
                viewImage.setId(Long.valueOf(id));
                viewImage.setName(a.getName());
                String size = a.getSize();
                if (StringUtils.isNumeric(size)) {
                    viewImage.setSize(Long.valueOf(size));
                    viewImage.setFileSize(Long.valueOf(size));
                }
                viewImage.setLocalPath(a.getLocalPath());
                list.add(viewImage);
            }
            return list;
        }
        return null;
    }

    /**
     * position is the index of the tapped cell inside the card. For location types cell 0 is the
     * map, so the later cells are shifted down by one to index the images. If the map cannot open
     * for cell 0, the viewer opens at index 0.
     */
    public static void handleItemClick(Fragment f, Context activity, GroupMessage row, ImagesView img, AdapterView<?> parent, View view, int position) {
        if (row == null) {
            return;
        }
        Fragment fragment = f;
        Context context = activity;
        String type = row.getMessageType();

        if ("1033".equals(type)
                || "1082".equals(type)
                || "1083".equals(type)
                || "1120".equals(type)
                || "1119".equals(type)
                || "1098".equals(type)
                || "1198".equals(type)
                || "123701".equals(type)) {
            if (position == 0) {
                if (showPositionsOnMap(fragment, context, row)) {
                    return;
                }
            } else {
                // For example, tapping cell 3 of a location card opens image index 2.
                position = position - 1;
            }
        } else if ("1071".equals(type)) {
            String[] records = parsePathAndSubject(row);
            ArrayList<ContentQueries.Attachment> attachments = row.getAttachments();
            ContentQueries.Attachment a = null;
            if (attachments != null && attachments.size() > position) {
                a = attachments.get(position);
            }
            if ((a != null) && ("photo".equals(a.getType()))) {
                String url = a.getAId();
                String body = records != null ? records[1] : null;
                Object type1 = view.getTag(R.id.tag_item_view_type);
                // A cell tagged with view type 1 opens the note without an attachment id.
                if (type1 instanceof Integer && ((Integer) type1) == 1) {
                    url = null;
                }
                fragment.startActivity(NormalActivity.createNoteIntent(context, row.getMsgId(), body, url));
            }
            return;
        } else if ("1005".equals(type) || "1264".equals(type)) {
            // The tappable categories are the category's sub-items, or the category itself when it
            // has none.
            CategoryResp.Category category = getCategory(row);

            List<CategoryResp.Category> list = null;
            if (category != null) {
                list = category.getDatas();
                if (Utility.isEmpty((Collection<?>) list)) {
                    list = new ArrayList<>();
                    list.add(category);
                }
            }

            if (Utility.isNotEmpty((Collection<?>) list)) {
                ArrayList<ContentQueries.Attachment> attachments = row.getAttachments();
                // Cells from index 8 upward open the full category screen with the whole category
                // as Gson JSON. This check comes before the attachment bounds check.
                if (position >= 8) {
                    fragment.startActivity(RewardCategoryFragment.createIntent(context, JsonUtils.getGson().toJson(category)));
                    return;
                } else if (Utility.isEmpty((Collection<?>) attachments) || attachments.size() <= position) {
                    return;
                }
                ContentQueries.Attachment a = attachments.get(position);
                if (a == null) {
                    return;
                }
                ArrayList<ContentQueries.Attachment> persons = row.getPersons();
                if ("category".equals(a.getType())) {
                    // The attachment list holds persons before categories, so the person count is
                    // subtracted to map the cell to a category. For example, with 2 persons, cell
                    // 3 shows list item 1. An attachment that is not a "category" falls through to
                    // the image viewer.
                    showCategoryDialog(list.get(position - (persons != null ? persons.size() : 0)), context);
                    return;
                }
            }
        } else if ("1278".equals(type)) {
            viewPenData(context, row, position);
            return;
        }
        if ("1067".equals(type) && row.getImageData() != null && img != null && img.isImageMode()) {
            ArrayList<ViewImage> viewImages = toViewImages(row.getImageData().getAttachments());
            if (Utility.isNotEmpty((Collection<?>) viewImages)) {
                fragment.startActivity(ViewImages.createIntentFromList(context, viewImages, position));
            }
            return;
        }

        // Per-cell taps show the index bar. "1447" turns it back off and allows deleting, with the
        // same extras as a whole-card tap.
        Intent intent = ViewImages.createIntent(context, row.getMsgId(), position);
        ViewImages.setSaveEnabled(intent, true);
        ViewImages.setShowIndexBar(intent, true);

        if ("1447".equals(type)) {
            ViewImages.setShowIndexBar(intent, false);
            ViewImages.setDeletedEnabled(intent, true);
            intent.putExtra("group_number", row.getGroupNumber());
            intent.putExtra("message_type", row.getMessageType());
            intent.putExtra("identifier", 0);
        }
        fragment.startActivity(intent);
    }

    /**
     * The lint suppression covers String.format without a locale below. The sign of the category's
     * value string decides both the displayed sign and the bonus or deduction look.
     */
    @SuppressLint("DefaultLocale")
    public static void showCategoryDialog(CategoryResp.Category category, Context context) {

        final Dialog dialog = new Dialog(context, R.style.dialog);
        // The layout is inflated against a LinearLayout wrapper, not attached, and then added.
        // This gives its root layout params a parent before it becomes the dialog's content.
        LinearLayout view = new LinearLayout(context);
        View content = LayoutInflater.from(context).inflate(R.layout.encourage_item_popup, view, false);
        view.addView(content);
        String logo = category.getLogo();
        String score = category.getValue();
        TextView name = (TextView) content.findViewById(R.id.reward_name);
        TextView parentName = (TextView) content.findViewById(R.id.parent_name);
        ImageView image1 = (ImageView) content.findViewById(R.id.icon);
        ImageView image2 = (ImageView) content.findViewById(R.id.icon1);
        View bg = content.findViewById(R.id.bg);
        View banner = content.findViewById(R.id.banner);
        TextView value = (TextView) content.findViewById(R.id.value);
        ImageView bgValue = (ImageView) content.findViewById(R.id.bg_value);

        if (category.getScore() != null) {
            // The number comes from getScore and the sign from the value string. For example,
            // value "-5" with score 5 shows "-5", and value "3" with score 3 shows "+3". No text
            // is set when the score is null.
            value.setText(StringUtils.nullToEmpty(!StringUtils.isEmpty(score) && score.startsWith("-") ? String.format("-%d", category.getScore()) : String.format("+%d", category.getScore())));
        }
        name.setText(StringUtils.nullToEmpty(category.getName()));
        parentName.setText(StringUtils.nullToEmpty(category.getParentName()));

        // The logo goes into one of two image views depending on whether it is a GIF, and the
        // other view is hidden.
        boolean isGif = Utility.isGif(category.getExtension(), category.getLogo());

        ViewUtil.setVisible(image1, isGif);
        ViewUtil.setVisible(image2, !isGif);
        ImageLoader.displayImage(context, logo, isGif ? image1 : image2, 0);

        // An empty or non-negative value gets the bonus backgrounds and a value starting with "-"
        // gets the deduction ones, matching the sign chosen above.
        if (StringUtils.isEmpty(score) || !score.startsWith("-")) {
            bg.setBackgroundResource(R.drawable.bg_bonus_point);
            banner.setBackgroundResource(R.drawable.bg_banner_bonus_point);
            bgValue.setBackgroundResource(R.drawable.ic_add_points);
        } else {
            bg.setBackgroundResource(R.drawable.bg_deduction);
            banner.setBackgroundResource(R.drawable.bg_banner_deduction);
            bgValue.setBackgroundResource(R.drawable.ic_minus_points);
        }

        content.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog closes through the close button or a touch outside it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Parses the category JSON lazily and stores the result on the message, so later calls return
     * the cached object. When parsing gives null, null is stored and the next call parses again.
     */
    public static CategoryResp.Category getCategory(GroupMessage m) {
        CategoryResp.Category category = m.getCategory();
        if (category != null) {
            return category;
        }

        String json = m.getCategoryJson();
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        category = CategoryResp.Category.fromJson(json);
        m.setCategory(category);
        return category;
    }

    /**
     * Path and subject come from the message content and are passed as null when no valid path is
     * found. The constant "45" and the row's category and group ids are passed as they are.
     */
    public static void sendGreetingCard(Fragment f, Context context, GroupMessage row, String number) {
        Fragment fragment = f;
        if (row == null) {
            return;
        }
        String[] records = parsePathAndSubject(row);
        String path = null;
        String subject = null;
        if (records != null) {
            path = records[0];
            subject = records[1];
        }
        fragment.startActivity(SelectGreetingCardFragment.newIntent(context, row.getMsgId(), path, subject,
                "45", number, row.getCategoryId(), row.getGroupId()));
    }


    /**
     * Opens the approval-users screen with only the items typed "to". Nothing opens when the row
     * is null or no such item exists.
     */
    static void viewCopyToUsers(Fragment fragment, Context context, GroupMessage row) {
        if (row == null) {
            return;
        }
        List<GroupMessage.ApprovalItem> approvalUsers = row.getApprovalItems();
        List<GroupMessage.ApprovalItem> copyToUsers = null;
        if (Utility.isNotEmpty((Collection<?>) approvalUsers)) {
            copyToUsers = new ArrayList<GroupMessage.ApprovalItem>();
            for (GroupMessage.ApprovalItem u : approvalUsers) {
                if ("to".equals(u.getType())) {
                    copyToUsers.add(u);
                }
            }
        }
        if (copyToUsers != null && !copyToUsers.isEmpty()) {
            ArrayList<GroupMessage.ApprovalItem> sendUsers = null;
            for (GroupMessage.ApprovalItem u : copyToUsers) {
                if ("to".equals(u.getType())) {
                    if (sendUsers == null) {
                        sendUsers = new ArrayList<GroupMessage.ApprovalItem>();
                    }
                    sendUsers.add(u);
                }
            }
            if (sendUsers == null || sendUsers.isEmpty()) {
                return;
            }
            fragment.startActivity(NormalActivity.createApprovalUsersIntent(context, sendUsers, row.getGroupNumber()));
        }
    }

    /**
     * Opens the pen-data display only when the attachment at pos is a photo whose extra JSON names
     * a user (name and userId). A pen file from that same user must also be found. Any failed
     * check returns silently.
     */
    private static void viewPenData(Context context, GroupMessage row, int pos) {
        //1.取到消息体,看看是不是有那个 固定的类型内容存在的
        ArrayList<ContentQueries.Attachment> attachments = row.getAttachments();
        ArrayList<ContentQueries.Attachment> files = row.getFiles();
        ContentQueries.Attachment a2 = null;
        if (attachments != null && attachments.size() > pos) {
            a2 = attachments.get(pos);
        }
        if ((a2 == null) || (!("photo".equals(a2.getType())))) {
            return;
        }
        String data = a2.getExtra();
        if (StringUtils.isEmpty(data)) {
            return;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            return;
        }
        String userName = jsonObject.optString("name");
        String userId = jsonObject.optString("userId");
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(userId)) {
            return;
        }
        // Without files there is nothing to match the photo against.
        if (!Utility.isNotEmpty((Collection<?>) files)) {
            return;
        }
        //2.看那个json体里面有没有那个文件
        for (ContentQueries.Attachment file : files) {
            if (file != null && "file".equals(file.getType()) && !StringUtils.isEmpty(file.getName())) {
                //3.看那个数据解析是不是空的看看是不是手写板
                if ("pen".equals(file.getFileType())) {
                    //4. 看看是不是自己推送的消息userId
                    data = file.getExtra();
                    // The first pen file with missing or unparsable extra JSON ends the search, so
                    // later files are not checked.
                    if (StringUtils.isEmpty(data)) {
                        return;
                    }
                    try {
                        jsonObject = new JSONObject(data);
                    } catch (JSONException e) {
                        return;
                    }
                    // A pen file belonging to another user is passed over and the loop continues
                    // with the next file.
                    if (ConfigUtils.ConfigChecker.isSameUser(jsonObject.optString("userId"), userId)) {
                        String fileName = file.getName();
                        // pos and the attachment count tell the display which page was tapped out
                        // of how many.
                        DisplayVPenMsgDataFragment.start(context, String.valueOf(file.getId()), userName, userId, fileName, pos, attachments.size());
                        return;
                    }
                }
            }
        }
    }

}
