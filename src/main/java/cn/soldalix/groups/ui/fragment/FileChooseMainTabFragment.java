/*
 * Hosts a tabbed file picker whose child tabs report picks through addFile and removeFile, and
 * returns the chosen items as JSON, compressing large type-1 items first through a bound
 * transcoding service. onViewCreated requests storage read permission; only after it is granted
 * and the root is laid out are the tab strip and three child fragments built, either document tabs
 * in column-select mode or image, document and loader-list tabs otherwise. refreshSelection keeps
 * the confirm button's size total and each tab's selected id list in step with selectedFiles. On
 * confirm, compressSelected queues items in pendingCompress and transcodes them one at a time,
 * while service callbacks post to the handler, which starts the next item or finishes with the
 * result.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.adapter.FragmentTabAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.mediaio.mediaio.MediaInfoCallback;
import cn.mediaio.mediaio.ProgressCallback;
import cn.mediaio.mediaio.transcode.MediaInfo;
import cn.mediaio.mediaio.transcode.Transcode;
import cn.mediaio.mediaio.transcode.TranscodeBinderInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

@FragmentName("FileChooseMainTabFragment")
public class FileChooseMainTabFragment extends BaseFragment
        implements View.OnClickListener {
    private String title;
    /**
     * When true no confirm button is wired, and each addFile ends the screen at once through
     * compressSelected.
     */
    private boolean singleSelect = false;
    /**
     * Current picks, seeded from the "text" argument; compressSelected and the progress callback
     * may rewrite their path, size and name to the compressed output.
     */
    private List<MediaQuery.MediaItem> selectedFiles;
    /**
     * Filled from each item's getId, not its path, and handed to every tab through
     * setSelectedPaths.
     */
    private ArrayList<String> selectedPaths;

    private View rootView;
    private Button confirmButton;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private FragmentTabAdapter tabAdapter;
    private FileChooseImageFragment imageTabFragment;
    private FileChooseDocumentFragment audioTabFragment;
    private BaseLoaderListFragment videoTabFragment;

    private String[] tabTitles;

    /**
     * Cleared after the first transcoding error, so that run and any later confirm send all items
     * uncompressed.
     */
    private boolean compressEnabled = true;

    /**
     * 是否多列选择,如果为true,则只支持文档列表
     */
    private boolean columnSelect = false;

    private FileChooseDocumentNewFragment allDocumentFragment;
    private FileChooseDocumentNewFragment pptDocumentFragment;
    private FileChooseDocumentNewFragment docDocumentFragment;

    private View footerView;

    /**
     * Forwarded to every child tab and to the column-select screen opened from the footer.
     */
    private boolean selectPpt;

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_select_main_tab, container, false);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        title = arg.getString("title");
        singleSelect = arg.getBoolean("single");
        columnSelect = arg.getBoolean("column_select", false);
        // An optional JSON list under "text" preselects items; an empty string or a null parse
        // result leaves selectedFiles null.
        if (arg.containsKey("text")) {
            String networkDiskJson = arg.getString("text");
            if (!StringUtils.isEmpty(networkDiskJson)) {
                MediaQuery.MediaItemList networkDisk = MediaQuery.MediaItemList.fromJson8(networkDiskJson);
                if (networkDisk != null) {
                    selectedFiles = networkDisk.getItems();
                }
            }
        }
        if(arg.containsKey("is_selcet_ppt")){
            selectPpt = arg.getBoolean("is_selcet_ppt",false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        TextView textView = (TextView) view.findViewById(R.id.title_text);
        textView.setText(StringUtils.nullToEmpty(title));

        // The confirm button is only looked up in multi-select mode; refreshSelection returns
        // early in single mode, so it never touches the null field.
        if (!singleSelect) {
            confirmButton = (Button) view.findViewById(R.id.title_right_btn);
            confirmButton.setOnClickListener(this);
        }

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabTitles = getResources().getStringArray(R.array.file_choose_array);
        rootView = view;

        footerView = view.findViewById(R.id.footer);
        // In column-select mode the footer is hidden and unwired, so the column screen cannot open
        // another one.
        footerView.setVisibility(columnSelect ? View.GONE : View.VISIBLE);
        footerView.setOnClickListener(columnSelect ? null :this);

        PermissionManager permissionManager = PermissionManager.getInstance();
        // Request code 5 is matched in onPermissionsGranted, and the tabs are only built after
        // that grant.
        permissionManager.setRequestCode((short) 5);
        permissionManager.setFinishOnCancel(false);
        permissionManager.requestPermissionsFromFragment(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Styles the strip and splits the measured root width evenly: with a 1080-pixel root and three
     * titles, each tab is 360 pixels.
     */
    private void setupTabs(int width) {
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(false);
        tabStrip.setDrawLine(false);
        Resources r = getResources();
        tabStrip.setIndicatorColor(r.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(r.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setTabTextSelectColor(r.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(r.getColor(R.color.second_text_color));
        tabStrip.setTextSize(r.getDimensionPixelSize(R.dimen.ts_30));
        tabStrip.setTabWidth(width / tabTitles.length);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child tabs do not exist yet, so this only updates the button; setupTabFragments
        // calls refreshSelection again once they are created.
        if (!singleSelect) {
            refreshSelection();
        }

        // Until the service connects, transcodeBinder stays null and compressSelected returns
        // without doing anything.
        bindTranscodeService();
        //创建线程池
        Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops any running transcode and unbinds before the view goes away, then drops queued
        // messages; the service callbacks check handler for null, so nothing is posted after this.
        if (transcodeBinder != null) {
            transcodeBinder.exitFFmpegTranscode();
            transcodeBinder = null;
        }

        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
            serviceConnection = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Request 4 is the column-select screen started from the footer; its OK result is
                // returned as this screen's result unchanged.
                case 4:
                    finishWithResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(android.view.View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            Activity act = getActivity();
            act.onBackPressed();
        } else if (id == R.id.title_right_btn) {
            compressSelected();
        }else if(id == R.id.footer){
            // The current picks go along as JSON so the column screen starts with them selected;
            // with none picked, null is sent.
            String data = null;
            if(selectedFiles != null && !selectedFiles.isEmpty()){
                MediaQuery.MediaItemList items = new MediaQuery.MediaItemList();
                items.setItems(selectedFiles);
                data = items.toJson7();
            }
            Intent intent = FileChooseMainTab.createIntent(getActivity(),
                    getString(R.string.select_file_column), data);
            FileChooseMainTab.putColumnSelect(intent , true);
            FileChooseMainTab.putSingle(intent , singleSelect);
            intent.putExtra("is_selcet_ppt", selectPpt);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; transcodeBinder is only set once
     * TranscodeServiceConnection.onServiceConnected runs.
     */
    private void bindTranscodeService() {
        serviceConnection = new TranscodeServiceConnection();
        Intent service = new Intent(getAppContext(), Transcode.class);
        Activity activity = getActivity();
        activity.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 5) {
            // Waits for the next layout pass so rootView has its real width, and removes itself at
            // once so the tabs are built a single time.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int w = rootView.getWidth();
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    setupTabs(w);
                    setupTabFragments();
                }
            });
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Switches the shared manager to finish-on-cancel before showing its dialog, unlike the
        // request made in onViewCreated.
        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.setFinishOnCancel(true);
        permissionManager.showPermissionDialog(getActivity(), perms);
    }

    /**
     * Both branches create three tabs wired back to this fragment through setMainTabFragment; the
     * document tabs differ only in setDocumentType 1, 2 and 0.
     */
    private void setupTabFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        if(columnSelect){
            allDocumentFragment = new FileChooseDocumentNewFragment() ;
            allDocumentFragment.setSelectPpt(selectPpt);
            allDocumentFragment.setMainTabFragment(this);
            allDocumentFragment.setDocumentType(1);
            fragments.add(allDocumentFragment);

            pptDocumentFragment = new FileChooseDocumentNewFragment() ;
            pptDocumentFragment.setSelectPpt(selectPpt);
            pptDocumentFragment.setMainTabFragment(this);
            pptDocumentFragment.setDocumentType(2);
            fragments.add(pptDocumentFragment);

            docDocumentFragment = new FileChooseDocumentNewFragment() ;
            docDocumentFragment.setSelectPpt(selectPpt);
            docDocumentFragment.setDocumentType(0);
            docDocumentFragment.setMainTabFragment(this);
            fragments.add(docDocumentFragment);

        }else{
            imageTabFragment = new FileChooseImageFragment();
            imageTabFragment.setSelectPpt(selectPpt);
            imageTabFragment.setMainTabFragment(this);
            fragments.add(imageTabFragment);

            audioTabFragment = new FileChooseDocumentFragment();
            audioTabFragment.setSelectPpt(selectPpt);
            audioTabFragment.setMainTabFragment(this);
            fragments.add(audioTabFragment);

            videoTabFragment = new BaseLoaderListFragment();
            videoTabFragment.setSelectPpt(selectPpt);
            videoTabFragment.setMainTabFragment(this);
            fragments.add(videoTabFragment);
        }

        tabAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);

        // Opens on the second tab, and an offscreen limit of size minus one, 2 here, keeps all
        // three pages alive so each keeps its selection.
        viewPager.setCurrentItem(1);
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        // Now that the tabs exist, this pushes the current selection into them.
        refreshSelection();
    }

    private TranscodeServiceConnection serviceConnection;
    private TranscodeBinderInterface transcodeBinder;
    private MediaInfo mediaInfo;
    /**
     * Item being transcoded; the progress callback writes the output path, size and name into it.
     */
    private MediaQuery.MediaItem currentFile;
    /**
     * Guard flags reset by startTranscode: transcodeStarted keeps the probe callback from starting
     * a second transcode, and transcodeFinished keeps a repeated 100 from being handled twice.
     */
    private boolean transcodeStarted;
    private boolean transcodeFinished;

    /**
     * Returns without action when nothing is picked or the service is not bound yet.
     */
    private void compressSelected() {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            showToastRes(R.string.select_file_title_empty_toast);
            return;
        }
        if (transcodeBinder == null) {
            return;
        }

        for (MediaQuery.MediaItem mediaItem : selectedFiles) {
            // Only items of type 1 are candidates for compression; the rest pass through
            // unchanged.
            if (1 != mediaItem.getType()) {
                continue;
            }

            File file = new File(mediaItem.getPath());
            // 5 * 1024 * 1024 is 5,242,880 bytes; smaller or missing files, and every file once
            // compression is disabled, are left as they are.
            if (!compressEnabled || !file.exists() || file.length() < 5 * 1024 * 1024) { // 小于5M的不压缩
                continue;
            }

            final String outPath = compressOutPath(file);
            File compressResult = new File(outPath);
            // An earlier non-empty output for the same source is reused without transcoding; an
            // empty one is deleted and redone.
            if (compressResult.exists()) {
                if (compressResult.length() > 0) {
                    mediaItem.setPath(compressResult.getPath());
                    mediaItem.setSize(String.valueOf(compressResult.length()));
                    mediaItem.setName(compressResult.getName());
                    continue;
                }
                compressResult.delete();
            }

            if (pendingCompress == null) {
                pendingCompress = new HashMap<>();
            }

            // Keyed by item id, so an item already queued is not added twice.
            if (pendingCompress.containsKey(mediaItem.getId())) {
                continue;
            }
            pendingCompress.put(mediaItem.getId(), mediaItem);
        }

        // With nothing to compress, the result is sent at once as JSON of all selectedFiles.
        if (pendingCompress == null || pendingCompress.isEmpty()) {
            MediaQuery.MediaItemList result = new MediaQuery.MediaItemList();
            result.setItems(selectedFiles);
            Intent intent  = new Intent();
            intent.putExtra("text", result.toJson7());
            finishWithResult(intent);
            return;
        }

        // Only one item is started here; the rest follow one by one from MSG_TRANSCODE_FINISH, and
        // HashMap iteration order decides which goes first.
        Iterator<Map.Entry<String, MediaQuery.MediaItem>> iterator = pendingCompress.entrySet().iterator();
        if (iterator.hasNext()) {
            showLoadingRes(R.string.compress_loading, false);
            Map.Entry<String, MediaQuery.MediaItem> first = iterator.next();
            startTranscode(first.getValue());
        }
    }

    /**
     * Items still waiting for compression, keyed by id; an item is removed when its output is
     * written, and the map is emptied on error.
     */
    private HashMap<String, MediaQuery.MediaItem>pendingCompress;

    /**
     * The output folder is named by the hex hash code of the source's absolute path, so the same
     * source always maps to the same output file, which lets compressSelected reuse it.
     */
    private static String compressOutPath(File source) {
        File dir = new File(MGApp.getVideoDir() + "/" + Integer.toHexString(source.getAbsolutePath().hashCode()));
        dir.mkdirs();
        return new File(dir, source.getName()).getPath();
    }

    /**
     * Only starts the probe; the MediaInfoCallback in TranscodeServiceConnection begins the actual
     * transcode once probing reports a size.
     */
    private void startTranscode(MediaQuery.MediaItem currentFile) {
        String fileName = currentFile.getName();
        String outPath = compressOutPath(new File(currentFile.getPath()));
        mediaInfo = new MediaInfo();
        mediaInfo.setVideoPath(currentFile.getPath());
        mediaInfo.setOutVideoPath(outPath);

        transcodeBinder.doFFmpegProbe(mediaInfo);
        this.currentFile = currentFile;
        transcodeFinished = false;
        transcodeStarted = false;
    }

    /**
     * Recomputes the button text and the shared id list from selectedFiles and hands the list to
     * whichever tabs exist.
     */
    private void refreshSelection() {
        if (singleSelect) {
            return;
        }
        confirmButton.setVisibility(View.VISIBLE);
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            confirmButton.setText(R.string.ok);
            // Nothing was handed to the tabs yet, so there is nothing to clear.
            if (selectedPaths == null || selectedFiles == null) {
                return;
            }
        }
        if(selectedPaths == null){
            selectedPaths = new ArrayList<>();
        }
        selectedPaths.clear();
        long totalSize = 0;
        for (MediaQuery.MediaItem mediaItem : selectedFiles) {
            selectedPaths.add(mediaItem.getId());
            // Items with no size are left out of the total; for example, sizes "1048576" and ""
            // total 1048576 bytes.
            if (StringUtils.isEmpty(mediaItem.getSize())) {
                continue;
            }
            totalSize += Long.parseLong(mediaItem.getSize());
        }
        // A zero total shows plain OK, otherwise OK followed by the formatted size.
        if (totalSize <= 0) {
            confirmButton.setText(R.string.ok);
        } else {
            confirmButton.setText(getString(R.string.file_size_time_fmt, getString(R.string.ok), Utility.formatFileSize(totalSize)));
        }

        if(columnSelect){//多列选择
            if(docDocumentFragment != null) {
                docDocumentFragment.setSelectedPaths(selectedPaths);
            }

            if(allDocumentFragment != null){
                allDocumentFragment.setSelectedPaths(selectedPaths);
            }

            if(pptDocumentFragment != null){
                pptDocumentFragment.setSelectedPaths(selectedPaths);
            }

        }else{
            if(audioTabFragment != null){
                audioTabFragment.setSelectedPaths(selectedPaths);
            }
            if(imageTabFragment != null) {
                imageTabFragment.setSelectedPaths(selectedPaths);
            }
            if(videoTabFragment != null){
                videoTabFragment.setSelectedPaths(selectedPaths);
            }
        }
    }

    /**
     * Called by the child tabs when an item is picked; in single mode this goes straight to
     * compressSelected and so ends the screen.
     */
    public void addFile(MediaQuery.MediaItem mediaItem) {
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        }
        selectedFiles.add(mediaItem);
        if (singleSelect) {
            compressSelected();
        } else {
            refreshSelection();
        }
    }

    /**
     * Removes only the first item with the same id; the break right after the removal keeps the
     * loop from continuing over the changed list.
     */
    public void removeFile(MediaQuery.MediaItem media) {
        if (selectedFiles == null) {
            return;
        }
        if (media == null) {
            return;
        }
        String path = media.getId();
        for (MediaQuery.MediaItem mediaItem : selectedFiles) {
            if (!StringUtils.equals(path, mediaItem.getId())) {
                continue;
            }
            selectedFiles.remove(mediaItem);
            break;
        }
        if (!singleSelect) {
            refreshSelection();
        }
    }

    private static final int MSG_TRANSCODE_ERROR = 1;
    private static final int MSG_TRANSCODE_FINISH = 2;
    private static final int MSG_TRANSCODE_PROGRESS = 4;
    /**
     * Created without an explicit Looper, so messages run on the thread that built the fragment,
     * whatever thread the service callbacks arrive on.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after the fragment has left its activity are dropped.
            if (!isAdded()) {
                return false;
            }

            switch (msg.what) {
                // On error, compression is turned off and the queue cleared, so the second
                // compressSelected call finishes with the remaining items at their original paths.
                case MSG_TRANSCODE_ERROR:
                    dismissLoading();
                    compressEnabled = false;
                    pendingCompress.clear();
                    compressSelected();
                    break;
                case MSG_TRANSCODE_FINISH:
                    // The queue is empty once the progress callback has removed the last finished
                    // item; then the result is returned, otherwise the next queued item starts.
                    if (pendingCompress == null || pendingCompress.isEmpty()) {
                        dismissLoading();
                        showToastRes(R.string.compress_success);
                        MediaQuery.MediaItemList result = new MediaQuery.MediaItemList();
                        result.setItems(selectedFiles);
                        Intent intent  = new Intent();
                        intent.putExtra("text", result.toJson7());
                        finishWithResult(intent);
                    } else {
                        Iterator<Map.Entry<String, MediaQuery.MediaItem>> iterator = pendingCompress.entrySet().iterator();
                        if (iterator.hasNext()) {
                            Map.Entry<String, MediaQuery.MediaItem> first = iterator.next();
                            startTranscode(first.getValue());
                        }
                    }
                    break;
                case MSG_TRANSCODE_PROGRESS:
                    // The progress callback boxes the percentage into msg.obj.
                    int progress = (int) msg.obj;
                    String  loading= getString(R.string.compress_loading) + "（" + progress + "%)";
                    showCancelableMessage(loading);
                    break;
            }
            return false;
        }
    });

    public class TranscodeServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            transcodeBinder = (TranscodeBinderInterface) service;
            // The probe callback fills mediaInfo and starts the transcode once, at probe progress
            // 15, and only when width and height are positive.
            transcodeBinder.setMediaInfoCallback(new MediaInfoCallback() {
                @Override
                public void probe(int progress, final String result) {
                    if (mediaInfo != null) {
                        mediaInfo.loadMediaInfo(progress, result);
                        if (progress == 15 && mediaInfo.getWidth() > 0 && mediaInfo.getHeight() > 0 && !transcodeStarted) {
                            transcodeStarted = true;
                            transcodeBinder.doFFmpegTranscode(mediaInfo);
                        }
                    }
                }
            });

            transcodeBinder.setProgressCallback(new ProgressCallback() {
                @Override
                public void progress(final int progress) {
                    // A negative progress counts as an error.
                    if (progress < 0) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_TRANSCODE_ERROR);
                        }
                        return;
                    }

                    // Completion only counts if the output file exists; then the item is updated
                    // and removed from the queue before FINISH is posted, otherwise an error is
                    // posted.
                    if (progress == 100 && !transcodeFinished) {
                        transcodeStarted = false;
                        transcodeFinished = true;

                        File out = new File(mediaInfo.getOutVideoPath());
                        if (out.exists()) {
                            currentFile.setPath(mediaInfo.getOutVideoPath());
                            currentFile.setSize(String.valueOf(out.length()));
                            currentFile.setName(out.getName());
                            if (pendingCompress != null && pendingCompress.containsKey(currentFile.getId())) {
                                pendingCompress.remove(currentFile.getId());
                            }
                            if (handler != null) {
                                handler.sendEmptyMessage(MSG_TRANSCODE_FINISH);
                            }
                        } else if (handler != null) {
                            handler.sendEmptyMessage(MSG_TRANSCODE_ERROR);
                        }
                        return;
                    }

                    // Any other value is forwarded as a progress message.
                    Message msg = new Message();
                    msg.what = MSG_TRANSCODE_PROGRESS;
                    msg.obj = progress;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // After a disconnect, compressSelected returns early until the service connects again.
            transcodeBinder = null;
        }
    }
}
