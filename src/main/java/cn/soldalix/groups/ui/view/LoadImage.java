/*
 * A header view that shows a group's cover image and, for a member who can manage the group, lets
 * them pick, upload and save a new cover. setGroupInfo must run before clicks, responses or
 * broadcasts arrive, because all three paths read the stored fragment, group data and number. A
 * tap either opens the cover in the ViewImages viewer or shows the ImagePickerHelper; the picker
 * uploads the file, onResult sends the returned id to GroupManager, and the reply comes back
 * through responseHandler to handleAvatarResponse, which reloads the cover. A local broadcast
 * receiver, registered after inflation and removed by release, reloads the cover when the same
 * group's logo changes elsewhere, and the self-targeted handler animates the progress view's top
 * margin.
 */
package cn.soldalix.groups.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

public class LoadImage extends RelativeLayout implements View.OnClickListener, Response.ResponseListener,
        Handler.Callback, ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback {
    private ImageView progressView;
    private ScaleFixedImageView groupIconView;
    /**
     * Set once by the pre-draw listener in onFinishInflate, from the first positive measured
     * height.
     */
    private int measuredHeight;
    private ImagePickerHelper changeAvatarUtil;
    private BaseFragment2 fragment;
    /**
     * Holds the uploaded image id between the upload and the server's answer; it is copied into
     * avatar only when the save succeeds.
     */
    private String pendingAvatar;
    /**
     * Created lazily by initResponseHandler on the thread running onResult; until it exists,
     * onResponse drops responses.
     */
    private Handler responseHandler;
    private int headTopPadding;
    /**
     * Pixel offset read from resources in onFinishInflate; it is the starting margin of the
     * countdown animation and the base for adjustProgressMargin.
     */
    private int circleMarginTop;
    private ContentQueries.GroupInfo2 groupInfo;
    private String avatar;
    private CountdownTask countdownTask;
    private String groupType;
    private String groupNumber;
    private Context context;
    /**
     * Created with this view as its callback, on the thread that constructs the view; it receives
     * the codes 100, 101 and 102 handled in handleMessage.
     */
    private Handler handler = new Handler(this);
    private EditAvatarReceiver avatarReceiver;

    public LoadImage(Context context) {
        super(context);
        this.context = context;
    }

    public LoadImage(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    public LoadImage(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        this.context = context;
    }

    /**
     * groupType is only replaced when groupInfo is non-null, so passing null keeps the previous
     * type for later placeholder choices.
     */
    public void setGroupInfo(ContentQueries.GroupInfo2 groupInfo, String number, BaseFragment2 fragment) {
        this.groupInfo = groupInfo;
        this.groupNumber = number;
        this.fragment = fragment;
        if (groupInfo != null) {
            this.groupType = groupInfo.getType();
        }
    }

    /**
     * Skipped while the fragment is detached; fragment must already be set, since it is
     * dereferenced without a null check.
     */
    protected void dismissLoading() {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.hideProgress();
    }

    public void showToast(CharSequence text) {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.showToast(text);
    }

    /**
     * Cancels and drops the picker, then unregisters the receiver; a later getChangeAvatarUtil
     * call builds a fresh picker.
     */
    public void release() {
        if (changeAvatarUtil != null) {
            changeAvatarUtil.cancel();
            changeAvatarUtil = null;
        }
        unregisterAvatarReceiver();
    }

    public void setPullEventListener(ScrollListener listener) {
    }

    public void setFirstVisibleItem(int item) {
    }

    public void setScrollState(int state) {
    }

    /**
     * Subtracts the top padding so the progress view keeps the same offset from this view's top
     * edge: with circleMarginTop 60 and padding 20 the margin becomes 40, and 20 + 40 = 60.
     */
    protected void adjustProgressMargin() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
        lp.topMargin = circleMarginTop - getPaddingTop();
        progressView.setLayoutParams(lp);
    }

    protected void setCircleMargin(int margin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
        lp.topMargin = margin;
        progressView.setLayoutParams(lp);
    }

    private void setHeadViewPaddingTop(int paddingTopValue) {
        setPadding(0, paddingTopValue, 0, 0);
    }

    public interface ScrollListener {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Code 100 applies the stored header padding, 101 runs the countdown, and 102 sets the
        // margin carried in arg1; unknown codes return false so the Handler passes them on.
        switch (msg.what) {
            case 100:
                setHeadViewPaddingTop(headTopPadding);
                adjustProgressMargin();
                return true;
            case 101:
                // The task is created and marked running only once; later 101 messages reuse it,
                // and after stop() its run does nothing.
                if (countdownTask == null) {
                    countdownTask = new CountdownTask();
                    countdownTask.setRunning(true);
                }
                countdownTask.run();
                return true;
            case 102:
                int margin = msg.arg1;
                setCircleMargin(margin);
                // Margin 0 is the countdown's last step, so the progress view starts its animation
                // and the task is stopped.
                if (margin == 0) {
                    ProgressViewAnimator.animate(progressView);
                    if (countdownTask != null) {
                        countdownTask.stop();
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_icon:
                onGroupIconClick();
                break;
        }
    }

    /**
     * Members that ContentQueries does not report as managers get a read-only full-screen view;
     * managers open the picker, but only while the network check passes.
     */
    public void onGroupIconClick() {
        if (groupInfo == null) {
            return;
        }
        if (!ContentQueries.Member.isManager(context, groupInfo.getNumber(), groupNumber, groupNumber)) {
            ViewImage vi = new ViewImage();
            if (groupInfo == null) {
                vi.setResId(R.drawable.bg_default_group_cover_image);
            } else {
                // Without a logo the viewer shows a default drawable chosen by the group's type
                // code, using the same mapping as loadGroupCover.
                if (StringUtils.isEmpty(groupInfo.getLogo())) {
                    String type = groupInfo.getType();
                    if ("8".equals(type) || "9".equals(type) || "12".equals(type) || "13".equals(type) || "14".equals(type) || "20".equals(type)) {
                        vi.setResId(R.drawable.bg_default_subscriber_cover_image);
                    } else if ("5".equals(type)) {
                        vi.setResId(R.drawable.bg_default_school_cover_image);
                    } else if ("2".equals(type)) {
                        vi.setResId(R.drawable.bg_default_class_cover_image);
                    } else if ("23".equals(type)) {
                        vi.setResId(R.drawable.bg_default_course_group_cover_image);
                    } else {
                        vi.setResId(R.drawable.bg_default_group_cover_image);
                    }
                } else {
                    vi.setPath(groupInfo.getLogo());
                }
            }
            ArrayList<ViewImage> list = new ArrayList<>();
            list.add(vi);
            // A one-item list opened at index 0.
            Intent intent = ViewImages.newIntent(getContext(), list, 0);
            ViewImages.putFlag(intent, true);
            fragment.startActivity(intent);
        } else {
            if (!Utility.checkNetwork(context)) {
                return;
            }
            getChangeAvatarUtil().show();
        }
    }

    private void initResponseHandler() {
        if (responseHandler == null) {
            responseHandler = new Handler(new ResponseCallback());
        }
    }

    private class ResponseCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            Response response = (Response) msg.obj;
            handleAvatarResponse(response);
            return true;
        }
    }

    /**
     * Only replies with request id 263 are handled here; any other id is ignored without hiding
     * the loading indicator.
     */
    private void handleAvatarResponse(Response response) {
        if (!fragment.isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 263) {
            dismissLoading();
            BaseResp2 resp = (BaseResp2) response.getData();
            // A reply code of 1 counts as success; otherwise avatar keeps its old value and the
            // server message is shown.
            if (resp != null && resp.getCode() == 1) {
                avatar = pendingAvatar;
                loadGroupCover(avatar, groupType);
                showToast(getContext().getString(R.string.action_successful));
            } else {
                UIAction.showResponseMessage(fragment, getContext(), response, 0);
            }
        }
    }

    @Override
    public void onResponse(Response response) {
        // Replies may arrive on another thread, so the Response is posted to responseHandler and
        // handled on its thread.
        if (responseHandler != null) {
            responseHandler.obtainMessage(0, response).sendToTarget();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = (ImageView) findViewById(R.id.progress);
        groupIconView = (ScaleFixedImageView) findViewById(R.id.group_icon);
        groupIconView.setHeightScale(MGApp.getInstance().getMemoryCacheRatio());
        groupIconView.setOnClickListener(this);
        // The listener stays attached until a pre-draw sees a positive height, then removes
        // itself; returning true lets every frame draw.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (getMeasuredHeight() > 0) {
                    measuredHeight = getMeasuredHeight();
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        circleMarginTop = context.getResources().getDimensionPixelOffset(R.dimen.circle_margin_top);
        // Registered here so the receiver exists as soon as the view is inflated; release undoes
        // it.
        registerAvatarReceiver();
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String imageFile) {
        // The upload's result comes back through onResult, since this view is also the helper's
        // ResultCallback.
        helper.uploadImage(imageFile, R.string.uploading_avatar, false);
    }

    @Override
    public void onResult(ImagePickerHelper helper, String response, Response result) {
        // A non-empty response is the uploaded file's id; an empty one means the upload failed and
        // the loading indicator is hidden.
        if (!StringUtils.isEmpty(response)) {
            pendingAvatar = response;
            UserInfo2 info = new UserInfo2();
            info.setUserId(groupNumber);
            info.setAvatar(pendingAvatar);
            initResponseHandler();
            GroupManager manager = new GroupManager(getContext().getApplicationContext());
            // The group id must parse as a decimal long, or Long.parseLong throws
            // NumberFormatException here.
            manager.updateGroupLogo(Long.parseLong(groupInfo.getGroupId()), pendingAvatar, groupNumber, new WeakRefResponseListener(this));
        } else {
            dismissLoading();
            UIAction.showResponseMessage(fragment, getContext(), result, 0);
        }
    }

    /**
     * Steps the progress view's top margin from circleMarginTop to 0 in eleven 102 messages. step
     * uses integer division: with circleMarginTop 95, step is 9 and the margins are 95, 86, … 14,
     * then exactly 0 on the last pass, whatever the rounding left over.
     */
    private class CountdownTask implements Runnable {
        private final int step;
        private volatile boolean running;

        public CountdownTask() {
            step = circleMarginTop / 10;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            if (running) {
                // Passes 0 to 9 sleep 10 ms before sending their margin; pass 10 sends 0 at once.
                for (int i = 0; i <= 10; i++) {
                    int height = 0;
                    if (i != 10) {
                        height = circleMarginTop - i * step;
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Message msg = Message.obtain();
                    msg.what = 102;
                    msg.arg1 = height;
                    handler.sendMessage(msg);
                }
            }
        }

        /**
         * running is read only at the start of run, so stop affects later runs, not a loop already
         * in progress.
         */
        public synchronized void stop() {
            running = false;
        }
    }

    /**
     * Built on first use with this view as both selection and result listener, cropping to a 64:45
     * aspect ratio.
     */
    public ImagePickerHelper getChangeAvatarUtil() {
        if (changeAvatarUtil == null) {
            changeAvatarUtil = new ImagePickerHelper(fragment.getActivity(),
                    fragment, this, this);

            changeAvatarUtil.setAspectRatio(64, 45);
        }
        return changeAvatarUtil;
    }

    /**
     * The host fragment must forward its activity results here, or the picker never receives the
     * chosen image.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getChangeAvatarUtil().onActivityResult(requestCode, resultCode, data);
    }

    public String getAvatar() {
        return avatar;
    }

    public ContentQueries.GroupInfo2 getGroupInfo() {
        return groupInfo;
    }

    public ScaleFixedImageView getHeaderImageView() {
        return groupIconView;
    }

    /**
     * Uses a fixed 0.6 height scale and the class cover placeholder, unlike loadGroupCover, which
     * scales by the app ratio and picks a placeholder by type.
     */
    public void showAvatar(String logoPath, String type) {
        if (groupIconView == null) {
            return;
        }
        groupIconView.setVisibility(VISIBLE);
        avatar = logoPath;
        groupIconView.setHeightScale(0.6f);
        ImageLoader.displayImage(getContext(), logoPath, groupIconView, R.drawable.bg_default_class_cover_image);
    }

    public void loadGroupCover(String logoPath, String type) {
        if (groupIconView == null) {
            return;
        }
        this.avatar = logoPath;
        groupIconView.setHeightScale(MGApp.getInstance().getMemoryCacheRatio());
        int placeHolderId;
        // The listed type codes share the subscriber placeholder; any code not listed, including
        // null, falls through to the generic group cover.
        if ("8".equals(type) || "9".equals(type) || "12".equals(type) || "13".equals(type) || "14".equals(type) || "20".equals(type)) {
            placeHolderId = R.drawable.bg_default_subscriber_cover_image;
        } else if ("5".equals(type)) {
            placeHolderId = R.drawable.bg_default_school_cover_image;
        } else if ("2".equals(type)) {
            placeHolderId = R.drawable.bg_default_class_cover_image;
        } else if ("23".equals(type)) {
            placeHolderId = R.drawable.bg_default_course_group_cover_image;
        } else {
            placeHolderId = R.drawable.bg_default_group_cover_image;
        }
        ImageLoader.displayImage(getContext(), logoPath, groupIconView, placeHolderId);
        groupIconView.setVisibility(VISIBLE);
    }

    private void registerAvatarReceiver() {
        if (avatarReceiver == null) {
            avatarReceiver = new EditAvatarReceiver();
            // LocalBroadcastManager keeps this action inside the app process.
            IntentFilter filter = new IntentFilter("cn.soldalix.school.action.EDIT_GROUP_AVATAR");
            LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(avatarReceiver, filter);
        }
    }

    private void unregisterAvatarReceiver() {
        if (avatarReceiver != null) {
            LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(avatarReceiver);
            avatarReceiver = null;
        }
    }

    public class EditAvatarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null fragment does not block the update; only an attached check on a set fragment
            // can skip it.
            if (fragment != null && !fragment.isAdded()) {
                return;
            }

            String groupNumber = intent.getStringExtra("group_number");
            // Only a broadcast naming this group's number reloads the cover, using the file_id
            // extra as the new logo path.
            if (groupInfo != null && StringUtils.equals(groupNumber, groupInfo.getNumber())) {
                String logoIcon = intent.getStringExtra("file_id");
                loadGroupCover(logoIcon, groupType);
            }
        }
    }

    public void setImageListener(OnClickListener listener) {
        // Replaces this view as the icon's click listener, so onGroupIconClick no longer runs on
        // taps.
        if (groupIconView == null || listener == null) {
            return;
        }
        groupIconView.setOnClickListener(listener);
    }

    public interface Listener {
    }
}
