/*
 * Shows a homework's images one page at a time and lets the user draw corrections over each image
 * with brush, text and stamp tools, plus rotate, undo and restore-original, then submits the
 * result. onCreate parses the homework from the "json" argument. onViewCreated wires the views,
 * and onActivityCreated builds imageList and loads the current image. When the bitmap is ready,
 * loadDoodleView builds a CorrectingDoodleView and its touch handler, and re-attaches any items
 * saved for that page. Switching pages or submitting first saves the drawing to a local file.
 * submitHomework builds a Message from every page and hands it to MediaUploader; the upload
 * callbacks then send it through MessageManager, and handleResponse finishes the page or opens the
 * score screen. currentIndex, imageLoading and imageLoaded are shared by all of these paths, and
 * imageLoaded gates every drawing action.
 */
package app.homework;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.homework.action.HomeworkActionHelper;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.CustomDoodlePannelView;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.DoodleEmoticonFooterView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.ClickUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.InputPanelController;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.ui.comm_view.doodle.DoodleColor;
import cn.soldalix.ui.comm_view.doodle.DoodleListener;
import cn.soldalix.ui.comm_view.doodle.DoodleParams;
import cn.soldalix.ui.comm_view.doodle.DoodlePen;
import cn.soldalix.ui.comm_view.doodle.DoodleShape;
import cn.soldalix.ui.comm_view.doodle.DoodleStamp;
import cn.soldalix.ui.comm_view.doodle.DoodleText;
import cn.soldalix.ui.comm_view.doodle.DoodleTouchDetector;
import cn.soldalix.ui.comm_view.doodle.DoodleTouchHandler;
import cn.soldalix.ui.comm_view.doodle.DoodleView;
import cn.soldalix.ui.comm_view.doodle.SaveCallback;
import cn.soldalix.ui.comm_view.doodle.core.ColorItem;
import cn.soldalix.ui.comm_view.doodle.core.DoodleCore;
import cn.soldalix.ui.comm_view.doodle.core.DoodleExtras;
import cn.soldalix.ui.comm_view.doodle.core.DoodleItem;
import cn.soldalix.ui.comm_view.doodle.core.DoodleStyle;
import cn.soldalix.ui.comm_view.doodle.core.PenItem;
import cn.soldalix.ui.comm_view.doodle.core.ShapeItem;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业图片批改页面
 */
@FragmentName("HomeWorkImgCorrectingFragment")
public class HomeWorkImgCorrectingFragment extends BaseFragment2 implements View.OnClickListener, BackPressListener,
        CustomDoodlePannelView.OnDoodleActionListener, DoodleEmoticonFooterView.OnSelectDoodleEmoticonListener, LayoutCallback, MediaUploader.UploadCallback {

    // 工具栏显示/隐藏的延时
    public long longPressDelay = 200;

    /**
     * Flipped by each tap on the doodle view. While true, every release posts hideToolsRunnable.
     * While false, a press posts hideToolsRunnable and the release posts showToolsRunnable. Since
     * it starts false, the toolbars stay visible until the first tap.
     */
    private boolean toolsVisible;

    /**
     * Both runnables are posted on doodlePannel with longPressDelay. Both are always removed
     * before either is posted again, so at most one fade is pending at a time.
     */
    private Runnable showToolsRunnable;
    private Runnable hideToolsRunnable;

    /**
     * Created once in initViews with a 150 ms duration, and shared by the panel, the title bar and
     * the switch bar.
     */
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    /** 批改结果内容 */
    private FrameLayout doodleContainer;

    /**
     * Made visible in buildImageList only when there are at least two images.
     */
    private ImageButton leftArrowButton;
    private ImageButton rightArrowButton;

    /** 批改界面的几个工具图标 */
    private CustomDoodlePannelView doodlePannel;

    // 画笔的大小
    private float penSize;

    // 画笔颜色
    private ColorItem penColor;

    /** 画板: 主要用来绘制内核等工作 */
    private DoodleView doodleView;
    /** 画板的内核, 用来业务和底层交互 */
    private DoodleCore doodleCore;
    /** 画笔选中 */
    private DoodleTouchHandler doodleTouchHandler;

    /**
     * Created on the first rotate tool tap and reused after that. It animates the doodle rotation
     * in 90 degree steps over 250 ms.
     */
    private ValueAnimator rotateAnimator;

    /** 图片列表 */
    private ArrayList<ViewImage> imageList;
    /** 当前指定的图片 */
    private int currentIndex;
    /** 加载进度条 */
    private ProgressBar progressBar;
    /**
     * Parsed from the "json" argument in onCreate. Its message id and group number are reused in
     * every outgoing Message.
     */
    private GroupMessage homeWork;

    /**
     * Only the latest uploader is kept, and onDestroyView releases it.
     */
    private MediaUploader submitTask;

    /**
     * The sender's name, or an empty string, shown as the title.
     */
    private String pageTitle;

    /** 批改点评输入框 */
    private DetectKeyboardRelativeLayout keyboardLayout;
    /**
     * This is the same object as footerPanel. The touch listener checks its visibility and
     * swallows every doodle touch while the text input is open.
     */
    private View footerStub;
    private InputPanelController footerPanel;

    /**
     * Built lazily on the first restore request and reused by every later one.
     */
    private AlertDialogExt restoreDialog;

    private FaceEditText footerEditText;
    private DoodleEmoticonFooterView emoticonFooter;

    /**
     * Set once from keyboardLayout's first measured height. If a load starts before that
     * measurement, loadCurrentImage falls back to the screen height. It is used as the height of
     * the doodle view.
     */
    private int containerHeight;

    private View titleBar;

    /**
     * Together with sendStatus, this carries the upload state from the uploader callbacks into the
     * next submitHomework call. Restoring an image resets both, which forces a fresh message to be
     * built.
     */
    private Message pendingMessage;

    /**
     * Zero means no upload state is pending. Any other value is passed back to MediaUploader
     * together with pendingMessage.
     */
    private int sendStatus = 0;

    // 图片是否已经加载完毕
    private boolean imageLoaded;
    /**
     * Set for the whole time a bitmap request is outstanding. While it is set, loadCurrentImage
     * returns at once and switchPage refuses to move.
     */
    private boolean imageLoading;

    // 上一次按下时间
    private long touchDownTime;
    // 上一次按下点
    private float touchDownX, touchDownY;

    // 切换图片的操作栏
    private View switchCorrectView;

    /**
     * Always returns true.
     */
    @Override
    public boolean isInteractive() {
        return true;
    }

    /**
     * The subtitle is one-based. For example, index 0 with three images shows "1/3". The subtitle
     * is skipped until imageList exists.
     */
    private void setCurrentPage(int currentPage) {
        this.currentIndex = currentPage;
        if(imageList != null) {
            UIAction.setSubTitleText(this, String.format("%d/%d", currentPage + 1, imageList.size()));
        }
    }

    /**
     * Runs IoUtils.clearCache on the io scheduler. The observer ignores every result and error, so
     * a failed clear is silent. It is called on destroy and after a successful submit.
     */
    private void clearCacheInBackground() {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                IoUtils.clearCache();
                e.onNext(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean success) {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Turns each attachment into a ViewImage. The first size on a ViewImage comes from the
     * extension JSON and is kept for restore. The attachment's own size becomes both the current
     * size and the remote size. It must run after initViews, because it shows the arrow buttons.
     */
    private void buildImageList() {
        imageList = new ArrayList<>();
        List<ContentQueries.Attachment> images = homeWork.getImages();
        if(Utility.isCollectionNotEmpty(images)) {
            for(ContentQueries.Attachment image : images) {
                ViewImage viewImage = new ViewImage();
                String attachmentId = image.getAId();
                // An attachment without an id is skipped, so imageList can be shorter than the
                // attachment list.
                if (StringUtils.isEmpty(attachmentId)) {
                    continue;
                }
                // Long.valueOf throws NumberFormatException for an id that is not numeric.
                viewImage.setAttachmentId(Long.valueOf(attachmentId));
                viewImage.setRemoteUri(image.getRUri());

                // When the extension JSON yields a Media, its file id becomes the original image
                // URI. The restore tool is enabled only when that URI differs from the current
                // remote URI.
                Media media = Media.fromJson(image.getExTp());
                if (media != null) {
                    // 保存原始图片, 用于恢复
                    viewImage.setSourceImgUri(media.getFileId());
                    String size = media.getSize();
                    if (StringUtils.isNotEmpty(size)) {
                        viewImage.setSourceImgSize(Long.valueOf(size));
                    }
                }

                String size = image.getSize();
                if (StringUtils.isNotEmpty(size)) {
                    viewImage.setSize(Long.valueOf(size));
                    viewImage.setRemoteSize(Long.valueOf(size));
                }

                viewImage.setFileName(image.getName());
                imageList.add(viewImage);
            }
        }
        // If no usable image is left, the page closes at once with an empty result Intent.
        if(Utility.isCollectionEmpty(imageList)) {
            finishWithResult(new Intent());
            return;
        }
        if(imageList.size() > 1) {
            ViewUtil.setVisible(leftArrowButton);
            ViewUtil.setVisible(rightArrowButton);
        }
        pageTitle = StringUtils.nullToEmpty(homeWork.getFromUserName());
        UIAction.setTitleText(this, pageTitle);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout
                .homework_function_correctting_image, container, false);
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    protected boolean applyNotchPadding(View root, int screenOrientation) {
        return true;
    }

    /**
     * ClickUtils.isRepeatClick with a 200 window drops repeated clicks on the same view.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtils.isRepeatClick(v, 200)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            finishSelf();
        } else if (id == R.id.title_right_img_btn) {
            // 在提交前, 先把内容内核中所有内容进行保存
            List<DoodleItem> list = null;
            // Submitting needs a save only when the core holds at least one item and the bitmap
            // has finished loading. Otherwise the images are submitted as they are.
            if (doodleCore != null) {
                list =  doodleCore.getAllItem();
            }
            // 内核为null或内核中暂无任何内容时, 不用保存图片, 直接提交
            if(Utility.isCollectionEmpty(list)) {
                submitHomework();
            } else {
                // 图片尚未加载完毕, 直接提交
                if (!imageLoaded) {
                    submitHomework();
                    return;
                }
                // Clearing the style drops the current selection, and edit mode is turned off. The
                // save then runs 300 ms later on the view's handler. If doodleTouchHandler is
                // null, this branch does nothing.
                if (doodleTouchHandler != null) {
                    doodleTouchHandler.setStyle(null);
                    doodleView.setEditMode(false);
                    doodleView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveDoodleThenSubmit();
                        }
                    }, 300);
                }
            }
        } else if (id == R.id.btn_ok) {
            // Only clears the footer text. The OK button's listener is replaced in showTextInput
            // whenever text input is opened.
            footerEditText.setText("");
            footerPanel.isPanelShown();
        } else if (id == R.id.left_switch_arrow) {
            switchPage(true);
        } else if (id == R.id.right_switch_arrow) {
            switchPage(false);
        }
    }

    /**
     * 把内容内核中所有内容进行保存, 并提交作业批改
     */
    private void saveDoodleThenSubmit() {
        // A busy core or a skipped write submits without the new edits.
        if (doodleCore != null && !doodleCore.isBusy()) {
            doodleCore.save(new SaveCallback() {
                @Override
                public void onSaved(String path) {
                    submitHomework();
                }

                @Override
                public void onSkipped() {
                    submitHomework();
                }
            }, false);
        } else if (doodleCore != null) {
            submitHomework();
        }
    }

    /**
     * 弹出恢复原图的确认框
     */
    private void showRestoreDialog() {
        if (restoreDialog == null) {
            restoreDialog = UIAction.createCustomDialog(getActivity());
            restoreDialog.setMessageResId(R.string.home_work_restore_tips);
            restoreDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), null);
            restoreDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Guards the index before imageList is read. A click on an out-of-range page
                    // does nothing.
                    if (currentIndex < 0 || currentIndex >= imageList.size()) {
                        return;
                    }
                    ViewImage image = imageList.get(currentIndex);
                    // 原始图片地址
                    String sourceUri = image.getSourceImgUri();
                    // 当前图片地址
                    String url = image.getRemoteUri();
                    // 当前图片是否已不同于原图
                    boolean changed = !StringUtils.isEqual(sourceUri, url);

                    pendingMessage = null;
                    sendStatus = 0;

                    // 如果图片有改变才执行一些和保存有关的操作
                    if (changed) {
                        // The page is pointed back at its original URI and size, so the next
                        // submit and the next load both use the original image.
                        image.setRemoteUri(sourceUri);
                        image.setSize(image.getSourceImgSize());

                        String oldLocalUri = image.getLocalUri();
                        if (!StringUtils.isEmpty(oldLocalUri)) {
                            // 清除原本的本地路径, 防止恢复原图后本地路径对应的编辑数据依然显示
                            image.setLocalUri(null);

                            // 删除原本的本地路径对应的图片, 免得不必要的文件仍然保存在本地
                            IoUtils.deleteFile(oldLocalUri);
                        }

                        // 清除原本的涂鸦内容
                        image.setDoodleItems(null);
                        // Sends a one-image restore message for this page. Then it reloads the
                        // page, which now fetches the source image and rebuilds the doodle view
                        // with no saved items.
                        submitCorrectedImage(image);
                        loadCurrentImage();
                    }

                }
            });
        }

        if (!restoreDialog.isShowing()) {
            restoreDialog.show();
        }
    }

    /**
     * 加载当前图片
     */
    private void loadCurrentImage() {
        if(imageLoading) {
            return;
        }

        setCurrentPage(currentIndex);

        imageLoading = true;

        ViewImage image = null;
        // An index past the end leaves image null. The flag is then reset so that later loads are
        // not blocked.
        if(currentIndex < imageList.size()) {
            image = imageList.get(currentIndex);
        }
        if (image == null) {
            imageLoading = false;
            return;
        }

        // The restore tool is enabled only for a page whose current image is not its original.
        if (!StringUtils.isEqual(image.getSourceImgUri(), image.getRemoteUri())) {
            doodlePannel.setRestoreOriginalEnable(true);
        } else {
            doodlePannel.setRestoreOriginalEnable(false);
        }

        ViewUtil.setVisible(progressBar);

        String url = image.getRemoteUri();

        // Drawing tools check this flag, so they stay inert until the new bitmap has been laid
        // out.
        imageLoaded = false;

        // 移除自身所有旧涂鸦视图
        doodleContainer.removeAllViews();

        // 获取屏幕宽高
        int[] widthHeight = UiUtils.getScreenSize(getActivity());

        if (containerHeight <= 0) {
            containerHeight = widthHeight[1];
        }

        // The request passes 1280 and 720 as its size arguments. The listener returns true on
        // success, so in Glide the empty SimpleTarget never receives the bitmap. Failures return
        // false and let Glide continue its normal failure handling.
        ImageLoader.loadBitmap(getContext(), url, 1280, 720, new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Bitmap> target, boolean isFirstResource) {
                imageLoading = false;
                imageLoaded = false;
                ViewUtil.setGone(progressBar);
                ToastUtil.showShort(getActivity(), getString(R.string.view_file_load_failed));
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model,
                                           Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // If the list was emptied or the page changed while the request was running, the
                // callback still returns true but builds nothing.
                if (Utility.isCollectionEmpty(imageList)) {
                    return true;
                }
                ViewImage item = imageList.get(currentIndex);
                if (item == null) {
                    return true;
                }
                // Compares the loaded model with the current page's resolved URL. When they
                // differ, the result is ignored, and imageLoading and the progress bar are left as
                // they are.
                if (StringUtils.isSameUrl(ImageLoader.resolveUrl(item.getRemoteUri(), 0), (String) model)) {
                    loadDoodleView(resource);
                    imageLoading = false;
                    imageLoaded = true;
                    ViewUtil.setGone(progressBar);
                }
                return true;
            }
        }, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            }
        });
    }

    /**
     * Bundle.getInt returns 0 when "curr_index" is absent, so the first page is the default. The
     * activity is finished only when arguments exist but no homework could be parsed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String json = arguments.getString("json");
            if (StringUtils.isNotEmpty(json)) {
                homeWork = GroupMessage.fromJson(json);
            }
            currentIndex = arguments.getInt("curr_index");
            if (homeWork == null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Setting doodleCore and doodleView to null makes every later callback that checks doodleCore
     * do nothing. After releasing them, the cache is cleared in the background.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (submitTask != null) {
            submitTask.release();
        }

        if(doodleCore != null) {
            doodleCore.release();
            doodleCore = null;
            doodleView = null;
        }
        clearCacheInBackground();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

    }

    /**
     * The screen centre is stored in the doodle params and later used to place new text and
     * stamps. The image list is built here, after onViewCreated has bound the views it uses.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int[] widthHeight = UiUtils.getScreenSize(getActivity());
        doodlePannel.getDoodleParams().centerX = widthHeight[0] / 2f;
        doodlePannel.getDoodleParams().centerY = widthHeight[1] / 2f;
        if (homeWork == null) {
            return;
        }
        buildImageList();
        loadCurrentImage();
    }

    /**
     * Does nothing until a bitmap has been loaded into the doodle view.
     */
    @Override
    public void enableEditMode() {
        if (doodleView != null && imageLoaded) {
            doodleView.setEditMode(true);
        }
    }

    /**
     * Consumes the back press only to close an open emoticon footer. Otherwise the host handles
     * it.
     */
    @Override
    public boolean onBackPressed() {
        if (emoticonFooter.isShowing()) {
            emoticonFooter.hide();
            return true;
        }
        return false;
    }

    /**
     * Views that are already visible are skipped, so repeated posts do not restart the fade. Any
     * running animation is cleared first. Visibility changes at once, while the alpha animation
     * plays over it.
     */
    private void fadeInView(View v) {
            if (v.getVisibility() == View.VISIBLE) {
                return;
            }
            v.clearAnimation();
            v.startAnimation(fadeInAnimation);
            v.setVisibility(View.VISIBLE);
    }

    /**
     * The mirror of fadeInView. It acts only on views that are visible now and sets them to GONE
     * while the fade-out plays.
     */
    private void fadeOutView(View v) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            v.clearAnimation();
            v.startAnimation(fadeOutAnimation);
            v.setVisibility(View.GONE);
    }

    /**
     * Binds the title bar, the arrows, the doodle panel, the fade runnables and the text footer.
     * The arrows stay hidden here and are shown later by buildImageList.
     */
    private void initViews(View view) {

        UIAction.setRightTitleImageButton(view, R.drawable.home_work_ok, this);
        UIAction.setLeftTitleImageButton(view, R.drawable.home_work_back, this);

        TextView textView = view.findViewById(R.id.title_text);

        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.white));
        }

        textView = view.findViewById(R.id.sub_title_text);

        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.second_text_color));
        }

        titleBar = view.findViewById(R.id.title_bar);

        if (titleBar != null) {
            titleBar.setBackgroundColor(Color.parseColor("#73000000"));
        }

        keyboardLayout = view.findViewById(R.id.window);

        // The listener removes itself on its first call, so containerHeight is measured once from
        // the first full layout.
        keyboardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                keyboardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                containerHeight = keyboardLayout.getMeasuredHeight();
            }
        });

        keyboardLayout.setCallback(this);

        progressBar = view.findViewById(R.id.progress);

        switchCorrectView = view.findViewById(R.id.switch_correct);

        leftArrowButton = view.findViewById(R.id.left_switch_arrow);
        leftArrowButton.setOnClickListener(this);
        rightArrowButton = view.findViewById(R.id.right_switch_arrow);
        rightArrowButton.setOnClickListener(this);

        doodleContainer = view.findViewById(R.id.doodle_container);

        doodlePannel = view.findViewById(R.id.doodle_pannel);
        doodlePannel.setOnDoodleActionListener(this);

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(150);
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(150);

        hideToolsRunnable = new Runnable() {
            @Override
            public void run() {
                fadeOutView(doodlePannel);
                fadeOutView(titleBar);
                fadeOutView(switchCorrectView);
            }
        };
        showToolsRunnable = new Runnable() {
            @Override
            public void run() {
                fadeInView(doodlePannel);
                fadeInView(titleBar);
                fadeInView(switchCorrectView);
            }
        };

        footerStub = view.findViewById(R.id.txt_footer_panel_stub);
        // The view with this id must implement InputPanelController, or this cast throws
        // ClassCastException.
        footerPanel = (InputPanelController) footerStub;
        footerPanel.init();
        footerPanel.setDetectKeyboardRelativeLayout(keyboardLayout);
        footerEditText = footerPanel.getEditText();

        footerEditText.addWatcher();
        if (footerEditText != null) {
            footerEditText.setHint(R.string.reply_footer_panel_hint_text);
        }

        footerPanel.hideEmojiPanel();
        footerPanel.getOkBtn().setText(R.string.finish);
        footerPanel.resetInput();

        emoticonFooter = view.findViewById(R.id.doodle_pannel_emoticon);
        emoticonFooter.setOnSelectDoodleEmoticonListener(this);
    }

    /**
     * Moves one page back when previous is true, and forward otherwise. For example, from index 1
     * out of three, forward goes to 2, while forward from index 2 is ignored. Moves are also
     * refused while an image is loading or the core is busy.
     */
    private void switchPage(boolean previous) {
        int newIndex = previous ? currentIndex - 1 : currentIndex + 1;
        if (newIndex >=imageList.size() || newIndex < 0 || imageLoading) {
            return;
        }

        // 如果画板内核为null, 则直接刷新当前图片
        if (doodleCore == null) {
            currentIndex = newIndex;
            loadCurrentImage();
            return;
        }

        // 画板繁忙时不切换图片
        if (doodleCore.isBusy()) {
            return;
        }

        // 获取当前画板上需要保存的内容项
        List<DoodleItem> list = null;
        if (doodleCore != null) {
            list =  doodleCore.getAllItem();
        }
        // Non-empty item lists are stored on the page being left, and loadDoodleView re-attaches
        // them when the user comes back. An empty list does not overwrite items stored earlier.
        if (Utility.isCollectionNotEmpty(list)) {
            // 把内容项存起来, 方便图片内容切换后再次显示
            imageList.get(currentIndex).setDoodleItems(list);
        }
        // currentIndex moves before the save starts. The save callback writes to the ViewImage
        // captured when this doodle view was built, so the file is still recorded on the page that
        // was left.
        currentIndex = newIndex;
        // 没有内容, 直接刷新图片
        if (Utility.isCollectionEmpty(list)) {
            loadCurrentImage();
            return;
        }
        // 保存内容
        doodleCore.save(new SaveCallback() {
            @Override
            public void onSaved(String path) {
                loadCurrentImage();
            }

            @Override
            public void onSkipped() {
                loadCurrentImage();
            }
        }, true);
    }

    /**
     * The colour goes into the params even before a bitmap has loaded, so onReady can pick it up.
     * It is applied to the core only once an image has loaded.
     */
    @Override
    public void onColorChanged(int color) {
        doodlePannel.getDoodleParams().colorValue = color;
        if (doodleCore != null && imageLoaded) {
            penColor = new DoodleColor(color);
            doodleCore.setColor(penColor);
        }
    }

    /**
     * Tool "1" selects the brush, "2" the text tool, "3" rotates, "4" selects the stamp pen, "5"
     * undoes and "6" asks to restore the original. Every tool except "3" and "6" clears the
     * selection and re-applies penColor and penSize. Every tool except "4" hides the emoticon
     * footer.
     */
    @Override
    public void onToolChanged(DoodleParams params, String tool) {
           if (doodleCore != null && imageLoaded) {
                if (!"4".equals(tool)) {
                    emoticonFooter.hide();
                }
                if (!"3".equals(tool) && !"6".equals(tool)) {
                    doodleTouchHandler.setStyle(null);
                    doodleView.setEditMode(false);
                    doodleCore.setColor(penColor);
                    doodleCore.setSize(penSize);
                }
                if ("1".equals(tool)) {
                    doodleCore.setPen(DoodlePen.BRUSH);
                } else if ("2".equals(tool)) {
                    doodleCore.setPen(DoodlePen.TEXT);
                    showTextInput(null, doodlePannel.getDoodleParams().centerX,
                            doodlePannel.getDoodleParams().centerY);

                } else if ("3".equals(tool)) {
                    // Each tap rotates from the current angle to 90 degrees more, for example 90
                    // to 180. A tap while the animation is still running is ignored.
                    if (rotateAnimator == null) {
                        rotateAnimator = new ValueAnimator();
                        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (Integer) animation.getAnimatedValue();
                                doodleCore.setDoodleRotation(value);
                            }
                        });
                        rotateAnimator.setDuration(250);
                    }
                    if (rotateAnimator.isRunning()) {
                        return;
                    }
                    rotateAnimator.setIntValues(doodleCore.getDoodleRotation(),
                            doodleCore.getDoodleRotation() + 90);
                    rotateAnimator.start();

                } else if ("4".equals(tool)) {
                    doodleCore.setPen(DoodlePen.BITMAP);
                    ViewUtil.showIfHidden(emoticonFooter);
                } else if ("5".equals(tool)) {
                    doodleCore.undo();
                } else if ("6".equals(tool)) {
                    showRestoreDialog();
                }
            }
        }

    /**
     * The pen size is sizeUnits times the core's unit size. For example, 2 units with a unit size
     * of 3 gives 6. If the product is not positive, the raw units are used. If the units are not
     * positive either, the core keeps its current size.
     */
    @Override
    public void onSizeChanged(float sizeUnits) {
        doodlePannel.getDoodleParams().sizeUnits = sizeUnits;
        if (doodleCore != null && imageLoaded) {
            float size = 0;
            if (sizeUnits > 0) {
                size = sizeUnits * doodleCore.getUnitSize();
            }
            if (size <= 0f) {
                if (sizeUnits > 0f) {
                    size = sizeUnits;
                } else {
                    size = doodleCore.getSize();
                }
            }
            penSize = size;
            doodleCore.setSize(penSize);
        }
    }

    /**
     * Decodes the stamp and places it at the stored screen centre, converted to doodle
     * coordinates. Its size is penSize times 25, so a pen size of 4 gives 100. The stamp is
     * selected and then committed.
     */
    @Override
    public void onStampSelected(int resId) {
        if (doodleCore != null && imageLoaded) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            float x = doodlePannel.getDoodleParams().centerX;
            float y = doodlePannel.getDoodleParams().centerY;
            DoodleStamp stamp = new DoodleStamp(doodleCore, bitmap, penSize * 25,
                    doodleView.toDoodleX(x), doodleView.toDoodleY(y));
            doodleCore.addItem(stamp);
            if (doodleTouchHandler != null) {
                doodleTouchHandler.select(stamp);
            }
            doodleCore.commit();
        }
    }

    /**
     * Only request 1027 is handled here, and every other id goes to the base class. Nothing runs
     * once the fragment is detached.
     */
    @Override
    protected void handleResponse(Response r) {

        if (!isAdded()) {
            return;
        }

        Request request = r.getRequestInfo();
        int requestId = request.getRequestId();

        switch (requestId) {
            case 1027: {
                MessageListResp response = (MessageListResp) r.getData();
                if (response != null && response.getCode() == 1) {
                    MessageManager.EncourageParams data = (MessageManager.EncourageParams) request.getData();
                    if (data != null) {
                        Message msg = data.getMessage();
                        if (msg != null) {
                            // A restore message (see submitCorrectedImage) only disables the
                            // restore tool and hides the loading state. The page stays open.
                            if (NullDefaults.booleanOrFalse(msg.getIsRestore())) {
                                doodlePannel.setRestoreOriginalEnable(false);
                                dismissLoading();
                                return;
                            }
                        }
                    }
                    clearCacheInBackground();
                    Utility.sendSearchChangeBroadcast(getAppContext());

                    dismissLoading();
                    String lastScoreType = AppPreferences.getHomeWorkLastScoreType(getActivity());
                    ArrayList<CategoryResp.Category> categories = null;
                    // When the last score type is "1", the categories must come from the cache. If
                    // the cache has no successful response, the method returns with the page still
                    // open.
                    if ("1".equals(lastScoreType)) {
                        String cacheKey = CategoryRequest.buildCacheKey(getCurrentUserId(), null, null, "34", null, null, null, null);
                        CategoryResp cacheResp = Utility.getContentFromCache(getActivity(),
                                getCurrentUserId(), cacheKey, CategoryResp.class);
                        if (cacheResp != null && cacheResp.getCode() == 1) {
                            categories = cacheResp.getCategorys();
                        } else {
                            return;
                        }
                    }

                    // The score screen is opened only when the homework has a parent message and
                    // neither the status nor extension-type check is met. Either way, this page
                    // then finishes with an empty result.
                    GroupMessage parentMessage = homeWork.getCustomParentMessage();
                    if (parentMessage != null) {
                        String localExtensionType = homeWork.getExtensionType();
                        if ("5".equals(homeWork.getStatus()) || HomeworkActionHelper.hasText(localExtensionType)) {
                        } else {
                            Intent intent = HomeworkScoreFragment.createIntent(getActivity(),
                                    lastScoreType, categories, homeWork);
                            NormalActivity.putGroupExtras(intent, parentMessage.getGroupId(),
                                    parentMessage.getGroupNumber(), parentMessage.getGroupName(),
                                    null);
                            intent.putExtra("is_query_next_homework", true);
                            startActivity(intent);
                        }
                    }
                    finishWithResult(new Intent());
                } else {
                    dismissLoading();
                    showResponseError(r);

                }
                break;
            }
            default:
                super.handleResponse(r);
                break;
        }
    }

    /** 绘制批改界面 */
    private synchronized void loadDoodleView(final Bitmap bitmap) {

        final ViewImage image = imageList.get(currentIndex);
        doodleContainer.removeAllViews();
        doodlePannel.selectTool("1");
        // 创建一个画板View
        doodleCore = doodleView = new CorrectingDoodleView(getActivity(), bitmap, true, new DoodleListener() {
                    @Override
                    public void onSave(DoodleCore doodle, Bitmap bitmap, SaveCallback callback) {
                        // The saved file is named from the remote URI. The previous local file is
                        // deleted first. An empty result from saveBitmap clears localUri and calls
                        // onSkipped instead of onSaved.
                        String filename = image.getRemoteUri();
                        IoUtils.deleteFile(image.getLocalUri());// 删除文件
                        filename = IoUtils.saveBitmap(bitmap, filename);
                        if (doodleCore != null) {
                            doodleCore.clearSelection();
                        }
                        if (StringUtils.isEmpty(filename)) {
                            image.setLocalUri(null);
                        } else {
                            image.setLocalUri(filename);
                        }
                        if (callback == null) {
                            return;
                        }
                        if (StringUtils.isNotEmpty(filename)) {
                            callback.onSaved(filename);
                        } else {
                            callback.onSkipped();
                        }
                    }

                    @Override
                    public void onReady(DoodleCore doodle) {
                        // Uses the same size rule as onSizeChanged, except that a non-positive
                        // product falls back to params.baseSize before the core's own size. The
                        // pen, shape, colour, zoom and touch mode from the panel's params are then
                        // applied to the new core.
                        DoodleParams params = doodlePannel.getDoodleParams();
                        float size = 0;
                        if (params.sizeUnits > 0) {
                            size = params.sizeUnits * doodleCore.getUnitSize();
                        }
                        if (size <= 0f) {
                            if (params.baseSize > 0f) {
                                size = params.baseSize;
                            } else {
                                size = doodleCore.getSize();
                            }
                        }
                        penSize = size;
                        if (doodleCore != null) {
                            doodleCore.setSize(penSize);
                            doodleCore.setPen(DoodlePen.BRUSH);
                            doodleCore.setShape(DoodleShape.HAND_WRITE);
                            penColor = new DoodleColor(params.colorValue);
                            doodleCore.setColor(penColor);
                            doodleCore.setZoomerScale(params.zoomerScale);
                            doodleTouchHandler.setMode(params.touchMode);
                        }
                    }
                },
                null);

        doodleTouchHandler = new DoodleTouchHandler(doodleView, new DoodleTouchHandler.TouchListener() {
            // 画笔
            PenItem pen = null;
            // 画笔颜色
            ColorItem color = null;
            // These remember the pen, colour and size in use before the first item edit, and each
            // is captured only once.
            Float savedSize = null;

            @Override
            public void onStyleChange(DoodleCore doodle, DoodleStyle style, boolean editing) {
                if (doodleCore == null) {
                    return;
                }
                // While an item is being edited, the core takes that item's style, so changes
                // apply to the item. When editing ends with nothing selected, the saved pen and
                // the panel's penColor and penSize come back.
                if (editing) {
                    if (pen == null) {
                        pen = doodleCore.getPen();
                    }
                    if (color == null) {
                        color = doodleCore.getColor();
                    }
                    if (savedSize == null) {
                        savedSize = doodleCore.getSize();
                    }
                    doodleView.setEditMode(true);
                    doodleCore.setPen(style.getPen());
                    doodleCore.setColor(style.getColor());
                    doodleCore.setSize(style.getSize());

                } else {
                    if (doodleTouchHandler.getSelected() == null) { // 没有元素被选中
                        if (pen != null) {
                            doodleCore.setPen(pen);
                        }
                        doodleCore.setColor(penColor);
                        doodleCore.setSize(penSize);
                    }
                }
            }

            @Override
            public void onMove(DoodleCore doodle, float dx, float dy) {
            }
        });

        DoodleTouchDetector detector = new DoodleTouchDetector(getAppContext(), doodleTouchHandler);
        doodleView.setDefaultTouchDetector(detector);
        // 关闭画笔外标记, 防止画笔滑到屏幕外还在作画
        doodleCore.setIsDrawableOutside(false);
        // Passing -1 as the width makes the view fill the container's width, and its height is
        // containerHeight.
        doodleContainer.addView(doodleView, -1, containerHeight);

        doodleCore.setDoodleMinScale(doodlePannel.getDoodleParams().minScale);
        doodleCore.setDoodleMaxScale(doodlePannel.getDoodleParams().maxScale);

        // Returns false, so the doodle view still receives every event. The listener only drives
        // the toolbar fades, and it swallows touches only while the text footer is open.
        doodleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ViewUtil.isVisible(footerStub)) {
                    return true;
                }
                // 如果没有切换延时, 或者 底部的表情框显示, 则直接返回
                if (longPressDelay <= 0 || emoticonFooter.isShowing()) {
                    // With no delay set, or with the emoticon footer open, taps do not toggle the
                    // toolbars.
                    return false;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        touchDownTime = System.currentTimeMillis();
                        doodlePannel.removeCallbacks(hideToolsRunnable);
                        doodlePannel.removeCallbacks(showToolsRunnable);
                        if (!toolsVisible) {
                            doodlePannel.postDelayed(hideToolsRunnable, longPressDelay);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 获取当前点击点
                        float x = event.getX();
                        float y = event.getY();
                        // 如果点击后抬起时的偏差没有超出点击阀值则算作点击, 否则相当于滑动, 点击失效
                        if (Math.abs(touchDownX - x) < 2.5 && Math.abs(touchDownY - y) < 2.5
                                && Math.abs(System.currentTimeMillis() - touchDownTime) < 200) {
                            toolsVisible = !toolsVisible;
                        }
                        doodlePannel.removeCallbacks(hideToolsRunnable);
                        doodlePannel.removeCallbacks(showToolsRunnable);
                        if (toolsVisible) {
                            doodlePannel.postDelayed(hideToolsRunnable, longPressDelay);
                        } else {
                            doodlePannel.postDelayed(showToolsRunnable, longPressDelay);
                        }
                        break;
                }
                return false;
            }
        });

        // 处理保存在内核中的内容项
        List<DoodleItem> list = image.getDoodleItems();
        if (Utility.isCollectionNotEmpty(list)) {
            for (DoodleItem item : list) {
                item.attachTo(doodleCore);
            }
            doodleCore.restoreItems(list);
        }

    }

    /** 上传作业批改 */
    private void submitHomework() {
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        if (pendingMessage == null || sendStatus == 0) {
            Message msg = new Message();
            msg.setId(Long.parseLong(homeWork.getMsgId()));
            msg.setRefId(MessageManager.getMessage());
            msg.setGroupId(homeWork.getGroupNumber());
            msg.setType("1067");
            List<Media> medias = new ArrayList<Media>();
            for (ViewImage item : imageList) {
                Media media = new Media();
                long size;
                String filename;
                String path = item.getLocalUri();
                // An edited page uploads its local file. If the local path is set but the file is
                // gone, the page is left out of the message. Pages without edits send their remote
                // URI and stored size.
                if (!StringUtils.isEmpty(path)) {
                    File f = new File(path);
                    if (!f.exists()) {
                        continue;
                    }
                    filename = f.getName();
                    size = f.length();
                    media.setFileId(path);
                } else {
                    size = item.getSize();
                    filename = item.getFileName();
                    media.setFileId(item.getRemoteUri());
                }
                media.setId(item.getAttachmentId());
                media.setFileName(filename);
                media.setType("photo");
                media.setSize(String.valueOf(size));
                media.setLocalFlag("1");
                medias.add(media);
            }
            msg.setMedias(medias);
            pendingMessage = msg;
        }
        // The new uploader replaces any earlier one. This fragment is its UploadCallback.
        submitTask = new MediaUploader(getActivity(), pendingMessage, sendStatus, this);

    }

    /**
     * 上传媒体文件完成时回调
     */
    @Override
    public void onAllUploaded(Message message, int status) {
        // Keeps the uploaded message and status, then sends the message update. The response
        // arrives in handleResponse.
        pendingMessage = message;
        sendStatus = status;
        handleUiMessage(pendingMessage);
    }

    /**
     * 上传媒体文件过程中回调
     */
    @Override
    public void onProgress(int progress) {
    }

    /**
     * 上传失败时回调
     */
    @Override
    public void onUploadFailed(Message message, int status) {
        // Keeps the message and status so the next submit passes them back to the uploader instead
        // of rebuilding the message.
        pendingMessage = message;
        sendStatus = status;
        showToastText(R.string.action_failed);
        dismissLoading();
    }

    /**
     * 更新批改完成的作业
     * @param message 更新了图片以及批改后图片的作业
     */
    private void handleUiMessage(Message message) {
        // Sends the update through MessageManager with a weak-reference listener, and the response
        // is routed back to handleResponse.
        MessageManager messageManager = MessageManager.getInstance(this.getAppContext());
        messageManager.updateGroupMessageWithUri(message, getCurrentUserId(),
                3, new WeakRefResponseListener(this), ContentUris2.ApprovalUri.CONTENT_URI);
    }

    /**
     * 显示输入文字的对话框
     * @param text      要编辑的文本项, 为null时新建
     * @param x         OK后结果在画板中的x坐标
     * @param y         OK后结果在画板中的y坐标
     */
    private void showTextInput(final DoodleText text, final float x, final float y) {
        // Opens the footer for new text when text is null, or for editing an existing DoodleText.
        // The OK listener is replaced on every call, so only the latest target is used.
        if (!isAdded()) {
            return;
        }
        if (text != null) {
            footerEditText.setText(StringUtils.nullToEmpty(text.getText()));
        }
        footerPanel.hideKeyboard();
        footerPanel.setVisibility(View.VISIBLE);
        footerPanel.getOkBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = footerEditText.getText().toString();
                if (StringUtils.isEmpty(content)) {
                    return;
                }
                // New text is sized at penSize times 18, so a pen size of 4 gives 72. It takes a
                // copy of the core's colour and is placed at the given screen point converted to
                // doodle coordinates. Empty input and clicks before the image has loaded change
                // nothing.
                if (doodleCore != null && imageLoaded) {
                    if (text == null) {
                        DoodleText doodleText = new DoodleText(doodleCore, content, penSize * 18,
                                doodleCore.getColor().copy(), doodleView.toDoodleX(x), doodleView.toDoodleY(y));
                        doodleCore.addItem(doodleText);
                        doodleTouchHandler.select(doodleText);
                    } else {
                        text.setText(content);
                    }
                    doodleCore.commit();
                    footerEditText.setText("");
                    footerPanel.setVisibility(View.GONE);
                    footerPanel.isPanelShown();
                }
            }
        });

    }

    @Override
    public void setSelectedAt(final int last) {
        ViewUtil.setGone(doodlePannel);
        if (footerPanel != null) {
            footerPanel.setVisibility(View.VISIBLE);
            footerPanel.setSelectedAt(last);
        }
    }

    @Override
    public boolean onPanelSwitch(int panel) {
        if (footerPanel != null) {
            footerPanel.setVisibility(View.GONE);
        }
        if (doodleView != null && imageLoaded) {
            doodleView.setEditMode(true);
        }
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // 把布局变化转给底部输入面板
        if (footerPanel != null) {
            footerPanel.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * 提交恢复为原图的图片
     *
     * @param image 要恢复的图片
     */
    private void submitCorrectedImage(ViewImage image) {
        showLoadingRes(R.string.submitting_data, false);
        List<Media> medias = new ArrayList<Media>();
        Message message = new Message();
        message.setId(Long.parseLong(homeWork.getMsgId()));
        message.setRefId(MessageManager.getMessage());
        message.setGroupId(homeWork.getGroupNumber());
        message.setType("1067");
        Media media = new Media();
        media.setId(image.getAttachmentId());
        media.setFileId(image.getRemoteUri());
        media.setFileName(image.getFileName());
        media.setType("photo");
        media.setSize(String.valueOf(image.getSize()));
        media.setLocalFlag("1");
        medias.add(media);
        message.setMedias(medias);
        message.setIsRestore(true);// 恢复原图标记
        handleUiMessage(message);
    }

    /**
     * undo resets the touch handler's style before undoing, and clear resets it after clearing.
     * The other overrides only delegate to the parent.
     */
    private class CorrectingDoodleView extends DoodleView {

        public CorrectingDoodleView(Context context, Bitmap bitmap, boolean isPixel,
                                    DoodleListener listener, DoodleExtras bundle) {
            super(context, bitmap, isPixel, listener, bundle);
        }

        @Override
        public boolean undo() {
            if (doodleTouchHandler != null) {
                doodleTouchHandler.setStyle(null);
            }
            return super.undo();
        }

        @Override
        public void clear() {
            super.clear();
            if (doodleTouchHandler != null) {
                doodleTouchHandler.setStyle(null);
            }
        }

        @Override
        public void setColor(ColorItem color) {
            super.setColor(color);
        }

        @Override
        public void setPen(PenItem pen) {
            super.setPen(pen);
        }

        @Override
        public void setShape(ShapeItem shape) {
            super.setShape(shape);
        }

        @Override
        public void setSize(float size) {
            super.setSize(size);
        }
    }
}
