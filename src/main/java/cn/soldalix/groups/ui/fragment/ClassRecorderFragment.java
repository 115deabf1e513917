/*
 * Runs a screen-style lesson recorder over a pager of images, where each page has an image under a
 * doodle canvas that the user draws on with a chosen color and pen width. Startup checks storage,
 * prepares a per-user video folder, then goes through an audio permission request or an optional
 * tip dialog before a five-step on-screen countdown. When the countdown ends, startCapture opens a
 * ScreenRecorder surface and starts this fragment as a background thread that copies the pager's
 * drawing cache into that surface frame by frame. A ten-minute timer updates the clock and warns
 * near the limit. Stopping with save waits for the recorder's publishRecording callback and then
 * opens the publish screen with the video path and length.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.ScreenRecorder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.DoodleView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Recorder fragment that hosts the doodle pager and drives the countdown, capture thread,
 * recording timer and publish hand-off described above.
 */
@FragmentName("ClassRecorderFragment")
public class ClassRecorderFragment extends BaseFragment2 implements View.OnClickListener,
        ViewPager.OnPageChangeListener, BackPressListener,
        Runnable, MediaRecorder.OnErrorListener, ScreenRecorder.RecorderCallback {

    /**
     * Media recorder released on error and in onDestroyView; nulled afterwards so a second release
     * is skipped.
     */
    private MediaRecorder recorder;

    private ImageView pauseIcon;

    private ImageView moreArrow;

    private TextView timeView;

    private ViewPager pager;

    /**
     * Read from the arguments in onCreate; forces landscape orientation and decides which screen
     * side becomes the video width.
     */
    private boolean landscape;

    /**
     * Image paths shown one per page; with fewer than two the prev/next controls are hidden.
     */
    private ArrayList<String> imagePaths;

    /**
     * Ten-minute timer that is created in startCapture and cancelled before any manual stop or
     * view teardown, so its onFinish cannot stop a second time.
     */
    private RecordCountDownTimer recordTimer;

    /**
     * Uptime in milliseconds when capture began; subtracted from the stop time to give
     * elapsedMillis.
     */
    private long startTime;
    /**
     * Holds a pen view id, not a width; it starts at 0 so the first selectPen call always applies.
     */
    private int selectedPen;
    /**
     * Holds a color view id, not an ARGB value; it starts at 0 so the first selectColor call
     * always applies.
     */
    private int selectedColor;
    private LinearLayout penLayout;
    /**
     * Vertical offset for pens that are not selected, loaded from resources on first use.
     */
    private float penTranslationY;
    /**
     * Volatile because the capture thread reads it on every pass while the main thread sets and
     * clears it.
     */
    private volatile boolean recording;
    /**
     * Full-screen destination rectangle that every captured frame is scaled into.
     */
    private Rect surfaceRect;
    /**
     * Recorder input surface; stays null until prepare succeeds, and the capture thread idles
     * while it is null.
     */
    private Surface surface;
    private File videoDir;
    private DoodlePagerAdapter pagerAdapter;
    private String videoPath;
    private ScreenRecorder screenRecorder;
    /**
     * Set by stopRecording; publishRecording only opens the publish screen when it is true.
     */
    private boolean finishAfterSave;
    /**
     * Recorded length in milliseconds, sent to the publish screen as the time extra.
     */
    private long elapsedMillis;
    private View moreView;
    private AlertDialogExt pendingDialog;
    /**
     * Latch that lets stopRecording do its work once; it is never cleared, so later calls return
     * at once.
     */
    private boolean stopping;
    private View countDownBg;
    private ImageView countDownText;
    private Animation countDownAnim;
    private View touchView;
    private AlertDialogExt startDialog;
    /**
     * Set when a start has to wait until the fragment resumes; onResume then runs the countdown.
     */
    private boolean pendingStart;
    private AlertDialogExt exitDialog;
    private AlertDialogExt errorDialog;
    private String messageType;

    /**
     * Group type from the arguments, forwarded to the publish screen.
     */
    private String groupType;
    private String chapterInfoText;
    private AlertDialogExt stopDialog;
    private LinearLayout colorsLayout;
    private ImageView prevButton;
    private ImageView nextButton;
    private View maskView;
    /**
     * Created in startCountDown on the main thread; the countdown, the timer warnings and the
     * delayed publish all post through it, so it must exist before any of them run.
     */
    private Handler handler;
    /**
     * Remaining countdown steps, starting at 5 and decremented on each tick message.
     */
    private int countDown;

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.class_recorder, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!Utility.checkSdCardAvailable(getActivity())) {
            finishSelf();
            return;
        }
        String userId = getCurrentUserId();
        if (StringUtils.isEmpty(userId)) {
            return;
        }

        // The video folder is per user under the app cache and is emptied on each open, so only
        // the current session's file remains.
        File cacheDir = MGApp.getAppCacheDir();
        videoDir = new File(cacheDir, String.format("%s/videorecord", userId));
        videoDir.mkdirs();
        IoUtils.cleanDirectory(videoDir);

        // The adapter must exist before selectColor and selectPen run. Otherwise both would record
        // the new id, return before setting the adapter's color and width, and later calls with
        // the same id would return early.
        pagerAdapter = new DoodlePagerAdapter(getActivity());
        selectColor(R.id.red);
        selectPen(R.id.pen_1, false);
        pagerAdapter.setImages(imagePaths);
        pager.setAdapter(pagerAdapter);
        timeView.setText("00'00\"");
        selectColor(R.id.red);

        if (prevButton != null) {
            prevButton.setImageResource(R.drawable.ic_class_recorder_prev_disabled);
        }

        // The 200 ms delay lets the view settle before dialogs or the permission prompt appear;
        // isAdded guards against the fragment having left in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }

                // Without ScreenRecorder support the audio permission is requested first; with
                // support the tip or countdown starts directly.
                if (!ScreenRecorder.isSupported()) {
                    requestAudioPermission();
                } else {
                    if (!isAdded()) {
                        return;
                    }
                    checkRecordingTip();
                }
            }
        }, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more) {
            // Toggling the more panel also toggles the mask, so a tap outside the panel reaches
            // the mask and closes it.
            if (moreView.getVisibility() == View.VISIBLE) {
                moreView.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                moreArrow.setImageResource(R.drawable.ic_class_recorder_more_down);
            } else {
                moreView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                moreArrow.setImageResource(R.drawable.ic_class_recorder_more_up);
            }

        } else if (id == R.id.red || id == R.id.yellow || id == R.id.blue || id == R.id.green) {
            selectColor(id);

        } else if (id == R.id.pause_or_resume) {
            pauseOrResume();

        } else if (id == R.id.stop) {
            // The stop dialog is built on first use and reused; its OK button cancels the timer
            // before stopping with save, so onFinish cannot trigger a second stop.
            if (stopDialog == null) {
                stopDialog = UIAction.createCustomDialog(getActivity());
                stopDialog.setMessageResId(R.string.class_recorder_confirm_title);
                stopDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                stopDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (recordTimer != null) {
                                    recordTimer.cancel();
                                }

                                stopRecording(true);
                            }
                        });
            }
            stopDialog.show();

        } else if (id == R.id.pen_1 || id == R.id.pen_2 || id == R.id.pen_3 || id == R.id.pen_4) {
            selectPen(id, true);

        } else if (id == R.id.prev) {
            // Page changes skip the scroll animation and are bounded at both ends; onPageSelected
            // then refreshes the arrow icons.
            int position = pager.getCurrentItem();
            if (position > 0) {
                pager.setCurrentItem(position - 1, false);
                hideMorePanel();
            }

        } else if (id == R.id.next) {
            int position = pager.getCurrentItem();
            if (position < pagerAdapter.getCount()- 1) {
                pager.setCurrentItem(position + 1, false);
                hideMorePanel();
            }

        } else if (id == R.id.mask) {
            hideMorePanel();

        } else if (id == R.id.clear_canvas) {
            // Only the current page's doodle is cleared; the page view comes from the adapter's
            // list, which holds every page inflated so far.
            View pageView = pagerAdapter.getViewAt(pager.getCurrentItem());
            DoodleView doodleView = (DoodleView) pageView.findViewById(R.id.doodle);
            if (doodleView != null) {
                doodleView.clear();
            }
        }
    }

    /**
     * Closes the more panel and mask only when they are open, so calling it while closed does
     * nothing.
     */
    private void hideMorePanel() {
        if (moreView.getVisibility() == View.VISIBLE) {
            moreView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            moreArrow.setImageResource(R.drawable.ic_class_recorder_more_down);
        }
    }

    /**
     * Marks the chosen swatch as selected and the others as not, then pushes the matching ARGB
     * color to every page. Any id other than red, yellow or blue falls through to green.
     */
    private void selectColor(int colorId) {
        if (selectedColor == colorId) {
            return;
        }

        selectedColor = colorId;

        int count = colorsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = colorsLayout.getChildAt(i);
            if (child.getId() == colorId) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }

        // Before the adapter exists only the swatch state changes; the color is applied on a later
        // change.
        if (pagerAdapter == null) {
            return;
        }

        int color;
        if (colorId == R.id.red) {
            color = 0xFFFF3939;

        } else if (colorId == R.id.yellow) {
            color = 0xFFFFD200;

        } else if (colorId == R.id.blue) {
            color = 0xFF005AFF;

        } else {
            color = 0xFF0FEB5C;
        }

        pagerAdapter.setPenColor(color);
        pagerAdapter.notifyDataSetChanged();
    }

    private void pauseOrResume() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            landscape = args.getBoolean("landscape", false);
            imagePaths = args.getStringArrayList("image_paths");
            groupType = args.getString("group_type");
            messageType = args.getString("message_type");
            if (args.containsKey("chapter_info_text")) {
                chapterInfoText = args.getString("chapter_info_text");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recordTimer != null) {
            recordTimer.cancel();
        }

        if (startDialog != null) {
            if (startDialog.isShowing()) {
                startDialog.dismiss();
            }
            startDialog = null;
        }

        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }

        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }

        if (pendingDialog != null) {
            if (pendingDialog.isShowing()) {
                pendingDialog.dismiss();
            }
            pendingDialog = null;
        }

        // Stopping the recording ends the capture thread and the screen recorder. Removing the handler's messages drops
        // countdown ticks and a pending publish.
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        stopRecording(false);

        if (pager != null) {
            pager.destroyDrawingCache();
        }

        // Clearing the surface keeps a late capture pass from drawing into a recorder that is
        // shutting down.
        surface = null;

        if (stopDialog != null) {
            if (stopDialog.isShowing()) {
                stopDialog.dismiss();
            }
            stopDialog = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        FileLogger.error("ClassRecorderFragment", String.format("onError(%d,%d)", what, extra));
        stopRecording(false);

        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        errorDialog = UIAction.createCustomDialog(getActivity());
        UIAction.setDialogNonCancelable(errorDialog);
        errorDialog.setMessageResId(R.string.class_recorder_err_failed);
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishSelf();
                    }
                });
        errorDialog.show();
    }

    @Override
    public void onPageSelected(int position) {
        if (prevButton != null && nextButton != null) {
            if (position > 0) {
                prevButton.setImageResource(R.drawable.ic_class_recorder_prev);
            } else {
                prevButton.setImageResource(R.drawable.ic_class_recorder_prev_disabled);
            }

            if (position < pagerAdapter.getCount()- 1) {
                nextButton.setImageResource(R.drawable.ic_class_recorder_next);
            } else {
                nextButton.setImageResource(R.drawable.ic_class_recorder_next_disabled);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingStart) {
            pendingStart = false;
            startCountDown();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.images);
        pager.addOnPageChangeListener(this);
        // The orientation is forced here, before the first frame, so getScreenSize later sees the
        // matching dimensions.
        if (landscape) {
            UIAction.setLandscapeOrientation(getActivity());
        }
        timeView = (TextView) view.findViewById(R.id.time);

        view.findViewById(R.id.more).setOnClickListener(this);
        moreArrow = (ImageView) view.findViewById(R.id.more);
        moreView = view.findViewById(R.id.more_panel);

        pauseIcon = (ImageView) view.findViewById(R.id.pause_or_resume);
        pauseIcon.setOnClickListener(this);

        view.findViewById(R.id.clear_canvas).setOnClickListener(this);

        view.findViewById(R.id.stop).setOnClickListener(this);

        colorsLayout = (LinearLayout) view.findViewById(R.id.colors);
        view.findViewById(R.id.red).setOnClickListener(this);
        view.findViewById(R.id.yellow).setOnClickListener(this);
        view.findViewById(R.id.green).setOnClickListener(this);
        view.findViewById(R.id.blue).setOnClickListener(this);

        penLayout = (LinearLayout) view.findViewById(R.id.pen_layout);
        view.findViewById(R.id.pen_1).setOnClickListener(this);
        view.findViewById(R.id.pen_2).setOnClickListener(this);
        view.findViewById(R.id.pen_3).setOnClickListener(this);
        view.findViewById(R.id.pen_4).setOnClickListener(this);

        countDownBg = view.findViewById(R.id.count_down_bg);
        countDownText = (ImageView) view.findViewById(R.id.count_down_text);
        // Overlay that is shown and made clickable during the countdown so touches cannot reach
        // the pager.
        touchView = view.findViewById(R.id.touch);

        View floatPanel = view.findViewById(R.id.float_panel);
        // Making the floating panel clickable makes it consume taps instead of letting them fall
        // through to the page being drawn on.
        floatPanel.setClickable(true);

        if (imagePaths == null || imagePaths.size() < 2) {
            view.findViewById(R.id.prev_or_next).setVisibility(View.GONE);
        } else {
            prevButton = (ImageView) view.findViewById(R.id.prev);
            prevButton.setOnClickListener(this);

            nextButton = (ImageView) view.findViewById(R.id.next);
            nextButton.setOnClickListener(this);
        }

        maskView = view.findViewById(R.id.mask);
        maskView.setOnClickListener(this);
    }

    @Override
    public void run() {
        // Capture loop on its own thread. On each pass the main thread copies the pager's drawing
        // cache into the recorder surface while this thread waits for it. It runs while recording
        // is true and ends when stopRecording, onDestroyView or a failed prepare clears the flag.
        // Until prepare hands over a surface it sleeps 5 ms per pass instead of spinning.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        while (recording) {

            if (surface != null) {
                // The cache is enabled and then destroyed on every pass, so each frame holds a
                // fresh bitmap of the current page and doodle. The pager is touched only on the
                // main thread, where it is drawn.
                final CountDownLatch drawn = new CountDownLatch(1);
                // The latch keeps at most one frame request queued on the main thread, so capture
                // can never get ahead of drawing.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pager.setDrawingCacheEnabled(true);
                        Bitmap cache = pager.getDrawingCache(false);
                        drawFrame(cache);
                        pager.destroyDrawingCache();
                        drawn.countDown();
                    }
                });
                try {
                    drawn.await();
                } catch (InterruptedException e) {
                    return;
                }

            } else {
                SystemClock.sleep(5);
            }
        }

    }

    /**
     * Returns {width, height} for the video, preferring real display size with system bars over
     * app metrics and orienting by landscape. Example: a real size of 1080x2340 gives 2340x1080 in
     * landscape and 1080x2340 in portrait.
     */
    private int[] getScreenSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;

        int realHeight = getRealHeight();
        int realWidth = getRealWidth();
        // A zero from the real-size helpers means the lookup failed, so the app metric value is
        // kept.
        if (realHeight != 0) {
            h = realHeight;
        }

        if (realWidth != 0) {
            w = realWidth;
        }

        int width = landscape ? Math.max(w, h) : Math.min(w, h);
        int height = landscape ? Math.min(w, h) : Math.max(w, h);

        return new int[] { width, height };
    }

    /**
     * Starts the capture thread, then prepares the recorder at screen size writing to tmp.mp4 in
     * the video folder. The thread is started first and idles until the surface is set.
     */
    private void startCapture() {
        int[] size = getScreenSize();
        surfaceRect = new Rect(0, 0, size[0], size[1]);

        new Thread(this).start();

        screenRecorder = new ScreenRecorder();
        screenRecorder.setWidth(size[0]);
        screenRecorder.setHeight(size[1]);
        screenRecorder.setCallback(this);

        File videoFile = new File(videoDir, "tmp.mp4");
        // Removes any earlier file so the recorder writes a fresh video.
        if (videoFile.exists()) {
            videoFile.delete();
        }

        videoPath = videoFile.getPath();
        screenRecorder.setOutputPath(videoPath);

        try {
            screenRecorder.prepare();
            surface = screenRecorder.getSurface();

        } catch (Exception e) {
            showToastRes(R.string.class_recorder_err_failed);
            recording = false;
            finishSelf();
            return;
        }

        // 600000 ms with 1000 ms ticks is a ten-minute limit with one clock update per second.
        recordTimer = new RecordCountDownTimer(600000, 1000);
        recordTimer.start();
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Reads the full display height through reflection on Display.getRealMetrics; returns 0 when
     * the window manager is missing or the call fails in any way.
     */
    public int getRealHeight() {
        WindowManager windowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            return dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Width counterpart of getRealHeight, with the same 0 result on any failure.
     */
    public int getRealWidth() {
        WindowManager windowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            return dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void requestAudioPermission() {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        PermissionManager pm = PermissionManager.getInstance();
        // With finish-on-cancel set, cancelling the permission prompt closes the recorder screen.
        pm.setFinishOnCancel(true);
        pm.requestPermissionsFromFragment(this, permissions);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        super.onPermissionsDenied(requestCode, deniedPermissions);
        checkRecordingTip();
    }

    private void showStartDialog() {
        // Non-cancelable, so the user must pick a button; both start recording, and the negative
        // one also saves a per-user flag that skips this tip from then on.
        startDialog = UIAction.createCustomDialog(getActivity());
        UIAction.setDialogNonCancelable(startDialog);
        startDialog.setMessageResId(R.string.class_recorder_tip);
        startDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.class_recorder_act_start),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRecording(false);
                    }
                });

        startDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.class_recorder_act_hide_from_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserPreferences.setHideClassRecorderTip(getActivity(), getCurrentUserId(), true);
                        startRecording(false);
                    }
                });

        startDialog.setGravity(Gravity.CENTER_HORIZONTAL);
        startDialog.setDialogType(AlertDialog.BUTTON_POSITIVE);
        startDialog.show();
    }

    private void checkRecordingTip() {
        // The tip is shown unless the current user turned it off; either path ends in
        // startRecording(false).
        if (!UserPreferences.isHideClassRecorderTip(getActivity(), getCurrentUserId())) {
            showStartDialog();
        } else {
            startRecording(false);
        }
    }

    /**
     * Resets the count to 5, blocks touches behind the overlay and shows the 5 image. Posting the
     * first animation lets the first tick arrive one second after it starts.
     */
    private void startCountDown() {
        countDown = 5;
        touchView.setVisibility(View.VISIBLE);
        touchView.setClickable(true);
        countDownBg.setVisibility(View.VISIBLE);
        countDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.class_recorder_count_down_text);
        countDownText.setImageResource(R.drawable.ic_class_recorder_count_down_5);
        handler = new Handler(new CountdownMessageCallback());
        handler.post(new Runnable() {
            @Override
            public void run() {
                countDownText.startAnimation(countDownAnim);
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    /**
     * Raises the chosen pen to offset 0 and drops all others by penTranslationY, then pushes the
     * pen's stroke width to every page. Any id other than pens 1 to 3 gets the pen 4 width.
     */
    private void selectPen(int penId, boolean animated) {
        if (selectedPen == penId) {
            return;
        }

        selectedPen = penId;

        // The field starts at 0, so a value below 1 means the dimension has not been loaded yet.
        if (penTranslationY < 1.0f) {
            penTranslationY = getResources().
                    getDimension(R.dimen.class_recorder_pen_translation_y);
        }

        int count = penLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = penLayout.getChildAt(i);
            float translationY = ViewCompat.getTranslationY(child);
            if (child.getId() == penId) {
                if (translationY != 0) {
                    ViewCompat.setTranslationY(child, 0);
                }
            } else {
                if (translationY != penTranslationY) {
                    ViewCompat.setTranslationY(child, penTranslationY);
                }
            }
        }

        // Before the adapter exists only the pen positions change; the width is applied on a later
        // change.
        if (pagerAdapter == null) {
            return;
        }

        float width;
        if (penId == R.id.pen_1) {
            width = getResources().getDimension(R.dimen.class_recorder_pen_1);

        } else if (penId == R.id.pen_2) {
            width = getResources().getDimension(R.dimen.class_recorder_pen_2);

        } else if (penId == R.id.pen_3) {
            width = getResources().getDimension(R.dimen.class_recorder_pen_3);

        } else {
            width = getResources().getDimension(R.dimen.class_recorder_pen_4);
        }

        pagerAdapter.setStrokeWidth(width);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Synchronized with stopRecording. Sets recording as soon as the countdown is scheduled, so a
     * second start while counting down is ignored. When settingsCalled is true the countdown waits
     * for onResume.
     */
    private synchronized void startRecording(boolean settingsCalled) {
        if (recording) {
            return;
        }

        recording = true;
        if (settingsCalled) {
            pendingStart = true;
        } else {
            startCountDown();
        }
    }

    /**
     * Clears recording to end the capture loop and stores finishAfterSave for publishRecording.
     * When capture never began, screenRecorder is null and nothing is shown or closed.
     */
    private synchronized void stopRecording(boolean finishAfterSave) {
        if (stopping) {
            return;
        }
        stopping = true;

        recording = false;
        this.finishAfterSave = finishAfterSave;
        if (screenRecorder != null) {
            screenRecorder.stop();
            if (finishAfterSave && !new File(videoPath).exists()) {
                // stop() deleted an unusable video and will not call publishRecording.
                showToastRes(R.string.class_recorder_err_failed);
                finishSelf();
            } else if (finishAfterSave) {
                // Example: capture began at uptime 100000 and stop comes at 400000, giving 300000
                // ms, five minutes.
                elapsedMillis = SystemClock.uptimeMillis() - startTime;
                showLoadingRes(R.string.class_recorder_saving_video, false);
            }
        }
    }

    @Override
    public void publishRecording() {
        if (finishAfterSave && isAdded()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    Bundle args = getArguments();

                    // The local groupType shadows the field; the field's value is the one added to
                    // the intent below.
                    String groupId = args.getString("group_id");
                    String groupNumber = args.getString("group_number");
                    String groupName = args.getString("group_name");
                    String groupType = args.getString("group_type");

                    Intent intent = PublishMessage.createIntentWithType(getActivity(), groupId,
                            groupNumber, groupName, groupType, "1074");
                    intent.putExtra("video_path", videoPath);
                    intent.putExtra("time", elapsedMillis);
                    intent.putExtra("landscape", landscape);
                    intent.putExtra("landscape", landscape);
                    intent.putExtra("group_type", ClassRecorderFragment.this.groupType);
                    intent.putExtra("message_type", messageType);
                    intent.putExtra("chapter_info_text", chapterInfoText);
                    finishAndStart(intent);

                }
            }, 1000);
        }
    }

    @Override
    public boolean onBackPressed() {
        exitDialog = UIAction.createCustomDialog(getActivity());
        exitDialog.setMessageResId(R.string.class_recorder_exit_confirm_msg);
        exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopRecording(false);
                        finishSelf();
                    }
                });
        exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), null);
        exitDialog.show();
        return true;
    }

    /**
     * Runs on the main thread for each capture pass. It skips drawing once recording is cleared
     * and scales the cached pager bitmap into the full-screen rectangle.
     */
    private void drawFrame(Bitmap cache) {
        if (!recording) {
            return;
        }

        Canvas canvas = null;
        try {
            // A null dirty rect locks the whole surface. Failures are only logged, so one bad
            // frame does not stop capture.
            canvas = surface.lockCanvas(null);
            canvas.drawBitmap(cache, null, surfaceRect, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unlocking is only done when a canvas was locked, so a failed lock never reaches
            // unlockCanvasAndPost.
            if (canvas != null) {
                try {
                    surface.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the handler's three message kinds: 1 is a countdown tick, 2 is the one-minute
     * warning and 3 shows the seconds left from arg1. Messages after the fragment is detached are
     * left unhandled.
     */
    private class CountdownMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) {
                return false;
            }

            int what = msg.what;
            switch (what) {
                case 1: {
                    // Trace from 5: ticks show 4, 3 and 2 with the text animation. At 1 the text
                    // animation stops and the background animates. The next tick reaches 0, hides
                    // the overlay and starts capture.
                    countDown--;
                    if (countDown > 0) {
                        int resId = R.drawable.ic_class_recorder_count_down_1;
                        switch (countDown) {
                            case 2: {
                                resId = R.drawable.ic_class_recorder_count_down_2;
                                break;
                            }
                            case 3: {
                                resId = R.drawable.ic_class_recorder_count_down_3;
                                break;
                            }
                            case 4: {
                                resId = R.drawable.ic_class_recorder_count_down_4;
                                break;
                            }
                            default:
                                break;
                        }

                        countDownAnim.reset();
                        countDownText.setImageResource(resId);
                        if (countDown == 1) {
                            countDownText.clearAnimation();
                            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.class_recorder_count_down_bg);
                            countDownBg.startAnimation(anim);
                        } else {
                            countDownText.startAnimation(countDownAnim);
                        }

                        // Pending ticks are removed first so exactly one tick stays scheduled.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1000);

                    } else {
                        countDownBg.setVisibility(View.GONE);
                        touchView.setVisibility(View.GONE);

                        startCapture();
                    }

                    break;
                }

                case 2: {
                    showToastText(R.string.class_recorder_1_minutes_left);

                    break;
                }

                case 3: {
                    int left = msg.arg1;
                    showMessage(getString(R.string.class_recorder_several_seconds_left, left));
                    break;
                }

                default:
                    return false;
            }

            return true;
        }
    }

    /**
     * Ten-minute countdown that shows elapsed time as mm'ss", sends the near-limit warnings
     * through the handler and stops with save when time runs out.
     */
    private class RecordCountDownTimer extends CountDownTimer {

        private long totalMillis;

        public RecordCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            totalMillis = millisInFuture;
        }

        @Override
        public void onFinish() {
            timeView.setText("10'00\"");

            stopRecording(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time is rounded to whole seconds. Example: 59000 ms remaining of 600000
            // gives 541 s, shown as 09'01".
            int totalSeconds = Math.round(((float) (totalMillis - millisUntilFinished)) / 1000f);
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;

            timeView.setText(String.format("%02d'%02d\"", minutes, seconds));

            // In the last minute, 9'00" sends the one-minute warning. From 9'50" on, each tick
            // sends the seconds left, for example 9'55" sends 5.
            if (minutes == 9) {
                if (seconds == 0) {
                    handler.sendEmptyMessage(2);

                } else if (seconds >= 50) {
                    int countDown = 60 - seconds;
                    handler.obtainMessage(3, countDown, 0).sendToTarget();
                }
            }
        }
    }

    /**
     * Keeps one page view per position for the life of the adapter, so drawings stay on a page
     * when the user moves away and back. New pages take the current color and width.
     */
    private class DoodlePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        private ArrayList<String> images;
        private int penColor;
        private float strokeWidth;
        private ArrayList<View> pageViews;

        public DoodlePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setImages(ArrayList<String> images) {
            this.images = images;
        }

        public void setPenColor(int penColor) {
            this.penColor = penColor;

            // Stores the color for pages not yet inflated and applies it at once to every existing
            // doodle.
            if (pageViews == null || pageViews.isEmpty()) {
                return;
            }

            for (View pageView : pageViews) {
                PageHolder holder = (PageHolder) pageView.getTag();
                holder.doodle.setColor(penColor);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View pageView =  (View)object;
            PageHolder holder = (PageHolder) pageView.getTag();
            ImageLoaderUtils.cancelDisplayTask(holder.image);
            holder.image.setImageBitmap(null);
        }

        @Override
        public int getCount() {
            // With no images the pager is empty, which also disables both navigation bounds.
            return images != null ? images.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = getPageView(container, position);
            if (pageView.getParent() == null) {
                container.addView(pageView);
            }

            PageHolder pageHolder = (PageHolder) pageView.getTag();
            ImageLoaderUtils.displayWithoutDefault(pageHolder.image, images.get(position));

            return pageView;
        }

        /**
         * Stores the width for future pages and applies it at once to every doodle already
         * inflated.
         */
        public void setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            if (pageViews == null || pageViews.isEmpty()) {
                return;
            }

            for (View pageView : pageViews) {
                PageHolder holder = (PageHolder) pageView.getTag();
                holder.doodle.setStrokeWidth(strokeWidth);
            }
        }

        /**
         * Inflates every missing page up to the requested position. Example: a first request for
         * position 2 on an empty list inflates pages 0, 1 and 2.
         */
        private View getPageView(ViewGroup container, int position) {
            if (pageViews == null) {
                pageViews = new ArrayList<>();
            }

            if (pageViews.size() <= position) {
                for (int i = pageViews.size(); i <= position; i++) {
                    View pageView = inflater.inflate(R.layout.class_recorder_pager_item, container, false);
                    PageHolder holder = new PageHolder();
                    holder.image = (ImageView) pageView.findViewById(R.id.image);
                    holder.doodle = (DoodleView) pageView.findViewById(R.id.doodle);
                    holder.doodle.setColor(penColor);
                    holder.doodle.setStrokeWidth(strokeWidth);
                    pageView.setTag(holder);

                    pageViews.add(pageView);
                }
            }

            return pageViews.get(position);
        }

        /**
         * Only valid for positions already inflated; it reads the kept list directly and never
         * inflates.
         */
        public View getViewAt(int position) {
            return pageViews.get(position);
        }

        /**
         * Per-page references to the image and the doodle canvas, stored as the page view's tag.
         */
        public class PageHolder {
            public ImageView image;
            public DoodleView doodle;
        }
    }
}
