/*
 * Lets the user reply to a sport-result message with text, @-mentions and up to nine images,
 * showing the passed time, step and calorie values. Arguments are read in onCreate, and
 * onViewCreated wires the image grid and sport views. Images come back from SelectImages under
 * request code 1 and live in one list owned by ReplyImageAdapter. Grid flag 2 is kept on while
 * that list has images, and flag 4 marks edit mode. Submitting builds a Reply; one with media goes
 * through ReplySubmitter, whose onReplySaved callback calls submitToServer. Without media it calls
 * submitToServer directly, and response 1029 returns the first reply as JSON to the caller.
 */
package app.qualebex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.ReplyPage;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.IconItemFactory;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.ReplySubmitter;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("CommitReplyFragment")
public class CommitReplyFragment extends BaseFragment
        implements MemberGrid.OnGridItemClickListener, ReplySubmitter.Callback {

    public String groupNumber;
    public String msgId;

    private String sportTime;
    private String calorie;
    private String step;

    private TextView timeView;
    private TextView stepView;
    private TextView calorieView;


    private String groupName;
    private String groupId;
    private String groupType;
    private EditText contentEdit;
    /**
     * Read from the "messaeg_from_user_id" argument, which newIntent does not put. When it is
     * empty, resolveUserId uses the current user instead.
     */
    private String fromUserId;

    private MemberGridExtGridView imageGrid;

    private ReplyImageAdapter imageAdapter;

    /**
     * The extra keys here must match the ones onCreate reads back.
     */
    public static Intent newIntent(Context context, String msgId, String groupNumber,
                                   String sportTime, String calorie, String step,String groupType,String groupId, String groupName) {
        Intent intent = createIntent(context, CommitReplyFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);

        intent.putExtra("sport_time", sportTime);
        intent.putExtra("sport_calorie", calorie);
        intent.putExtra("sport_step", step);

        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.commit_reply_fragment;
    }

    /**
     * The title's right image button submits the reply.
     */
    @Override
    protected void onRightImageButtonClick(View v, int number) {
        submitReply();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.msgId = bundle.getString("msg_id");
        this.groupNumber = bundle.getString("group_number");
        this.sportTime = bundle.getString("sport_time");
        this.calorie = bundle.getString("sport_calorie");
        this.step = bundle.getString("sport_step");

        this.groupName = bundle.getString("group_name");
        this.groupId = bundle.getString("group_id");
        this.groupType = bundle.getString("group_type");


        this.fromUserId = bundle.getString("messaeg_from_user_id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is set up before any request is sent, so handleResponse can receive the 1029
        // reply.
        initHandler();
        showTitle(R.string.sport_result);
    }

    /**
     * Accepts a path whose file exists. maybeHandleImagePick uses it to skip picker paths that no
     * longer point to a file.
     */
    protected boolean isValidPath(String path) {
        File file = new File(path);
        return file.exists() || file.isFile();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go to the superclass. OK results with any code but 1 are ignored.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // 1 is the request code pickImages starts SelectImages with.
        if (requestCode == 1) {
            maybeHandleImagePick(data);
        }
    }

    /**
     * Handles two result shapes. A "capture_path" photo is appended to the current list.
     * "selected_paths" replaces the whole list, because the picker was seeded with the current
     * paths and returns the full selection.
     */
    protected void maybeHandleImagePick(Intent data) {
        if (data == null) {
            return;
        }

        Image image = null;
        if (data.hasExtra("capture_path")) {
            String path = data.getStringExtra("capture_path");
            if (StringUtils.isEmpty(path)) {
                showToastText(R.string.action_failed);
                return;
            }

            File file = new File(path);
            if (!file.exists()) {
                showToastText(R.string.action_failed);
                return;
            }
            // Capturing appends, so a photo taken with 3 images already present gives 4.
            ArrayList<Image> images = imageAdapter == null ? null : imageAdapter.getImages();
            if (images == null) {
                images = new ArrayList<>();
            }
            image = new Image();
            image.setLocalUri(path);
            images.add(image);
            refreshImages(images);
        } else {
            String[] paths = data.getStringArrayExtra("selected_paths");

            ArrayList<Image> images = imageAdapter == null ? null : imageAdapter.getImages();

            // Clears the adapter's own list in place and refills it with the valid selected paths.
            if (images != null) {
                images.clear();
            }
            if (paths != null && paths.length > 0) {
                for (String s : paths) {
                    if (isValidPath(s)) {
                        image = new Image();
                        image.setLocalUri(s);
                        if (images == null) {
                            images = new ArrayList<>();
                        }
                        images.add(image);
                    }
                }
            }
            // Nothing to show and no grid yet means nothing to do. With an adapter, even an empty
            // result is applied, so refreshImages can drop flags 2 and 4.
            if (imageAdapter == null && (images == null || images.isEmpty())) {
                return;
            }
            refreshImages(images);
        }
    }

    /**
     * Backs the image grid. Its list is the same object that maybeHandleImagePick and
     * onGridItemClick mutate before refreshing the grid.
     */
    private class ReplyImageAdapter extends FlaggedBaseAdapter {
        private  ArrayList<Image> images;
        private LayoutInflater inflater;

        public ReplyImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setImages(ArrayList<Image> images) {
            this.images = images;
        }

        public ArrayList<Image> getImages() {
            return images;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows no images before the first pick.
            return images == null ? 0 : images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        /**
         * Recycled rows reuse the ItemHolder stored in the view tag. The adapter's own inflater is
         * used, not the passed one.
         */
        @Override
        public View createItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            View view = convertView;
            ItemHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
                holder = new ItemHolder();
                view.setTag(holder);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                holder.deleteView = (ImageView) view.findViewById(R.id.del);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            Image image = (Image) getItem(position);
            ImageLoaderUtils.displayWithoutDefault(holder.imageView, image.getLocalUri());
            // 编辑态下显示删除按钮
            if ((getFlags() & 4) != 0) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            return view;
        }

        class ItemHolder {
            public ImageView imageView;
            public ImageView deleteView;
        }

    }


    @Override
    public boolean onGridItemClick(MemberGrid grid, int type, int action, View view, Object data) {
        if (action == 1) {
            // 长按后进入编辑态
            grid.setFlags(grid.getFlags() | 4);
        } else if (action == 0) {
            // 图片选择
            pickImages();
        } else if (action == 2) {
            int flags = grid.getFlags();
            if ((flags & 4) != 0) {
                if (imageAdapter != null) {
                    ArrayList<Image> images = imageAdapter.getImages();
                    if (images != null) {
                        // Removes by object equality with the clicked item. Removing the last
                        // image clears both flags 2 and 4, which also leaves edit mode.
                        images.remove(data);
                        if (images.size() < 1) {
                            grid.setFlags(flags & ~2 & ~4);
                        } else {
                            grid.refresh();
                        }
                    }
                }
            } else {
                ArrayList<Image> data2 = (imageAdapter != null) ? imageAdapter.getImages() : null;
                if (data2 != null && !data2.isEmpty()) {
                    ArrayList<ViewImage> viewImages = new ArrayList<ViewImage>();
                    for (Image image : data2) {
                        ViewImage vi = new ViewImage();
                        fillViewImage(vi, image);
                        viewImages.add(vi);
                    }
                    // The type argument is passed through as the viewer's starting position.
                    startActivity(buildViewIntent(viewImages, type));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An http URL stored as the local URI is shown as a remote image. Anything else is treated as
     * a local file.
     */
    protected void fillViewImage(ViewImage image, Image from) {
        if (StringUtils.isHttpUrl(from.getLocalUri())) {
            image.setRemoteUri(from.getLocalUri());
        } else {
            image.setLocalUri(from.getLocalUri());
        }
    }

    public Intent buildViewIntent(ArrayList<ViewImage> viewImages, int position) {
        return ViewImages.createIntentFromList(getActivity(), viewImages, position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pick_image) {
            pickImages();
        } else if (id == R.id.check_summary) {
            String format = DateUtils.formatRelativeDate(getActivity(),new Date());
            TableResp2.Table.TableItem.TableItemParams search = new TableResp2.Table.TableItem.TableItemParams();
            search.setStartDate(format);
            search.setEndDate(format);
            search.timeType = "1";
            String dateStr = DateUtils.formatDate(new Date());
            startActivity(CommonReportsContainerFragment.newIntent(getActivity(),"1244",groupNumber, JsonUtils.getGson().toJson(search),getString(R.string.everyday_sport),groupType,groupName,groupId,dateStr));
        } else {
            super.onClick(v);
        }
    }

    /**
     * Builds a Reply from the editor text, mentions, sport title, sender details and compressed
     * images, then sends it with or without an upload step.
     */
    protected void submitReply() {

        Editable editable = contentEdit.getText();
        String body = editable.toString().trim();
        String parentId = msgId;

        String fromUserId = resolveUserId();
        Reply reply = new Reply();
        this.reply = reply;
        ArrayList<String> notifyList = new ArrayList<>();
        // Mention markup is applied only to non-empty text. MentionUtil fills notifyList with the
        // mentioned users, which become the reply's notify list.
        if (StringUtils.isNotEmpty(body)) {
            String finalBody = MentionUtil.toMarkupText(editable, notifyList);
            if (finalBody != null) {
                body = finalBody.trim();
            }
            reply.setContent(body);
        }
        if (!notifyList.isEmpty()) {
            reply.setNotify(notifyList);
        }
        // A msgId that is not a number abandons the submit silently, before any loading indicator
        // is shown.
        try {
            reply.setParentId(Long.parseLong(parentId));
        } catch (NumberFormatException e) {
            return;
        }
        // The title is taken from the displayed text views, so it carries the already formatted
        // step and calorie strings.
        String title = getString(R.string.sport_reply_title_result_fmt, timeView.getText().toString(), stepView.getText().toString(), calorieView.getText().toString());
        reply.setTitle(title);
        reply.setGroupId(groupNumber);

        Utility.fillReplyInfo(reply);

        // A matching member record supplies the sender's display name and avatar. Without one,
        // these stay unset.
        ContentQueries.Member queries = ContentQueries.Member.queryLatest(getActivity(), groupNumber, fromUserId, fromUserId);
        if (queries != null) {
            reply.setFromUserName(queries.getName());
            reply.setFromUserAvatar(queries.getAvatar());
        }
        ArrayList<Image> images = imageAdapter == null ? null : imageAdapter.getImages();
        mediaList = null;
        // Each image is compressed first. Any image whose compression yields no path, or whose
        // file is missing, is skipped. For example, 3 images with one failed compression give 2
        // Media entries.
        if (images != null && !images.isEmpty()) {
            mediaList = new ArrayList<Media>(images.size());
            for (Image image : images) {
                String path = image.getLocalUri();
                path = ImageUtils.compressImage(getActivity(), path);
                if (StringUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }

                Media media = new Media();
                media.setType("photo");
                media.setFileId(file.getPath());
                media.setFileName(file.getName());
                media.setSize(String.valueOf(file.length()));
                media.setLocalFlag("1");
                mediaList.add(media);
            }
        }
        reply.setMedias(mediaList);

        // When every image was skipped, mediaList is empty, and the reply goes straight to the
        // server without an upload.
        if (Utility.isCollectionNotEmpty(mediaList)) {
            this.reply = reply;
            submitViaUpload();
        } else {
            this.reply = reply;
            submitToServer();
        }
    }

    public String resolveUserId() {
       return StringUtils.isEmpty(fromUserId) ?  this.getCurrentUserId() : fromUserId;
    }

    public void submitToServer() {
        String fromUserId = resolveUserId();
        // Sending happens only when the local save returns non-null. Otherwise no loading is shown
        // and nothing is sent.
        if (MessageManager.saveLocalReply(this.getActivity(), reply, fromUserId, null) != null) {
            showLoadingRes(R.string.submitting_data, true);
            MessageManager.getInstance(this.getAppContext()).sendReply(reply, fromUserId, new WeakRefResponseListener(this));
        }
    }

    private Reply reply;
    /**
     * Passed to ReplySubmitter and stored back from its callbacks. It starts at 0.
     */
    private int index;

    @Override
    public void onReplySaved(Reply reply, int number) {
        this.reply = reply;
        this.index = number;
        submitToServer();
    }

    @Override
    public void onReplyFailed(Reply reply, int number) {
        this.reply = reply;
        this.index = number;
        showToastText(R.string.action_failed);
        dismissLoading();
    }
    protected void submitViaUpload() {
        showLoadingRes(R.string.submitting_data, true);
        // This fragment is the Callback, so the outcome arrives through onReplySaved or
        // onReplyFailed.
        new ReplySubmitter(getActivity(), this.reply, this.index, CommitReplyFragment.this);
    }

    private ArrayList<Media> mediaList;

    /**
     * Seeds the picker with the current local URIs, so its result is the complete new selection.
     * Capture is enabled, the limit is 9, and the result returns under request code 1.
     */
    private void pickImages() {

        ArrayList<Image> images = imageAdapter == null ? null : imageAdapter.getImages();
        ArrayList<String> localImages = null;
        if (images != null && !images.isEmpty()) {
            localImages = new ArrayList<String>();
            for (Image image : images) {
                localImages.add(image.getLocalUri());
            }
        }
        String[] selectedPaths = null;
        if (localImages != null && !localImages.isEmpty()) {
            selectedPaths = new String[localImages.size()];
            selectedPaths = localImages.toArray(selectedPaths);
        }
        Intent intent = SelectImages.createIntentWithPaths(getActivity(), selectedPaths);
        SelectImages.putCaptureEnabled(intent, true);
        SelectImages.putMaxCount(intent, 9);
        startActivityForResult(intent, 1);
    }

    /**
     * Creates the adapter lazily on the first image set and refreshes it afterwards. It then syncs
     * flags: a non-empty list in neither state gains flag 2; an empty list clears 2 and 4. For
     * example, flags 6 become 0 when the last image goes. It returns early until onViewCreated has
     * found the grid.
     */
    private synchronized void refreshImages(ArrayList<Image> images) {
        if (imageGrid == null) {
            return;
        }
        if (imageAdapter == null) {
            imageAdapter = new ReplyImageAdapter(getActivity());
            imageAdapter.setImages(images);
            imageGrid.setMembers(imageAdapter);
        } else {
            imageAdapter.setImages(images);
            imageGrid.refresh();
        }

        int flags = imageGrid.getFlags();
        if (images != null && !images.isEmpty()) {
            // In edit mode, flag 2 is not added, so a grid at flags 4 stays at 4 after more images
            // arrive.
            if ((flags & 4) == 0 && (flags & 2) == 0) {
                imageGrid.setFlags(flags | 2);
            }
        } else if ((flags & 4) != 0 || (flags & 2) != 0) {
            flags = (flags & ~4) & ~2;
            imageGrid.setFlags(flags);
        }

        // Focus goes back to the text editor after a 50 ms delay, once the grid has refreshed.
        if (contentEdit != null) {
            contentEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentEdit.requestFocus();
                }
            }, 50L);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        contentEdit = (EditText) findViewByIdSafe(R.id.content);
        imageGrid = (MemberGridExtGridView) findViewByIdSafe(R.id.image_grid);
        // Icon type 1 is the delete icon and type 0 the add icon. Any other type gets 0, meaning
        // no icon resource.
        imageGrid.setOtherItemViewFactory(new IconItemFactory() {
            @Override
            protected int getIconRes(int type) {
                if (type == 1) {
                    return R.drawable.ic_images_edit_grid_delete;
                } else if (type == 0) {
                    return R.drawable.ic_images_edit_grid_add;
                }
                return 0;
            }

            @Override
            protected int getLayoutRes(int type) {
                return R.layout.publish_message_images_grid_image_item;
            }

            @Override
            protected ImageView findIcon(View view) {
                return (ImageView) view.findViewById(R.id.image);
            }
        });
        imageGrid.setOnGridItemClickListener(this);
        imageGrid.setInScrollContainer(true);
        imageGrid.setClickable(true);

        findViewByIdSafe(R.id.pick_image).setOnClickListener(this);

        timeView = (TextView) findViewByIdSafe(R.id.sport_time_value);
        timeView.setText(sportTime);
        stepView = (TextView) findViewByIdSafe(R.id.sport_step_value);
        // Step and calorie are shown through format strings. submitReply later reads these
        // displayed texts back to build the reply title.
        stepView.setText(getString(R.string.step_count_fmd,step));
        calorieView = (TextView) findViewByIdSafe(R.id.sport_calorie_value);
        calorieView.setText(getString(R.string.calorie_count_fmd,calorie));
        findViewByIdSafe(R.id.check_summary).setOnClickListener(this);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response arriving after detach is dropped, since dismissLoading and finishWithResult
        // need an attached fragment.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // This case hides loading. When the code is 1 and replies exist, the first reply's
            // JSON is returned under "json" and the screen finishes. Code 1 with an empty list
            // keeps the screen open with no message; any other result shows the response's
            // message.
            case 1029:
                this.dismissLoading();
                ReplyPage group = (ReplyPage) response.getData();
                if (group != null && group.getCode() == 1) {
                    List<Reply> replies = group.getReplys();
                    if (replies != null && !replies.isEmpty()) {
                        Reply reply = replies.get(0);
                        String json = reply.toJsonString();
                        Intent intent = new Intent();
                        intent.putExtra("json", json);
                        finishWithResult(intent);
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
        }
    }
}
