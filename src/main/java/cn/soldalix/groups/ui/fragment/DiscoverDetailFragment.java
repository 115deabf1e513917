/*
 * Shows one course message with an audio or video player, a horizontal list of related courses,
 * comment and praise counts, and the inherited reply list. When the activity is created it loads
 * the message and requests its video detail. Both results come back through handleResponse, and
 * bindEntity turns the detail into counts, tabs, the playable media and the course highlight. A
 * course picked from the list, or a completion event posted on RxBus, goes through switchTab,
 * which either replays the same message or swaps msgId and reloads everything. Screen rotation and
 * the player's full-screen toggle switch between a full-screen layout and a normal layout.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ShareLoginHelper;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.CompleteFlag;
import cn.soldalix.groups.logic.transport.data.FileMessage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.VideoMediaEntity;
import cn.soldalix.groups.logic.transport.data.VideoMessageResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.DiscoverDetailAdapter;
import cn.soldalix.groups.ui.video.IjkVideoCustomView;
import cn.soldalix.groups.utils.DisposableUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.RxBus;
import cn.soldalix.groups.utils.SpaceItemDecoration;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.oem.view.EnhanceTabLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import display.adapt.app.auto.base.DensityConverter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * 查看课程详情
 */
@FragmentName("DiscoverDetailFragment")
public class DiscoverDetailFragment extends ViewOfficalAccountMessageFragment implements View.OnClickListener,
        EnhanceTabLayout.TabSelectedListener,
        BaseQuickAdapter.OnItemClickListener, IjkVideoCustomView.OnFullScreenListener,
        IjkVideoCustomView.OnShareListener, IjkVideoCustomView.OnDownloadListener {

    /**
     * Container for the player. Its layout params are swapped between filling the screen and a
     * 258dp block below the title bar.
     */
    private RelativeLayout playLayout;
    /**
     * Set to null in onDestroyView, so the lifecycle and download callbacks check for null before
     * using it.
     */
    private IjkVideoCustomView videoView;

    private TextView resTitleView;
    private TextView playCountView;
    private TextView courseTitleView;

    private TextView commentCountView;
    private TextView praiseView;

    /**
     * Comment count in the extra header above the replies. It is separate from commentCountView in
     * the detail header, although both are looked up by R.id.tv_comment in different inflated
     * headers.
     */
    private TextView commentHeaderView;

    private RecyclerView courseRecycler;

    /**
     * Created in onActivityCreated. switchTab later uses it to request the detail for a newly
     * picked course.
     */
    private CourseManager discoverPresenter;

    private FileMessage current; // 当前播放的课程

    private EnhanceTabLayout tabLayout;


    /**
     * The completion handler reads this to move to the next course.
     */
    private int selectedIndex; // 选中的视频
    /**
     * First media of the most recently bound detail. It stays null until a detail with media
     * arrives, and share and onDownload do nothing while it is null.
     */
    private Media media;
    private DiscoverDetailAdapter adapter;
    /**
     * True while the device is in landscape, as set by onConfigurationChanged. showMediaPanel
     * reads it.
     */
    private boolean isFull;
    /**
     * Whether the bound media can be played. It decides whether switchTab stops the player and
     * whether showActionMenu shows or hides it.
     */
    private boolean hasRes;
    /**
     * RxBus subscription for completion events, disposed in onDestroyView.
     */
    private Disposable subscription;

    /**
     * Praise count as shown. It is set to the size of the praise list in bindEntity and moved by
     * one in onLikeChanged.
     */
    private int praise;
    /**
     * Created on first share and reused after that.
     */
    private ShareLoginHelper shareHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_detail;
    }

    @Override
    protected void initExtraHeaders() {
        // The list is passed as parent only for layout params. The header is added as a
        // non-selectable list header.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View header = inflater.inflate(R.layout.head_view_discover_comment,
                listView.getRefreshableView(), false);
        commentHeaderView = header.findViewById(R.id.tv_comment);
        listView.getRefreshableView().addHeaderView(header, null, false);
    }

    @Override
    public void onTabSelected(int position) {
        // Position 0 is the content tab and any other position is the replies tab, matching the
        // order in which bindEntity and onReplyChanged add the tabs.
        if (position == 0) {
            // 跳转到顶部
            listView.getRefreshableView().smoothScrollToPosition(0);
        } else {
            // 切换至回复
            scrollToReplies();
        }
    }

    @Override
    protected void initTitleBar() {
        // Builds the detail header and routes share, comment and praise taps to onClick. It also
        // sets up the horizontal course list, whose item taps reach onItemClick.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View header = inflater.inflate(R.layout.head_view_discover_detail,
                listView.getRefreshableView(), false);
        this.resTitleView = header.findViewById(R.id.tv_res_title);
        this.playCountView = header.findViewById(R.id.tv_play_count);
        this.courseTitleView = header.findViewById(R.id.tv_course_title);

        TextView shareView = header.findViewById(R.id.tv_share);
        shareView.setOnClickListener(this);

        this.commentCountView = header.findViewById(R.id.tv_comment);
        commentCountView.setOnClickListener(this);

        this.praiseView = header.findViewById(R.id.tv_praise);
        praiseView.setOnClickListener(this);

        this.courseRecycler = header.findViewById(R.id.rv_course);
        // Spacing between course items is 15dp converted to pixels.
        courseRecycler.addItemDecoration(new SpaceItemDecoration(UiUtils.dip2px(getAppContext(), 15)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getAppContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        courseRecycler.setLayoutManager(layoutManager);
        adapter = new DiscoverDetailAdapter();
        courseRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        listView.getRefreshableView().addHeaderView(header, null, false);
    }


    // 是否显示点赞列表
    @Override
    protected boolean showHeader() {
        return true;
    }

    @Override
    protected void onReplyChanged(boolean add) {
        // The new count is derived from the text shown in commentCountView. If that text is not
        // numeric, nothing is updated. Example: "3" with add becomes 4 in both count views and in
        // the reply tab label.
        String countStr = commentCountView.getText().toString();
        if (StringUtils.isNumeric(countStr)) {
            int count = Integer.parseInt(countStr);

            if (add) {
                count++;
            } else {
                count--;
            }

            commentHeaderView.setText(String.format(getResources().getString(
                    R.string.txt_all_comment_format), count));
            commentCountView.setText(String.valueOf(count));

            // The tabs are rebuilt rather than renamed so the content tab stays at position 0,
            // which onTabSelected relies on.
            tabLayout.removeAllTabs();
            tabLayout.addTab(getResources().getString(R.string.txt_common_content));
            tabLayout.addTab(String.format(getResources().getString(
                    R.string.txt_reply_number), count));
        }
    }

    @Override
    protected void onLikeChanged(boolean add) {
        // Example: praise 5 with add shows 6. No lower bound is applied on removal.
        if (add) {
            praise++;
        } else {
            praise--;
        }

        praiseView.setText(String.valueOf(praise));
    }

    @Override
    protected void onLoadFinished() {
        // After loading, the footer keeps its input but hides the attach, emotion, more and voice
        // views.
        ViewUtil.hide(footerPanel.getAttachView(true, null));
        ViewUtil.hide(footerPanel.getEmotionView());
        ViewUtil.hide(footerPanel.getMoreView(true));
        ViewUtil.hide(footerPanel.getVoiceView());
    }

    @Override
    protected void onMessageNotFound() {

    }

    @Override
    public boolean isLoadMoreEnabled(int loadType) {
        // Replies are never paged further, whatever the load type.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        discoverPresenter = new CourseManager(getAppContext());
        showProgress(R.string.loading_data);
        // The message and the video detail are requested one after the other, and each result
        // returns through handleResponse. msgId must parse as a long here, or Long.parseLong
        // throws.
        MessageManager.getInstance(getAppContext()).loadMessageById(Long.parseLong(msgId), createWeakResponseListener());
        discoverPresenter.requestVideoDetail(msgId, createWeakResponseListener());

        subscription = RxBus.getInstance().subscribe(CompleteFlag.class, new Consumer<CompleteFlag>() {
            @Override
            public void accept(CompleteFlag completeFlag) {
                // When the bus reports completion, playback stops and the next course is chosen,
                // wrapping to the first after the last. Example: 3 courses with selectedIndex 2
                // gives switchTab(0).
                if (completeFlag.isComplete()) {
                    videoView.stop();
                    if (selectedIndex == adapter.getItemCount() - 1) {
                        switchTab(0);
                    } else {
                        switchTab(selectedIndex + 1);
                    }
                }
            }
        });
    }

    /**
     * Returns the trimmed media URL as-is when it ends in .mp4, .mp3 or .m3u8, and otherwise
     * passes it through ApiUrls.resolveFileUrl. Example: "a/b.mp4 " returns "a/b.mp4". Requires
     * media to be non-null, and showActionMenu applies the same rule.
     */
    private String initUris() {
        String url = media.getUrl().trim();

        if (url.endsWith(".mp4") || url.endsWith(".mp3") || url.endsWith(".m3u8")) {
            return url;
        }

        return ApiUrls.resolveFileUrl(url);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_share:
                share();
                break;

            case R.id.tv_comment:
                scrollToReplies();
                break;

            case R.id.tv_praise:
                // If checkLogin returns true, the tap ends here with no praise change.
                if (checkLogin()) {
                    return;
                }

                // With a group number set and CommUtils.isFeatureDisabledC() true, praising needs
                // a local group row for this user. Without one, a toast is shown and nothing else
                // happens.
                if (groupNumber != null && CommUtils.isFeatureDisabledC()
                        && ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                        ContentUris2.GroupUris.CONTENT_URI, groupNumber, getUserId()) == null) {
                    showToast(R.string.please_join_course);
                    return;
                }

                toggleLike(msgId, praiseView, true);
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // isFull is set before the layout changes so that later showMediaPanel calls see the new
        // state.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFull = true;
            openSearchByType();
        } else {
            isFull = false;
            loadMessage();
        }

    }


    /**
     * Hides the title bar and makes both the container and the player fill the parent. It also
     * hides the footer and switches the window to full screen.
     */
    private void openSearchByType() {
        titleBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        playLayout.setLayoutParams(params);

        videoView.setLayoutParams(params);
        hideFooterPanel();
        UiUtils.setFullScreen(getActivity().getWindow());

    }

    /**
     * Restores the title bar and a 258dp container offset by the title bar's current height, with
     * a 210dp player inside. It then shows the footer and leaves full screen.
     */
    private void loadMessage() {
        titleBar.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = DensityConverter.dp2px(getAppContext(), 258);
        params.topMargin = titleBar.getHeight();
        playLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.height = DensityConverter.dp2px(getAppContext(), 210);
        videoView.setLayoutParams(params2);

        showFooterPanel();
        UiUtils.clearFullScreen(getActivity().getWindow());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These inherited URIs are set here so they are in place before onActivityCreated starts
        // loading.
        contentUri = ContentUris2.ApprovalUri.CONTENT_URI;
        replyUri = ContentUris2.ClassUris.CONTENT_URI;

        relationUri = ContentUris2.MemberUris.CONTENT_URI;
        extensionUri = ContentUris2.MemberUris.LIST_URI;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is stopped before release and then nulled, so onPause, onResume and
        // onDownload skip it after the view is gone.
        if (videoView != null) {
            videoView.stop();
            videoView.release();
            videoView = null;
        }

        // Disposing here keeps completion events from reaching switchTab once the view is
        // destroyed.
        DisposableUtils.dispose(subscription);

    }

    @Override
    protected void sendReply() {
        // Replies are sent only when checkLogin returns false.
        if (checkLogin()) {
            return;
        }
        super.sendReply();
    }


    @Override
    public void onDownload() {

        if (media != null) {
            savedPath = null;
            // The target is the video directory plus file name and extension. Example: name
            // "lesson" and extension "mp4" gives <videoDir>/lesson.mp4.
            savedPath = MGApp.getVideoDir() + "/" + media.getFileName() + "." + media.getExtension();
            // A name that resolves outside the video directory, such as one containing "../",
            // clears savedPath and ends the download with no message.
            if (!isInsideDir(String.valueOf(MGApp.getVideoDir()), new File(savedPath))) {
                savedPath = null;
                return;
            }
            if (!StringUtils.isEmpty(savedPath)) {
                File file = new File(savedPath);
                // An existing file counts as already downloaded. Its path is shown and no request
                // is made.
                if (file.exists() && !file.isDirectory()) {
                    showMessage(getString(R.string.saved_video_path, savedPath));
                    return;
                }
            }

            FileManager.DownloadParams params = new FileManager.DownloadParams();
            params.setUrl(initUris());
            params.setFilePath(savedPath);

            showLoadingRes(cn.soldalix.groups.R.string.version_update_downloading, false);
            // Playback is paused while the download runs. The download's response branch in
            // handleResponse shows the saved path and resumes the player.
            FileManager.getInstance(getActivity()).download(params, null, null, createWeakResponseListener());
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }


    }

    /**
     * Written by onDownload and read when the download response arrives, so it holds the path of
     * the latest download.
     */
    private String savedPath;

    /**
     * Canonical paths resolve "..", so the check compares real locations. A separator is appended
     * to the base so that a base of "/v" does not accept "/v2/x". An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        switchTab(position);

    }

    /**
     * msgId holds the shown message id as a string. The same id only moves the
     * highlight and reloads the player URL. Any other id clears the list and reloads replies,
     * praises and detail for that message.
     */
    private void switchTab(int position) {
        // 切换主题
        current = adapter.getItem(position);

        // hasRes still describes the previously bound media at this point.
        if (hasRes) videoView.stop();

        if (current != null) {
            // Message ids are compared as strings because msgId is kept as a string.
            if (String.valueOf(current.getMessageId()).equals(msgId)) {
                playCourse(position);
            } else {
                showProgress(R.string.loading_data);
                // The cast picks the Collection overload of Utility.isNotEmpty.
                if (Utility.isNotEmpty((Collection<?>) replies)) {
                    replies.clear();
                }
                // msgId must change before loadData, because loadData reads it to reload the
                // message and the first page of replies.
                msgId = String.valueOf(current.getMessageId());
                resetHeaderState();
                resetListState();
                loadData();
                discoverPresenter.requestVideoDetail(String.valueOf(current.getMessageId()), createWeakResponseListener());
            }
        }
    }

    private void playCourse(int position) {
        // Records the index for the completion handler and highlights it in the adapter. It then
        // sets the player URL through showActionMenu and scrolls the course list to that item. It
        // relies on media having been set by bindEntity.
        selectedIndex = position;
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        showActionMenu();
        courseRecycler.scrollToPosition(position);
    }

    @Override
    public void loadData() {
        // Reloads the message for the current msgId and the first page of replies.
        MessageManager.getInstance(getAppContext()).loadMessageById(Long.parseLong(msgId), createWeakResponseListener());
        loadReplies(1);
    }

    @Override
    public void showMediaPanel(int what) {
        // In landscape the footer is hidden instead of showing a media panel.
        if (!isFull) {
            super.showMediaPanel(what);
        } else {
            hideFooterPanel();
        }
    }


    @Override
    protected void handleResponse(Response response) {
        final Request requestInfo = response.getRequestInfo();

        // Progress is hidden for every response before it is dispatched by request id.
        hideProgress();

        switch (requestInfo.getRequestId()) {
            case 1086:
                // This request id reloads the message.
                reloadMessage();
                break;

            // This request id needs no further handling.
            case 1028:
                break;

            case 1348:
                // For this request id, the data is cast to VideoMessageResp and its entity is
                // bound.
                VideoMessageResp videoMessageResp = (VideoMessageResp) response.getData();
                bindEntity(videoMessageResp.getEntity());
                break;
            // For this request id, the saved path is reported and the player paused by onDownload
            // is resumed.
            case 769: {
                hideProgress();
                showMessage(getString(R.string.saved_video_path, savedPath));
                if (videoView != null) {
                    videoView.resume();
                }
            }
            break;
            default:
                // Any other request id is handled by the parent class.
                super.handleResponse(response);
                break;
        }

    }

    private void bindEntity(VideoMediaEntity entity) {
        // A null entity leaves every view and field unchanged.
        if (entity == null) {
            return;
        }

        tabLayout.removeAllTabs();
        List<Reply> replyList = entity.getReplies();
        List<PraiseInfo> praiseInfoList = entity.getPraises();

        tabLayout.addTab(getResources().getString(R.string.txt_common_content));
        playCountView.setText(String.format(getResources().getString(R.string.txt_video_play_count),
                entity.getPlayCount()));
        courseTitleView.setText(entity.getCourseTitle());

        // With no replies, the counts show 0 and the second tab gets a fixed label instead of a
        // count.
        if (Utility.isEmpty(replyList)) {
            commentCountView.setText(String.valueOf(0));
            tabLayout.addTab(getResources().getString(R.string.evalution_commend));
            commentHeaderView.setText(String.format(getResources().getString(
                    R.string.txt_all_comment_format), 0));
        } else {
            commentHeaderView.setText(String.format(getResources().getString(
                    R.string.txt_all_comment_format), replyList.size()));
            commentCountView.setText(String.valueOf(replyList.size()));

            tabLayout.addTab(String.format(getResources().getString(
                    R.string.txt_reply_number), replyList.size()));

        }

        if (Utility.isEmpty(praiseInfoList)) {
            praise = 0;
            praiseView.setText(String.valueOf(praise));
        } else {

            // The praise view is marked selected when the current user's id, compared as a string,
            // appears among the praises. Example: praises from users 7 and 9 with user id "9"
            // gives selected and a count of 2.
            for (PraiseInfo info : praiseInfoList) {
                if (getUserId().equals(String.valueOf(info.getUserId()))) {
                    praiseView.setSelected(true);
                }
            }

            praise = praiseInfoList.size();
            praiseView.setText(String.valueOf(praise));
        }
        List<Media> mediaList = entity.getMedias();
        // With no media, the method returns early, so media and hasRes keep the values from any
        // earlier bind.
        if (Utility.isEmpty(mediaList)) {
            return;
        }

        media = mediaList.get(0);

        // 是否为可播放的音视频
        hasRes = "video".equals(media.getType())
                || "audio".equals(media.getType())
                || "url".equals(media.getType())
                || "mp4".equals(media.getExtension())
                || "mp3".equals(media.getExtension());

        // Audio mode applies to the "audio" type or the "mp3" extension.
        boolean isAuioFormat = "audio".equals(media.getType()) || "mp3".equals(media.getExtension());
        videoView.setAudioMode(isAuioFormat);

        List<FileMessage> courseList = entity.getCourses();
        if (Utility.isEmpty(courseList)) {
            showActionMenu();
        } else {
            // If msgId is found in the course list, playCourse highlights it and sets the player.
            // Otherwise showActionMenu is called directly and nothing is highlighted.
            adapter.setDataList(courseList);
            for (int i = 0; i < courseList.size(); i++) {
                if ((String.valueOf(courseList.get(i).getMessageId())).equals(msgId)) {
                    current = courseList.get(i);
                    // 显示正在播放的当前课程
                    playCourse(i);
                    return;
                }
            }
            showActionMenu();
        }
    }

    private void showActionMenu() {
        // Shows the media name as the title. A playable media gets the player shown with its URL,
        // and anything else stops, hides and resets the player.
        resTitleView.setText(media.getFileName());
        if (hasRes) {
            videoView.setVisibility(View.VISIBLE);
            String url = media.getUrl().trim();
            if (url.endsWith(".mp4") || url.endsWith(".mp3") || url.endsWith(".m3u8")) {
                videoView.setUrl(url);
            } else {
                videoView.setUrl(ApiUrls.resolveFileUrl(url));
            }
        } else {
            videoView.stop();
            videoView.setVisibility(View.GONE);
            videoView.reset();
        }
    }

    @Override
    protected Uri getMessageUri() {
        // Same URI that onCreate assigns to contentUri.
        return ContentUris2.ApprovalUri.CONTENT_URI;
    }

    /**
     * msg_id is passed as a string, matching how msgId is compared with message ids.
     */
    public static Intent newIntent(Context context, Message message) {
        // The group id and group number are passed along with the message id.
        Intent i = NormalActivityUtil.createFragmentIntent(context,
                DiscoverDetailFragment.class);
        i.putExtra("group_id", message.getGroupId());
        i.putExtra("group_number", message.getGroupNumber());
        i.putExtra("msg_id", String.valueOf(message.getId()));
        return i;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing only while playing keeps an idle player untouched. onResume calls resume
        // whenever the player view exists.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The footer is shown and the bottom view initialised before the player and tabs are
        // looked up.
        showFooterPanel();
        initBottomView();
        UIAction.setupBackButton(view);
        UIAction.setTitle(this, R.string.detail);

        playLayout = view.findViewById(R.id.ll_play);
        playLayout.setVisibility(View.VISIBLE);
        videoView = view.findViewById(R.id.play_view);
        // Full-screen, share and download events from the player are all handled by this fragment.
        videoView.setOnFullScreenListener(this);
        videoView.setOnShareListener(this);
        videoView.setonDownloadListener(this);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setTabSelectedListener(this);
    }

    @Override
    public void onFullScreen(boolean full) {
        // The player's own full-screen toggle uses the same two layouts as rotation.
        if (full) {
            openSearchByType();
        } else {
            loadMessage();
        }
    }

    @Override
    public void onShare() {
        share();
    }

    @Override
    public void share() {
        // Does nothing until media is bound. The shared URL follows the same rule as initUris, and
        // the title is the media's file name.
        if (media != null) {
            if (shareHelper == null) {
                shareHelper = new ShareLoginHelper(getActivity());
            }
            ShareLoginHelper.ShareParams sp = new ShareLoginHelper.ShareParams();
            sp.setUrl(initUris());
            sp.setThumb(Utility.getShareThumb(getActivity(), "url"));
            sp.setTitle(media.getFileName());
            shareHelper.share(getActivity(), sp, null);
        }
    }
}
