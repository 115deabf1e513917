/*
 * Runs the course detail screen: a video player sits above a ViewPager with three child pages,
 * which are the introduction, the directory and related courses. The player is driven by RxBus
 * events. A FileInfo, posted by the directory page, swaps the cover for the player and plays that
 * file. A CourseInfo loads the cover image. A PicDisplaySetting decides whether picking the
 * directory tab starts playback. The subscribe button sends a join request by one of two request
 * paths, and handleResponse hides the button when the answer carries code 1. Orientation changes
 * and the player's full-screen, share and download callbacks switch the video container between a
 * 210dp portrait strip and full screen.
 */
package cn.soldalix.oem;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommonConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.ShareLoginHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CourseInfo;
import cn.soldalix.groups.logic.transport.data.FileInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.PicDisplaySetting;
import cn.soldalix.groups.logic.transport.data.RelationMessage;
import cn.soldalix.groups.logic.transport.data.ScreenSetting;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.video.IjkVideoCustomView;
import cn.soldalix.groups.ui.view.TitleBar;
import cn.soldalix.groups.utils.DisposableUtils;
import cn.soldalix.groups.utils.EditableFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.RxBus;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.view.EnhanceTabLayout;
import cn.soldalix.oem.view.TabPagerAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@FragmentName("CourseDetailInfoFragment")
public class CourseDetailFragment extends BaseFragment implements EditableFragment,
        IjkVideoCustomView.OnFullScreenListener, IjkVideoCustomView.OnShareListener,
         IjkVideoCustomView.OnDownloadListener {

    private EnhanceTabLayout tabLayout;
    /**
     * Titles are in the same order as the child fragments added in onViewCreated, so tab position
     * 1 is the directory page that refreshSubscribeState and the tab listener refer to.
     */
    private int[] tabTitleIds = {R.string.course_tag_introduce, R.string.course_tag_directory, R.string.course_tag_related};
    private String courseDetailId;
    //是否自动播放
    private boolean autoPlay = true;
    //进入全屏
    private boolean fullScreen = false;
    /**
     * Bundle.getLong yields 0 when the argument is missing, and loadCategoryInfo then sends no
     * request.
     */
    private long categoryId;
    private IjkVideoCustomView player;
    /**
     * The three bus subscriptions are created in bindListeners and must be disposed in
     * onDestroyView, or their consumers would keep touching released views.
     */
    private Disposable coverDisposable;
    private Disposable videoDisposable;
    private Disposable subscribeDisposable;
    private ImageView coverImage;
    private TextView subscribeView;
    private RelativeLayout videoContainer;
    /**
     * Set from the directory page's PicDisplaySetting, which is true only when that page has no
     * playable items; while true, selecting the directory tab does not start the player.
     */
    private boolean subscribed;
    private TitleBar titleBar;
    private CourseManager requestHelper;
    private GroupClassRequest presenter;
    private ShareLoginHelper shareHelper;
    /**
     * Last file received from the bus; onShare and onDownload return early while it is null.
     */
    private FileInfo currentVideo;
    /**
     * Kept as a field so handleResponse can show the same path in its saved-video message after
     * the download request answers.
     */
    private String downloadPath;

    @Override
    protected int getRootLayoutId() {
        return R.layout.course_detail_info_fragment;
    }

    /**
     * The height is fixed at 210dp, and the top margin equals the title bar's current measured
     * height, so the video sits below the title bar that is made visible again.
     */
    private void showPortraitLayout() {
        titleBar.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = UiUtils.dp2px(getAppContext(), 210);
        layoutParams.topMargin = titleBar.getHeight();
        videoContainer.setLayoutParams(layoutParams);
        UiUtils.showSystemUi(getActivity().getWindow());
    }

    /**
     * Shows the subscribe button only when no cached group row exists for this course and user.
     * When a row exists and the stored last-played value is anything but "1", it selects the
     * directory tab at index 1.
     */
    private void refreshSubscribeState() {
        ContentQueries.GroupInfo2 cacheEntry = ContentQueries.GroupInfo2
                .query(getActivity(), ContentUris2.GroupUris.CONTENT_URI, courseDetailId, getCurrentUserId());
        subscribeView.setVisibility(cacheEntry == null ? View.VISIBLE : View.GONE);
        AppPreferences.getLastPlayed(courseDetailId, getCurrentUserId());
        if (cacheEntry != null) {
            String play = AppPreferences.getLastPlayed(courseDetailId, getCurrentUserId());
            if (!"1".equals(play)) {
                // getTabAt(1) needs the three tabs to exist already; onViewCreated adds them
                // before calling this.
                tabLayout.getTabLayout().getTabAt(1).select();
            }
        }
    }

    private CourseManager getRequestHelper() {
        if (requestHelper == null) {
            requestHelper = new CourseManager(getAppContext());
        }
        return requestHelper;
    }

    private void bindListeners() {
        subscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from checkLogin ends the click before any progress dialog or
                // request.
                if (checkLogin()) {
                    return;
                }
        showProgress(R.string.submitting_data, true);
                // In relation mode, a one-member RelationMessage is built from the cached user
                // profile. With no profile row, loading is dismissed and nothing is sent.
                if (CommonConfig.isRelationMode()) {
                    ContentQueries.UserProfile up =
                            ContentQueries.UserProfile.query(getActivity(), getCurrentUserId());
                    if (up == null) {
                        dismissLoading();
                        return;
                    }

                    RelationMessage relationMessage = new RelationMessage();
                    List<RelationMessage.RelationMember> members = new ArrayList<>();
                    RelationMessage.RelationMember member = new RelationMessage.RelationMember();
                    members.add(member);
                    relationMessage.setMembers(members);
                    member.setName(up.getName());
                    // The current user id must be a decimal number here, because Long.parseLong
                    // throws NumberFormatException otherwise.
                    member.setUserId(Long.parseLong(getCurrentUserId()));
                    member.setStatus("1");
                    member.setGroupId(courseDetailId);
                    GroupManager helper = new GroupManager(getAppContext());
                    helper.addRelation(getCurrentUserId(), relationMessage, createWeakResponseListener());
                } else {
                // Otherwise a one-element UserProfile list with status "1" goes to joinClass, and
                // the answer arrives in handleResponse.
                ArrayList<UserProfile> userProfiles = new ArrayList<>(1);
                UserProfile userProfile = new UserProfile();
                userProfile.setGroupId(courseDetailId);
                userProfile.setName(UserInfo.getInstance().getName());
                userProfile.setUserId(getCurrentUserId());
                userProfile.setStatus("1");
                userProfiles.add(userProfile);
                    getPresenter().joinClass(userProfiles, getCurrentUserId(),
                        createWeakResponseListener());
            }
            }
        });
        // The first file only sets the URL, because nothing is playing yet and autoPlay is still
        // true. Every later file stops the current playback before the URL is switched.
        videoDisposable = RxBus.getInstance().subscribe(FileInfo.class, new Consumer<FileInfo>() {
            @Override
            public void accept(FileInfo fileInfo) {
                player.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.GONE);
                if (autoPlay) {
                    player.setUrl(ApiUrls.getFullUrl(fileInfo.getUrl().trim()));
                    autoPlay = false;
                } else {
                    player.stopPlayback();
                    player.setUrl(ApiUrls.getFullUrl(fileInfo.getUrl().trim()));
                }
                player.setFiveSecTipsStatus(fileInfo.isHideFiveSecTips());
                player.start();
                currentVideo = fileInfo;
                // Category info is requested again for each new file, unless categoryId is 0.
                loadCategoryInfo();
                // Audio mode is set when the type is "audio" or the extension is "mp3". For
                // example, a file typed "video" with extension "mp3" still plays in audio mode.
                boolean isAudio = "audio".equals(fileInfo.getType()) || "mp3".equals(fileInfo.getExtension()) ? true : false;
                player.setAudioMode(isAudio);
            }
        });
        coverDisposable = RxBus.getInstance().subscribe(CourseInfo.class, new Consumer<CourseInfo>() {
            @Override
            public void accept(CourseInfo courseInfo) {
                if (courseInfo != null) {
                    // The default class cover drawable is the placeholder while the logo loads or
                    // if it is missing.
                    ImageLoader.displayImage(getAppContext(),
                            courseInfo.getLogo(), coverImage, R.drawable.bg_default_class_cover_image);
                }
            }
        });
        subscribeDisposable = RxBus.getInstance().subscribe(PicDisplaySetting.class, new Consumer<PicDisplaySetting>() {
            @Override
            public void accept(PicDisplaySetting picDisplaySetting) {
                if (picDisplaySetting != null) {
                    subscribed = picDisplaySetting.isShowPic();
                }
            }
        });
    }

    /**
     * The title bar is hidden, the container fills its parent, and the system UI is hidden, so the
     * player takes the whole window.
     */
    private void showFullScreenLayout() {
        titleBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoContainer.setLayoutParams(layoutParams);
        UiUtils.hideSystemUi(getActivity().getWindow());
    }

    @Override
    public boolean onBackPressed() {
        // In full screen, back restores portrait orientation, the title bar and the 210dp layout,
        // and returns true to consume the press. Otherwise it returns false and leaves the press
        // unhandled here.
        if (fullScreen) {
            refreshSubscribeState();
            titleBar.setVisibility(View.VISIBLE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rLayoutParams.height = UiUtils.dp2px(getAppContext(), 210);
            rLayoutParams.topMargin = titleBar.getHeight();
            videoContainer.setLayoutParams(rLayoutParams);
            fullScreen = false;
            return true;
        }
        return false;
    }

    @Override
    public void onShare() {
        if (currentVideo == null) {
            return;
        }
        if (shareHelper == null) {
            shareHelper = new ShareLoginHelper(getActivity());
        }
        // The shared title is the current file name, and the link is built the same way as the
        // download URL.
        ShareLoginHelper.ShareParams shareParams = new ShareLoginHelper.ShareParams();
        shareParams.setUrl(getPlayUrl());
        shareParams.setImagePath(Utility.getShareImage(getActivity(), "url"));
        shareParams.setTitle(currentVideo.getFileName());
        shareHelper.share(getActivity(), shareParams, null);
    }

    private String getPlayUrl() {
        // A trimmed URL ending in .mp4, .mp3 or .m3u8 is returned as stored, and any other URL
        // goes through ApiUrls.getFullUrl. For example, " clip.mp4 " becomes "clip.mp4", while
        // "media/42" becomes getFullUrl("media/42").
        String url = currentVideo.getUrl().trim();
        return (url.endsWith(".mp4") || url.endsWith(".mp3") || url.endsWith(".m3u8")) ? url : ApiUrls.getFullUrl(url);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A ScreenSetting is posted so other bus subscribers learn the new mode. The fullScreen
        // flag is synced so onBackPressed knows whether it has anything to undo.
        ScreenSetting screenSetting = new ScreenSetting();
        screenSetting.setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        RxBus.getInstance().post(screenSetting);
        fullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The subscribe button is hidden in landscape. In portrait, refreshSubscribeState runs
            // before the layout is restored, and it may show the button again.
            if (subscribeView.getVisibility() == View.VISIBLE) {
                subscribeView.setVisibility(View.GONE);
            }
            showFullScreenLayout();
        } else {
            refreshSubscribeState();
            showPortraitLayout();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The keys must match those set by whoever creates this fragment, and missing
            // arguments leave courseDetailId null and categoryId 0.
            courseDetailId = bundle.getString("course_detail_id");
            categoryId = bundle.getLong("course_category_id");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subscriptions are disposed first, so no late bus event reaches the player after it
        // is released. The player field is nulled so the null checks in onPause, onResume and
        // handleResponse skip it.
        DisposableUtils.dispose(videoDisposable,
                coverDisposable, subscribeDisposable);
        if (player != null) {
            player.stopPlayback();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            // Playback resumes only when a file was on screen, meaning the player is visible and
            // the cover hidden. It does not resume while the cover is showing.
            if (player.getVisibility() == View.VISIBLE && coverImage.getVisibility() == View.GONE) {
                player.start();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(getString(R.string.title_course_detail));
        view.findViewById(R.id.title_left_btn).setVisibility(View.VISIBLE);
        view.findViewById(R.id.title_right_img_btn).setVisibility(View.VISIBLE);
        tabLayout = (EnhanceTabLayout) view.findViewById(R.id.tab_layout);
        player = (IjkVideoCustomView) view.findViewById(R.id.player);
        player.setOnFullScreenListener(this);
        player.setOnShareListener(this);
        player.setonDownloadListener(this);
        coverImage = (ImageView) view.findViewById(R.id.iv_pic);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        subscribeView = (TextView) view.findViewById(R.id.tv_subscribe);
        videoContainer = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        // Swiping pages moves the tab indicator, and setupWithViewPager below links tab taps back
        // to the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout.getTabLayout()));
        tabLayout.setTabSelectedListener(new EnhanceTabLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // The directory tab starts playback unless subscribed is true. Any other tab
                // pauses the player and shows the cover image over it.
                if (position == 1) {
                    if (!subscribed) {
                        coverImage.setVisibility(View.GONE);
                        player.start();
                    }
                } else {
                    player.pause();
                    coverImage.setVisibility(View.VISIBLE);
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        // Each tab gets its title twice: once in the adapter's title list and once as a tab on the
        // enhanced layout.
        for (int titleId : tabTitleIds) {
            titles.add(getString(titleId));
            tabLayout.addTab(getString(titleId));
        }
        fragments.add(IntroduceFragment.newInstanceWithGroup(courseDetailId));
        fragments.add(CourseDirectoryFragment.newInstance(courseDetailId, categoryId));
        fragments.add(RelatedFragment.newInstance(courseDetailId));
        // An offscreen limit equal to the child count keeps all three pages alive, so the
        // directory page's bus subscription and selection survive paging away from it.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), titles, fragments));
        // These calls run only after the tabs and adapter exist, because refreshSubscribeState may
        // select tab 1 and the bus consumers use the views found above.
        refreshSubscribeState();
        bindListeners();
    }

    @Override
    public void onDownload() {
        if (currentVideo == null) {
            return;
        }
        downloadPath = null;
        // The path is the app file directory plus the file name and extension, for example
        // "<dir>/lesson1.mp4". isInsideDir rejects names that resolve elsewhere, such as one
        // starting with "../", and no download starts.
        downloadPath = MGApp.getFileDir() + "/" + currentVideo.getFileName() + "." + currentVideo.getExtension();
        if (!isInsideDir(new File(MGApp.getFileDir() + "/"), new File(downloadPath))) {
            downloadPath = null;
            return;
        }
        if (!StringUtils.isEmpty(downloadPath)) {
            File f = new File(downloadPath);
            // An existing regular file at the target only triggers the saved-path message, and it
            // is not downloaded again.
            if (f.exists() && !f.isDirectory()) {
                showMessage(getString(R.string.saved_video_path, downloadPath));
                return;
            }
        }
        FileManager.DownloadParams param = new FileManager.DownloadParams();
        param.setUrl(getPlayUrl());
        param.setFilePath(downloadPath);
        showProgress(R.string.version_update_downloading, false);
        FileManager.getInstance(getActivity()).download(param, null, null, createWeakResponseListener());
        // Playback is paused while downloading, and the saved-path branch of handleResponse
        // restarts it.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Each case handles one request id. Ids not listed here are ignored.
        switch (response.getRequestInfo().getRequestId()) {
            case 375:
                dismissLoading();
                BaseResp2 baseResp = (BaseResp2) response.getData();
                // Code 1 is treated as success: a toast is shown, the subscribe button is hidden,
                // and GroupManager is asked to sync this user's groups. Any other code, or null
                // data, shows the response error.
                if (baseResp != null && baseResp.getCode() == 1) {
                    ToastUtil.show(getActivity(), R.string.already_subscriber_title);
                    subscribeView.setVisibility(View.GONE);
                    GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
                    groupManager.syncGroups(getCurrentUserId(), Long.valueOf(0), createWeakResponseListener());
                } else {
                    dismissLoading();
                    showResponseError(response);
                }
                break;

            case 2053: {
                dismissLoading();
                GroupResp resp = (GroupResp) response.getData();
                // This follows the same success path as the branch above, but it expects GroupResp
                // data and sends errors through UIAction.showError.
                if (resp != null && resp.getCode() == 1) {
                    ToastUtil.show(getAppContext(), R.string.already_subscriber_title);
                    subscribeView.setVisibility(View.GONE);
                    GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
                    groupManager.syncGroups(getCurrentUserId(), Long.valueOf(0), createWeakResponseListener());
                } else {
                    UIAction.showError(this, getActivity(), response, 0);
                }
                break;
            }
            case 1351: {
                // -1 equals Activity.RESULT_OK, which is set on the hosting activity.
                getActivity().setResult(-1);
                break;
            }

            case 769:
                dismissLoading();
                // After the message, playback restarts only if the player is visible and the cover
                // hidden, matching the pause done in onDownload.
                showMessage(getString(R.string.saved_video_path, downloadPath));
                if (player != null) {
                    if (player.getVisibility() == View.VISIBLE && coverImage.getVisibility() == View.GONE) {
                        player.start();
                    }
                }
                break;
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test. Appending
     * the separator stops a base of "/files" from matching "/files2/a". An IOException counts as
     * outside, so onDownload aborts.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The presenter is created lazily on first use and reused for every later join request.
     */
    private GroupClassRequest getPresenter() {
        if (presenter == null) {
            presenter = new GroupClassRequest(getActivity().getApplicationContext());
        }
        return presenter;
    }

    private void loadCategoryInfo() {
        if (categoryId == 0) {
            return;
        }
        getRequestHelper().requestCategoryInfo(categoryId, createWeakResponseListener());
    }

    @Override
    public void onFullScreen(boolean fullScreen) {
        if (fullScreen) {
            showFullScreenLayout();
        } else {
            showPortraitLayout();
        }
    }
}
