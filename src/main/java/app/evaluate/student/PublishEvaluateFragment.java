/*
 * Shows a screen for publishing an evaluation message: the user picks medal categories from
 * grouped grids, and the fragment sends them to a set of recipients. onCreate reads the group
 * data, recipient lists and mode flags from the arguments. onActivityCreated then builds the
 * recipients line and loads categories, first from a cache and then from a network request whose
 * reply is handled in handleResponse. Grid taps reach onMemberSelected, which keeps
 * selectedMedalIds (for grid highlighting) and selectedCategories (for the message) in step.
 * buildMessage joins the chosen categories, recipients and typed text into a Message; in
 * video-call mode one valid tap returns that message to the caller as JSON instead.
 */
package app.evaluate.student;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.EvaluateGridAdapter;
import cn.soldalix.groups.ui.fragment.EvaluateCategoryFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.DeployableGridView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.ui.view.VPublishMessageBarView;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.ColorClickableSpan;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.NumberParser;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 发布评价消息界面
 */
@FragmentName("PublishEvaluateTabFragment")
public class PublishEvaluateFragment extends PublishMessageFragment implements View.OnClickListener,
        BackPressListener, DialogInterface.OnClickListener, MemberGrid.OnGridItemClickListener {

    /**
     * Read from the "group_name" argument and shown as the title bar subtitle, with null shown as
     * empty.
     */
    protected String groupName2;
    /**
     * Mention markup for all recipients, built by updateRecipientsText; buildMessage puts it at
     * the start of the message content.
     */
    protected String selectedText;
    /**
     * Read from "group_number"; it is used in the category cache key, the category request, the
     * message group id and the profile intent.
     */
    protected String groupNumber2;
    /**
     * Ids of every recipient added to the recipients line; buildMessage sends them as the notify
     * list, and their count appears in the shortened recipients text.
     */
    protected ArrayList<String> selectedIds;
    protected TextView recipientsText;
    /**
     * 班群 id
     */
    protected String groupId2;
    /**
     * 选择的奖章
     */
    protected HashMap<String, CategoryResp.Category> selectedCategories;
    /**
     * Holds the same ids as selectedCategories, as a list handed to each grid adapter to draw the
     * selection; it is toggled together with selectedCategories on every tap.
     */
    protected ArrayList<String> selectedMedalIds;
    /**
     * Parsed from the "json_string" argument; its member ids become recipients but are not added
     * to clickableIds.
     */
    protected List<GroupRelationInfo> jsonGroups;
    /**
     * 消息类型
     */
    private String messageType2;
    private FaceEditText contentEdit;
    private LinearLayout medalsLayout;
    private AlertDialogExt loadingDialog;
    /**
     * Group rows loaded from the content provider for the ids in selectedIdsIn; they feed both the
     * recipients line and the message's target users.
     */
    private ArrayList<ContentQueries.GroupInfo2> selectedContacts;
    /**
     * Parsed from the "extra_groups" argument; each entry becomes a recipient and a clickable
     * mention.
     */
    private List<GroupRelationInfo> extraGroups;
    private ArrayList<String> selectedIdsIn;
    /**
     * Set from "from_vc". It blocks canGoBack, forces landscape full screen on resume, limits
     * selection to one medal, and makes a tap return the message as a result.
     */
    private boolean fromVideoCall;
    /**
     * Only used in video-call mode, where it is set as the message's user ids.
     */
    private ArrayList<String> vcOnlineUsers;
    private TextView remainScoreView;
    private User singleUser;
    /**
     * Filled from "team_type" with -1 when the key is absent, and returned with the video-call
     * result.
     */
    private Integer teamType;
    /**
     * Ids from selectedContacts and extraGroups; RecipientClickHandler checks membership here to
     * choose the profile type it opens.
     */
    private LinkedList<String> clickableIds;
    /**
     * From "extra_qrcode"; like fromVideoCall, it adds singleUser and users as recipients, but
     * without the other video-call behaviour.
     */
    private boolean extraQrcode;
    private ArrayList<User> users;
    private String fromWhere;
    /**
     * From the "text" argument; when non-empty, child categories whose names occur in it are
     * selected once categories arrive from the network.
     */
    private String initialText;

    /**
     * 是否隐藏发送按钮
     *
     * @return true 隐藏 false 显示
     */
    private boolean isButtonHidden() {
        // Always false here, so the send button stays visible and onMemberSelected never submits
        // on its own.
        return false;
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    @Override
    protected boolean canGoBack() {
        // In video-call mode, going back is refused whatever the base class would allow.
        if (fromVideoCall) {
            return false;
        } else {
            return super.canGoBack();
        }
    }

    /**
     * 来源标识, 作为消息类型使用
     */
    protected String getFromWhere() {
        return fromWhere != null ? fromWhere : null;
    }

    @Override
    public boolean onBackPressed() {
        // Finishes the fragment and returns true, so the back press is always consumed here.
        finishSelf();
        return true;
    }

    public Message restoreDraft() {
        // Calls the base class's buildMessage directly, so the category, recipient and content
        // steps of this class's override are not applied.
        return super.buildMessage(true);
    }

    /**
     * 读取缓存的分类数据
     *
     * @return 缓存的分类数据
     */
    protected CategoryResp saveDraft() {
        // The cache key and requestCategories both use groupNumber2 and getCategoryType(), so
        // overriding either changes which cached entry is read.
        String key = CategoryRequest.buildCacheKey(getCurrentUserId(), groupNumber2, null, getCategoryType(), null, null, null, null);

        // loadData treats a null result as "nothing cached" and renders nothing from the cache.
        return Utility.loadCache(getActivity(), getCurrentUserId(), key, CategoryResp.class);
    }

    /**
     * Request category data
     */
    protected void requestCategories() {
        // The reply comes back through the listener wrapping this fragment; handleResponse renders
        // it under the category request ids.
        new CategoryRequest(getActivity().getApplicationContext()).queryEvaluationCategory(getCurrentUserId(),
                getCategoryType(), groupNumber2, new WeakRefResponseListener(this));
    }

    /**
     * 加载数据
     */
    protected void loadData() {
        // Cached categories are drawn first so the grids appear at once; the network reply later
        // redraws them, because renderCategories clears the layout before adding grids.
        CategoryResp categoryResp = saveDraft();
        if (categoryResp != null) {
            renderCategories(categoryResp.getCategorys());
        }

        initHandler();
        requestCategories();
    }

    public String getCategoryType() {
        // The category type sent in the request and cache key; subclasses can override it to load
        // another set of categories.
        return "4";
    }

    /**
     * 刷新奖章列表视图。将选中状态更新到界面上
     */
    protected void refreshGridViews() {
        // Every child of medalsLayout is expected to be a DeployableGridView added by
        // addCategoryView, since each child is cast to that type.
        int count = medalsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            DeployableGridView view = (DeployableGridView) medalsLayout.getChildAt(i);
            ((EvaluateGridAdapter) view.getGridView().getMembers()).setSelectedIds(selectedMedalIds);
            //noinspection unchecked
            view.getGridView().refresh();
        }
    }

    /**
     * Selects each child category whose name is a substring of initialText, as if the user had
     * tapped it. For example, text "great teamwork today" selects a child named "teamwork". The
     * match is case-sensitive, and an already selected child is toggled off.
     */
    private void selectChildCategories(List<CategoryResp.Category> categories) {
        for (CategoryResp.Category category : categories) {
            List<CategoryResp.Category> childs = category.getChilds();
            if (Utility.isEmpty(childs)) {
                continue;
            }
            for (CategoryResp.Category item : childs) {
                // Only called when initialText is non-empty, so contains is never called on null
                // here.
                String content = initialText;
                if (!content.contains(item.getName())) {
                    continue;
                }
                Long id = item.getId();
                if (id == null) {
                    continue;
                }
                String stringId = String.valueOf(id);
                // On hitting the limit, break skips the rest of this parent's children, but later
                // parents are still tried, and each one shows the limit message again.
                if (!canSelectCategory(stringId)) {
                    break;
                }
                if (selectedMedalIds == null) {
                    selectedMedalIds = new ArrayList<String>();
                }
                // Both collections are toggled together so the grid highlight and the message's
                // categories agree.
                toggleSelection(selectedMedalIds, stringId, item);
                toggleCategory(stringId, item, null);
            }
        }
        // All grids are refreshed once, after every match has been applied.
        refreshGridViews();
    }

    protected void finishWithBroadcast() {
        // Sends a local broadcast with this close action and then finishes with an empty result;
        // handleResponse calls it after a successful send reply.
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(
                new Intent("cn.soldalix.school.action.CLOSE_FRAGMENT"));
        finishWithResult(new Intent());
    }

    /**
     * 更新收信人信息
     */
    protected void updateRecipientsText() {
        // Collects mention markup from up to four sources in this order: contacts for
        // selectedIdsIn, extraGroups, jsonGroups, then singleUser and users in video-call or
        // QR-code mode. Each id used is added to selectedIds, and ids from the first two sources
        // are also added to clickableIds.
        StringBuilder users = new StringBuilder();
        if (selectedIdsIn != null && !selectedIdsIn.isEmpty()) {
            // selectedContacts is reloaded only when selectedIdsIn has ids; otherwise it keeps its
            // current value.
            selectedContacts = ContentQueries.GroupInfo2.listGroups(getActivity(), ContentUris2.GroupUris.CONTENT_URI,
                    getCurrentUserId(), selectedIdsIn);
        }

        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }

        if (selectedContacts != null) {
            if (clickableIds == null) {
                clickableIds = new LinkedList<String>();
            }

            for (ContentQueries.GroupInfo2 item : selectedContacts) {

                String id = item.getGroupId();
                String tipName = item.getName();
                // Entries with an empty id or name are skipped and appear nowhere in the
                // recipients.
                if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(tipName)) {

                    users.append(MentionUtil.buildMention(tipName, id, true));
                    selectedIds.add(item.getGroupId());
                    clickableIds.add(item.getGroupId());
                }
            }
        }

        if (Utility.isNotEmpty((Collection<?>) extraGroups)) {

            if (clickableIds == null) {
                clickableIds = new LinkedList<String>();
            }

            for (GroupRelationInfo info : extraGroups) {
                if (info == null) {
                    continue;
                }
                String id = String.valueOf(info.getId());
                String tipName = info.getName();

                if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(tipName)) {
                    users.append(MentionUtil.buildMention(tipName, id, true));
                    selectedIds.add(id);
                    clickableIds.add(id);
                }
            }
        }

        if (jsonGroups != null && !jsonGroups.isEmpty()) {
            for (GroupRelationInfo item : jsonGroups) {

                if (item == null) {
                    continue;
                }
                // These ids never enter clickableIds, so tapping such a mention opens profile type
                // "2".
                String id = item.getMemberIdString();
                String tipName = item.getName();

                if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(tipName)) {
                    users.append(MentionUtil.buildMention(tipName, id, true));
                    selectedIds.add(id);
                }
            }

        }
        // For singleUser and users, type "18" uses getId and any other non-empty type uses
        // getUserId. An empty type adds nothing, because the braceless if wraps the whole if-else.
        if (fromVideoCall || extraQrcode) {
            if (singleUser != null) {
                if (!StringUtils.isEmpty(singleUser.getType()))
                    if ("18".equals(singleUser.getType())) {
                        selectedIds.add(String.valueOf(singleUser.getId()));
                        users.append(MentionUtil.buildMention(singleUser.getName(), String.valueOf(singleUser.getId()), true));
                    } else {
                        selectedIds.add(String.valueOf(singleUser.getUserId()));
                        users.append(MentionUtil.buildMention(singleUser.getName(), String.valueOf(singleUser.getUserId()), true));
                    }
            }
            if (Utility.isNotEmpty((Collection<?>) this.users)) {
                for (User user : this.users) {
                    if (!StringUtils.isEmpty(user.getType()))
                        if ("18".equals(user.getType())) {
                            selectedIds.add(String.valueOf(user.getId()));
                            users.append(MentionUtil.buildMention(user.getName(), String.valueOf(user.getId()), true));
                        } else {
                            selectedIds.add(String.valueOf(user.getUserId()));
                            users.append(MentionUtil.buildMention(user.getName(), String.valueOf(user.getUserId()), true));
                        }
                }
            }
        }

        // When no source produced a mention, the text view, its tag and selectedText are left
        // unchanged.
        if (users.length() > 0) {
            // The tag under custom_id holds the handler whose onTagClick receives a mention's id
            // when it is tapped.
            recipientsText.setTag(R.id.custom_id, new RecipientClickHandler());

            // The markup becomes coloured mention spans. The two inserts at index 0 run in reverse
            // order, so the label ends up first, giving "label：mentions".
            SpannableStringBuilder sb = (SpannableStringBuilder) MentionUtil.addMentionSpansWithColorRes(
                    getActivity(), users.toString(), null, 0, R.color.link_text);
            sb.insert(0, "：");
            sb.insert(0, getString(R.string.evaluation_obj));
            // INVISIBLE keeps the view in layout so its line count can be measured;
            // ellipsizeRecipients makes it visible after the delay.
            recipientsText.setVisibility(View.INVISIBLE);
            recipientsText.setText(sb);
            selectedText = users.toString();
            recipientsText.setMovementMethod(LinkMovementMethod.getInstance());
            ellipsizeRecipients(sb);
        }
    }

    /**
     * After 300 ms, when the text has been laid out, two or more lines switch the gravity to 0.
     * More than two lines cut the text to fit two lines, ending with "..." and a clickable
     * recipient count.
     */
    private void ellipsizeRecipients(final SpannableStringBuilder sb) {
        recipientsText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay, and getString and
                // getResources need it attached.
                if (!isAdded())
                    return;

                int lineCount = recipientsText.getLineCount();
                if (lineCount >= 2) {
                    recipientsText.setGravity(0);
                }

                if (lineCount > 2) {
                    // getLineEnd(1) is the character offset where the second line ends. The cut
                    // leaves room for "..." and endInfo: with lineEnd 60 and an 8-character
                    // endInfo, 49 characters are kept, giving 60 characters in total.
                    int lineEnd = recipientsText.getLayout().getLineEnd(1);


                    String endInfo = String.format(getString(R.string.count_persion_size_fmt
                    ), selectedIds.size());

                    SpannableStringBuilder temp = (SpannableStringBuilder) sb.subSequence(0,
                            lineEnd - endInfo.length() - 3);

                    // Building from toString drops the mention spans, so in the shortened text
                    // only the count is clickable, and tapping it finishes the fragment.
                    SpannableStringBuilder sb0 = new SpannableStringBuilder(temp.toString());
                    sb0.append("...");
                    int start = sb0.length();
                    sb0.append(endInfo);

                    sb0.setSpan(new ColorClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            super.onClick(widget);
                            finishSelf();
                        }
                    }, start, sb0.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    recipientsText.setTextColor(getResources().getColor(R.color.second_text_color));
                    recipientsText.setText(sb0);
                }

                // Reached in every case, so even one-line text becomes visible after the delay.
                recipientsText.setVisibility(View.VISIBLE);

            }
        }, 300L);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_evaluate;
    }

    /**
     * Called after each medal tap with the layout; it is empty here so subclasses can react to
     * selection changes.
     */
    protected void onMedalsLayoutReady(LinearLayout medalsLayout) {
    }


    @Override
    protected int getMaxImageCount() {
        return 9;
    }

    @Override
    protected boolean hasContent() {
        // Returns false only when there are no jsonGroups, no selected categories, no
        // selectedIdsIn, no extraGroups and no typed text; any one of these counts as content.
        if (jsonGroups == null || jsonGroups.isEmpty()) {
            if (selectedCategories == null || selectedCategories.isEmpty()) {
                if ((selectedIdsIn == null || selectedIdsIn.isEmpty())
                        && !Utility.isNotEmpty((Collection<?>) extraGroups)
                        && StringUtils.isEmpty(contentEdit.getText().toString())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected int getInputHintResId() {
        // allowEmptySend returns true in this class, so the optional-content hint is used unless a
        // subclass overrides it.
        if (allowEmptySend()) {
            return R.string.publish_evaluate_hint_content_optional;
        }

        return R.string.publish_evaluate_hint_content_should;
    }

    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    @Override
    protected Message buildMessage(boolean validate) {

        String content = null;
        if (contentEdit != null) {
            String text = contentEdit.getText().toString().trim();
            // With allowEmptySend true here, this empty-content check never fires unless a
            // subclass changes it.
            if (!allowEmptySend() && StringUtils.isEmpty(text) && (getImages() == null || getImages().isEmpty())
                    && validate) {
                showToastText(R.string.publish_evaluate_err_empty_content);
                return null;
            }

            // With selectedText "@A" and typed text "well done", the content is "@A\nwell done";
            // with no typed text it is just "@A". If contentEdit is null, content stays null.
            content = StringUtils.isEmpty(text) ? selectedText : (selectedText + "\n" + text);
        }

        // By operator precedence this reads (categories non-null and non-empty) or not validating,
        // so an unvalidated build goes ahead with no categories.
        if (selectedCategories != null && !selectedCategories.isEmpty() || !validate) {
            Message message = super.buildMessage(validate);
            if (message == null) {
                return null;
            }

            Utility.prepareMessage(message);

            if (selectedIds != null && !selectedIds.isEmpty()) {
                message.setNotify(selectedIds);
            }

            message.setType(messageType2);
            message.setGroupId(groupNumber2);

            message.setContent(content);

            // A non-empty fromWhere becomes the message's msgType; otherwise msgType keeps
            // whatever the base class set.
            if (!StringUtils.isEmpty(getFromWhere())) {
                message.setMsgType(getFromWhere());
            }
            CategoryResp.Category category = new CategoryResp.Category();
            // selectedCategories is a HashMap, so which entry comes first follows hash order, not
            // the order of the taps.
            Iterator<Map.Entry<String, CategoryResp.Category>> iterator = selectedCategories.entrySet().iterator();
            List<CategoryResp.Category> datas = new ArrayList<CategoryResp.Category>();
            int i = 0;
            CategoryResp.Category firstCategory = null;
            while (iterator.hasNext()) {
                Map.Entry<String, CategoryResp.Category> entry = iterator.next();
                if (i == 0) {
                    firstCategory = entry.getValue();
                }
                datas.add(entry.getValue());

                i++;
            }

            // firstCategory is null only when the map is empty.
            if (firstCategory == null) {
                showToastText(R.string.publish_evaluate_err_empty_selected_medal);
                return null;
            }
            // The summary category copies the first entry's fields and carries every selected
            // category in datas; its JSON is stored as the extension type.
            category.setId(firstCategory.getId());
            category.setName(firstCategory.getName());
            category.setLogo(firstCategory.getLogo());
            category.setParentName(firstCategory.getParentName());
            category.setExtension(firstCategory.getExtension());
            category.setValue(firstCategory.getValue());
            category.setDatas(datas);

            message.setExtensionType(category.toJson());
            List<ContactData> pars = new ArrayList<ContactData>();
            if (selectedContacts != null && !selectedContacts.isEmpty()) {
                for (ContentQueries.GroupInfo2 g : selectedContacts) {
                    ContactData par = new ContactData();
                    // Long.parseLong throws NumberFormatException if a group id is not numeric.
                    par.setUserId(Long.parseLong(g.getGroupId()));
                    par.setName(g.getName());
                    par.setStatus("1");
                    par.setAvatar(g.getAvatar());

                    if (!StringUtils.isEmpty(g.getUserType())) {
                        par.setUserType(g.getUserType());
                    }

                    pars.add(par);
                }
            }

            if (extraGroups != null && !extraGroups.isEmpty()) {

                for (GroupRelationInfo g : extraGroups) {
                    ContactData par = new ContactData();
                    par.setUserId(g.getId());
                    par.setName(g.getName());
                    par.setStatus("1");
                    par.setAvatar(g.getAvatar());

                    if (!StringUtils.isEmpty(g.getUserType())) {
                        par.setUserType(g.getUserType());
                    }

                    pars.add(par);
                }
            }
            if (jsonGroups != null && !jsonGroups.isEmpty()) {

                for (GroupRelationInfo g : jsonGroups) {
                    ContactData par = new ContactData();
                    par.setUserId(NumberParser.parseLong(g.getMemberId()));
                    par.setName(g.getName());
                    par.setStatus("1");
                    par.setAvatar(g.getAvatar());

                    if (!StringUtils.isEmpty(g.getMemberType())) {
                        par.setUserType(g.getMemberType());
                    }

                    pars.add(par);
                }
            }
            // Online video-call users are attached only in video-call mode and only when the list
            // is non-empty.
            if (fromVideoCall && vcOnlineUsers != null && !vcOnlineUsers.isEmpty()) {
                message.setUserIds(vcOnlineUsers);
            }
            // Users are added in the same order and under the same mode check as in
            // updateRecipientsText.
            if (fromVideoCall || extraQrcode) {
                if (singleUser != null) {
                    addUserToList(singleUser, pars);
                }
                if (Utility.isNotEmpty((Collection<?>) users)) {
                    for (User user : users) {
                        addUserToList(user, pars);
                    }
                }
            }
            message.setToUsers(pars);

            // With no recipients the build fails, even though toUsers has already been set on the
            // discarded message.
            if (pars.isEmpty()) {
                showToastText(R.string.please_select_encourage_person_tip);
                return null;
            }

            message.setRefId(MessageManager.getMessage());

            return message;
        } else {
            showToastText(R.string.publish_evaluate_err_empty_selected_medal);
            return null;
        }
    }

    /**
     * Type "18" takes the id from getId, and any other non-empty type takes it from getUserId.
     * With an empty type, no user id is set, but the entry is still added to the list.
     */
    private void addUserToList(User user, List<ContactData> list) {
        ContactData par = new ContactData();
        if (!StringUtils.isEmpty(user.getType())) {
            if ("18".equals(user.getType())) {
                par.setUserId(user.getId());
            } else {
                par.setUserId(Long.valueOf(user.getUserId()));
            }
        }
        par.setName(user.getName());
        par.setStatus("1");
        par.setAvatar(user.getAvatar());
        if (!StringUtils.isEmpty(user.getType())) {
            par.setUserType(user.getType());
        }
        list.add(par);
    }

    @Override
    protected void hideInputMethod() {
        UiUtils.hideSoftInput(getActivity(), getView());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The recipients line is built before categories load, and loadData renders any cached
        // categories before it sends the request.
        updateRecipientsText();

        initHandler();
        loadData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left title button finishes the screen; every other id, including the right title
        // send button, goes to the base class.
        if (id == R.id.title_left_img_btn) {
            finishSelf();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null. Each containsKey check leaves its field at its default
        // when the key is missing.
        Bundle argv = getArguments();
        if (argv.containsKey("group_id")) {
            groupId2 = argv.getString("group_id");
        }
        if (argv.containsKey("group_number")) {
            groupNumber2 = argv.getString("group_number");
        }
        if (argv.containsKey("group_name")) {
            groupName2 = argv.getString("group_name");
        }
        if (argv.containsKey("message_type")) {
            messageType2 = argv.getString("message_type");
        }
        if (argv.containsKey("extra_groups")) {
            String two = argv.getString("extra_groups");
            // An empty extra_groups string leaves extraGroups unset, and the later arguments are
            // still read.
            if (!StringUtils.isEmpty(two)) {
                // An empty extra_groups string leaves extraGroups unset, and the later arguments
                // are still read.
                extraGroups = Utility.parseJsonList(two, GroupRelationInfo.class);
            }
        }

        if (argv.containsKey("json_string")) {
            String two = argv.getString("json_string");
            // Likewise, an empty json_string leaves jsonGroups unset.
            if (!StringUtils.isEmpty(two)) {
                jsonGroups = Utility.parseJsonList(two, GroupRelationInfo.class);
            }
        }

        if (argv.containsKey("selected_ids_in")) {

            selectedIdsIn = argv.getStringArrayList("selected_ids_in");
        }
        if (argv.containsKey("from_vc")) {
            fromVideoCall = argv.getBoolean("from_vc", false);
        }
        if (argv.containsKey("vc_online_users")) {
            vcOnlineUsers = argv.getStringArrayList("vc_online_users");
        }
        if (argv.containsKey("data")) {
            singleUser = (User) argv.getSerializable("data");
        }
        teamType = argv.getInt("team_type", -1);
        // The cast is unchecked; users is null when "datas" is absent.
        users = (ArrayList<User>) argv.getSerializable("datas");
        extraQrcode = argv.getBoolean("extra_qrcode", false);
        fromWhere = argv.getString("from_where");
        initialText = argv.getString("text", null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still showing is dismissed and the reference dropped, so no dialog is left on
        // screen after the view is gone.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Landscape and full screen are applied again on every resume while in video-call mode.
        if (fromVideoCall) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            UiUtils.setFullScreen(getActivity().getWindow());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, R.string.publish_evaluate_title);
        UIAction.setSubTitleText(this, StringUtils.emptyIfNull(groupName2));

        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        ImageButton send = UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        if (isButtonHidden()) {
            send.setVisibility(View.GONE);
        }

        recipientsText = (TextView) view.findViewById(R.id.users);

        contentEdit = getEditText();
        // The content field is capped at five visible lines.
        contentEdit.setMaxLines(5);


        medalsLayout = (LinearLayout) view.findViewById(R.id.medals);

        VPublishMessageBarView bar = messageBar;
        if (bar != null) {
            bar.prepare();
        }

        View emptyView = view.findViewById(R.id.empty_view);

        // isTextVisible returns false in this class, so the text area, image grid and footer are
        // hidden and the edit field is disabled. The edit's top margin moves to the recipients'
        // bottom margin, keeping the spacing above the medals.
        if (!isTextVisible()) {
            view.findViewById(R.id.text_wrapper).setVisibility(View.GONE);
            view.findViewById(R.id.image_grid).setVisibility(View.GONE);
            view.findViewById(R.id.footer).setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams recipientParam = (ViewGroup.MarginLayoutParams) recipientsText.getLayoutParams();
            ViewGroup.MarginLayoutParams editLayoutParam = (ViewGroup.MarginLayoutParams) contentEdit.getLayoutParams();
            recipientParam.bottomMargin = editLayoutParam.topMargin;
            editLayoutParam.topMargin = 0;
            getEditText().setEnabled(false);
        } else {
            view.findViewById(R.id.text_wrapper).setVisibility(View.VISIBLE);
            view.findViewById(R.id.image_grid).setVisibility(View.VISIBLE);
            view.findViewById(R.id.footer).setVisibility(View.VISIBLE);
        }

        // When isFooterVisible returns true, as it does here, the footer and its pick_image and
        // visual_range children are hidden.
        if (isFooterVisible()) {
            ViewGroup vg = (ViewGroup) view.findViewById(R.id.footer);
            vg.setVisibility(View.GONE);
            vg.findViewById(R.id.pick_image).setVisibility(View.GONE);
            vg.findViewById(R.id.visual_range).setVisibility(View.GONE);
        }
        remainScoreView = (TextView) view.findViewById(R.id.remainScore);
    }

    /**
     * 是否显示文本
     *
     * @return true 文本
     */
    protected boolean isTextVisible() {
        return false;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    public boolean isFooterVisible() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // All three request ids are handled as CategoryResp replies; a null reply or a code
            // other than 1 shows the error and leaves the grids and the remaining score unchanged.
            case 1280:
            case 1320:
            case 1322:

                CategoryResp categoryResp = (CategoryResp) response.getData();
                if (categoryResp == null || categoryResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                if (Utility.isNotEmpty((Collection<?>) categoryResp.getCategorys())) {
                    renderCategories(categoryResp.getCategorys());
                    // Preselection from initialText runs 500 ms later on medalsLayout, after
                    // renderCategories has added the grids.
                    if (StringUtils.isNotEmpty(initialText)) {
                        medalsLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectChildCategories(categoryResp.getCategorys());
                            }
                        }, 500);
                    }

                }
                // A null remaining score counts as zero; a zero score, or a view that is not
                // available, leaves the score view as it was.
                Double remainScore = NullDefaults.doubleOrZero(categoryResp.remainScore);
                if (remainScore != 0.0 && ViewUtil.isAvailable(remainScoreView)) {
                    remainScoreView.setVisibility(View.VISIBLE);
                    remainScoreView.setText(getString(R.string.remain_score_fmt, remainScore));
                }
                break;
            // Handled as the send reply: the loading indicator is dismissed, and success
            // broadcasts and finishes while failure shows the error and calls onRequestFailed.
            case 1026:
                dismissLoading();
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp == null || messageListResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    onRequestFailed(response);
                } else {
                    finishWithBroadcast();
                }
                break;
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    /**
     * 请求失败
     */
    protected void onRequestFailed(Response response) {
    }

    /**
     * Groups child lists by parent name in response order. Parents without children are skipped,
     * and a repeated parent name replaces the earlier list but keeps the earlier position. Empty
     * input returns before clearing, so existing grids stay.
     */
    protected void renderCategories(List<CategoryResp.Category> categorys) {
        if (categorys == null || categorys.isEmpty()) {
            return;
        }

        medalsLayout.removeAllViews();

        LinkedHashMap<String, List<CategoryResp.Category>> mapCategories = new LinkedHashMap<String, List<CategoryResp.Category>>();
        for (CategoryResp.Category parentCategory : categorys) {
            if (parentCategory.getChilds() == null || parentCategory.getChilds().isEmpty()) {
                continue;
            }
            mapCategories.put(parentCategory.getName(), parentCategory.getChilds());
        }

        // The layout has already been cleared here, so if every parent is childless the medal area
        // ends up empty.
        if (mapCategories.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, List<CategoryResp.Category>>> iterator = mapCategories.entrySet().iterator();
        int position = 0;
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        Map.Entry<String, List<CategoryResp.Category>> entry;
        while (iterator.hasNext()) {

            entry = iterator.next();
            addCategoryView(inflater, entry.getKey(), entry.getValue(), position);
            position++;
        }
        mapCategories.clear();

    }

    protected View addCategoryView(LayoutInflater inflater, String title, List<CategoryResp.Category> categories, int position) {
        // Inflated with attachToRoot false so the layout params come from medalsLayout, then added
        // explicitly; each grid gets its own selection listener.
        DeployableGridView view = (DeployableGridView) inflater.inflate(R.layout.deployable_gridview, medalsLayout, false);
        view.setData(new MedalGridSelectListener(), categories, title, position);
        medalsLayout.addView(view);
        return view;
    }

    /**
     * 切换奖章的选中和取消选中
     *
     * @param categoryId 奖章
     */
    public void toggleCategory(String categoryId, CategoryResp.Category category, EvaluateCategoryFragment item) {
        // Adds the category when its id is absent and removes it when present, so a second tap on
        // the same medal deselects it.
        if (selectedCategories == null) {
            selectedCategories = new HashMap<String, CategoryResp.Category>();
        }


        if (!selectedCategories.containsKey(categoryId)) {
            selectedCategories.put(categoryId, category);
        } else {
            selectedCategories.remove(categoryId);
        }

    }

    /**
     * Handles a tap on a medal: it checks the limit, toggles both selection collections, updates
     * the tapped grid's adapter and calls the onMedalsLayoutReady hook. In video-call mode it then
     * tries to return the built message.
     */
    public void onMemberSelected(MemberGrid gridView, Object item) {
        if (item instanceof CategoryResp.Category) {
            CategoryResp.Category category = (CategoryResp.Category) item;
            Long id = category.getId();
            if (id == null) {
                return;
            }

            String stringId = String.valueOf(id);

            // Ids that are already selected always pass the limit check, so a medal can always be
            // deselected.
            if (!canSelectCategory(stringId)) {
                return;
            }

            if (selectedMedalIds == null) {
                selectedMedalIds = new ArrayList<String>();
            }

            toggleSelection(selectedMedalIds, stringId, category);
            toggleCategory(stringId, category, null);

            // 重新设置选中ID，然后刷新界面
            ((EvaluateGridAdapter) gridView.getMembers()).setSelectedIds(selectedMedalIds);
            onMedalsLayoutReady(medalsLayout);

            //noinspection unchecked
            ((MemberGridExtGridView) gridView).refresh();
            // Since video-call mode allows one medal, the first valid selection builds the message
            // and returns it as JSON under "text", along with team_type. A tap that deselects
            // fails the build and keeps the screen open.
            if (fromVideoCall) {
                Message message = buildMessage(true);
                if (message != null) {
                    MessagePair messagePair = new MessagePair();
                    messagePair.setMessage(message);
                    String content = messagePair.toJsonString();
                    if (!StringUtils.isEmpty(content)) {
                        Intent intent = new Intent();
                        intent.putExtra("text", content);
                        intent.putExtra("team_type", teamType);
                        finishWithResult(intent);
                    }
                }
            } else {
                // Never true in this class, so a tap here only changes the selection.
                if (isButtonHidden()) {
                    submitMessage();
                }
            }
        }
    }

    /**
     * Adds the id if missing and otherwise removes its first occurrence, so the list holds each id
     * at most once.
     */
    protected void toggleSelection(ArrayList<String> selectedMedalIds, String stringId, CategoryResp.Category category) {
        if (selectedMedalIds.contains(stringId)) {
            selectedMedalIds.remove(stringId);
        } else {
            selectedMedalIds.add(stringId);
        }
    }


    /**
     * 判断奖章是否可选
     *
     * @return 没超过限制可选, 否则不可选
     */
    public boolean canSelectCategory(String categoryId) {
        // New ids are refused once one category is selected in video-call mode, or 99 otherwise.
        // For example, with 99 selected, a new id shows the limit message and returns false.
        if (selectedCategories == null) {
            selectedCategories = new HashMap<String, CategoryResp.Category>();
        }
        if (selectedCategories.containsKey(categoryId)) {
            return true;
        }
        if (fromVideoCall && selectedCategories.size() >= 1) {
            showMessage(getString(R.string.publish_evaluate_max_count_tip, 1));
            return false;
        }
        if (selectedCategories.size() >= 99) {
            showMessage(getString(R.string.publish_evaluate_max_count_tip, 99));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a click on loadingDialog finishes the screen; other dialogs' clicks are ignored
        // here.
        if (dialog == loadingDialog) {
            finishSelf();
        }
    }

    /**
     * 奖章选中监听
     */
    private class MedalGridSelectListener implements MemberGrid.OnGridItemClickListener {
        @Override
        public boolean onGridItemClick(MemberGrid gridView, int column, int row, View view,
                                      Object item) {
            // Forwards every medal grid tap to onMemberSelected, which ignores items that are not
            // categories.
            onMemberSelected(gridView, item);
            return false;
        }
    }

    public class RecipientClickHandler {
        /**
         * data is the tapped mention's id; ids found in clickableIds open profile type "18", and
         * all others open type "2".
         */
        public void onTagClick(View v, String data) {
            boolean clickable = clickableIds != null && clickableIds.contains(data);
            Intent intent = NormalActivity.createProfileIntent(getActivity(), data, null, groupNumber2);
            NormalActivity.putProfileType(intent, clickable ? "18" : "2");
            startActivity(intent);
        }
    }

}
