/*
 * Shows one student's photo answers to a homework question so a teacher can mark up each photo,
 * restore the original, and submit the result, optionally moving on to the next question. onCreate
 * reads the question list, student and ids from the arguments and picks the current question.
 * loadImages turns that question's photo media into ViewImage pages in a ViewPager. Edits from the
 * image-correct screen and restores change each page's local or remote URI. submitCorrections
 * builds a Message, MediaUploader uploads it, and sendMessage wraps the result into a
 * PraxisRequest. handleResponse then either stays, loads the next question through resetState and
 * loadImages, or finishes.
 */
package app.homework;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ui.homework.ImagePagerAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisRequest;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 照片批改
 */
@FragmentName("HomeWorkPraxisImgCorrectFragment")
public class PraxisImgCorrectFragment extends BaseFragment2 implements View.OnClickListener,
        ViewPager.OnPageChangeListener, OptionsDialog.OnItemSelectedListener,
        MediaUploader.UploadCallback, BackPressListener, DialogInterface.OnClickListener {

    private Button mRestoreBtn;

    private ImageButton mCorrectingBtn;

    private TextView mContentView;

    private ViewPager mViewPager;

    private ImagePagerAdapter mImagePagerAdapter;

    private ArrayList<ViewImage> mImages;

    private Message mMessage;

    /**
     * 0 means the next submit must build a fresh Message; a non-zero value is the type
     * MediaUploader reported back, and together with mMessage it makes the next submit reuse that
     * message.
     */
    private int mSubmitType = 0;

    private String mUserName;

    private String mUserId;

    /**
     * Page shown in the pager; starts from the "curr_index" argument and is reset to 0 when it is
     * past the last image or a new question loads.
     */
    private int mCurrentIndex;

    /**
     * Set once any submit succeeds, so that leaving with nothing corrected still returns a result
     * to the caller.
     */
    private boolean mSubmitted;

    private MediaUploader mCorrectionSubmitter;

    private AlertDialogExt mRestoreDialog;

    private AlertDialogExt mExitDialog;

    private List<Question> mPraxisList;

    private Question mCurrentPraxis;

    private Long mQuestionId;

    /**
     * Turned on in onCreate whenever arguments exist; when false, initViews hides every edit
     * control and showPage stops before touching the restore button.
     */
    private boolean mEditable;

    private Long mPraxisId;

    /**
     * Chosen by the menu item: true makes a successful upload load the following question instead
     * of closing.
     */
    private boolean mSubmitNext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments need a JSON list of questions plus the question_id of one of them;
        // otherwise the hosting activity is finished.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String json = bundle.getString("json");
            if (StringUtils.isNotEmpty(json)) {
                try {
                    // A parse failure is only logged and leaves mPraxisList null, which the empty
                    // check below then treats as no questions.
                    mPraxisList = JsonUtils.getGson().fromJson(json, new TypeToken<List<Question>>() {}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mCurrentIndex = bundle.getInt("curr_index");
            mUserName = bundle.getString("userName");
            mUserId = bundle.getString("userId");
            mPraxisId = bundle.getLong("praxis_id");
            mQuestionId = bundle.getLong("question_id");
            mEditable = true;
            if (Utility.isCollectionEmpty(mPraxisList)) {
                getActivity().finish();
            } else {
                // The current question is looked up by id in the parsed list rather than passed
                // whole, so the list stays available for moving to the next question.
                mCurrentPraxis = findPraxisById(mQuestionId);
                if (mCurrentPraxis == null) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Linear search by id using equals, so Long values compare by value; items without an id are
     * skipped and null is returned when none matches.
     */
    private Question findPraxisById(Long id) {
        for (Question item : mPraxisList) {
            // 根据id找到对应的item对象
            if (item.getId() == null) {
                continue;
            }
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Images load only here, after initViews has created mViewPager and mContentView, which
        // loadImages writes to.
        loadImages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, since the pager and
        // adapter may no longer be usable.
        if (!isAdded()) {
            return;
        }

        if (Activity.RESULT_OK != resultCode || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 100 is the one the correcting button starts the image-correct screen
            // with; its "path" extra is the edited image file.
            case 100: {
                String path = data.getStringExtra("path");
                if (!StringUtils.isEmpty(path)) {
                    int index = mViewPager.getCurrentItem();
                    ViewImage viewImage = mImagePagerAdapter.getImage(index);
                    File file = new File(path);
                    if (file.exists()) {
                        // The page size becomes the edited file's length, so a later submit
                        // reports the local file's size; the size is left unchanged if the file is
                        // missing.
                        viewImage.setSize(file.length());
                    }
                    viewImage.setLocalUri(path);
                    mImagePagerAdapter.setImagePath(path, index);

                    // showPage refreshes the restore button, which becomes visible now that the
                    // page has a local URI.
                    showPage(index);
                    // Any edit invalidates a message kept from an earlier failed upload, so the
                    // next submit rebuilds it with the new file.
                    mMessage = null;
                    mSubmitType = 0;
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only the first option's media are read, and only entries of type "photo" become pages; if
     * the question, options or photos are missing the method returns with the pager left empty.
     */
    private void loadImages() {

        Question singlePraxis = mCurrentPraxis;
        if (singlePraxis == null) {
            return;
        }

        List<QuestionOption> options = singlePraxis.getOptions();
        if (Utility.isCollectionEmpty(options)) {
            return;
        }

        mImages = new ArrayList<ViewImage>();
        QuestionOption option = options.get(0);
        List<Media> medias = option.getMedias();
        List<Media> photos = null;
        if (Utility.isCollectionNotEmpty(medias)) {
            photos = new ArrayList<Media>();
            for (Media item : medias) {
                if ("photo".equals(item.getType())) {
                    photos.add(item);
                }
            }
        }
        if (Utility.isCollectionEmpty(photos)) {
            return;
        }

        for (Media photo : photos) {
            ViewImage viewImage = new ViewImage();
            // Photos without an id are skipped, because the id is sent back as the attachment id
            // that tells the server which photo is replaced.
            if (photo.getId() == null) {
                continue;
            }
            String attachmentId = String.valueOf(photo.getId());
            if (StringUtils.isEmpty(attachmentId)) {
                continue;
            }
            viewImage.setAttachmentId(Long.valueOf(attachmentId));
            viewImage.setRemoteUri(photo.getFileId());
            // The extension type holds the original, uncorrected image as Media JSON; its file id
            // and size are kept so the restore action can switch back to it.
            Media sourceImgMedia = Media.fromJson(photo.getExtensionType());
            if (sourceImgMedia != null) {
                viewImage.setSourceImgUri(sourceImgMedia.getFileId());

                String sizeStr = sourceImgMedia.getSize();
                if (StringUtils.isNotEmpty(sizeStr)) {
                    // Size strings are parsed with Long.valueOf, so they must be plain decimal
                    // numbers such as "20480".
                    viewImage.setSourceImgSize(Long.valueOf(sizeStr));
                }
            }
            String sizeStr = photo.getSize();
            if (StringUtils.isNotEmpty(sizeStr)) {
                viewImage.setSize(Long.valueOf(sizeStr));
                // Size is also kept as the remote size so a restore can undo a local edit's size
                // change.
                viewImage.setRemoteSize(Long.valueOf(sizeStr));
            }

            viewImage.setFileName(photo.getFileName());
            mImages.add(viewImage);
        }
        if (Utility.isCollectionEmpty(mImages)) {
            // A question that yields no usable photo closes the screen rather than showing an
            // empty pager.
            getActivity().finish();
            return;
        }

        mImagePagerAdapter = new ImagePagerAdapter(getActivity());
        mViewPager.setAdapter(mImagePagerAdapter);
        // Images are handed over after setAdapter, so the adapter already belongs to the pager
        // when it is filled.
        mImagePagerAdapter.setImages(mImages);

        // Guards against an index from the arguments, or from a previous question, that this
        // question's photo list cannot hold; for example index 3 with 2 photos falls back to 0.
        if (mCurrentIndex >= mImages.size()) {
            mCurrentIndex = 0;
        }
        mViewPager.setCurrentItem(mCurrentIndex);

        // setCurrentItem may not call onPageSelected when the index does not change, so the page
        // is shown directly to set the counter and restore button.
        showPage(mCurrentIndex);

        Question firstQuestion = singlePraxis;
        String content;
        String html = firstQuestion.content;
        String title = firstQuestion.getTitle();

        // Content wins over title: HTML content is rendered, plain non-empty content is shown as
        // is, and only when content is empty is the title used, rendered when it holds HTML tags
        // and "" when null.
        if (Utility.containsHtmlTag(html)) {
            content = html;
            mContentView.setText(Html.fromHtml(content));
        } else {
            if (StringUtils.isNotEmpty(html)) {
                content = html;
                mContentView.setText(content);
            } else {
                if (Utility.containsHtmlTag(title)) {
                    content = title;
                    mContentView.setText(Html.fromHtml(content));
                } else {
                    mContentView.setText(StringUtils.nullToEmpty(title));
                }
            }
        }

    }

    /**
     * Clears everything tied to the current question before loadImages rebuilds for the next one;
     * mCurrentIndex is set to 0 so the new question opens on its first photo.
     */
    private void resetState() {

        if (mImages != null) {
            mImages.clear();
            mImages = null;
        }

        if (mImagePagerAdapter != null) {
            mImagePagerAdapter.clear();

            mImagePagerAdapter.setImages(null);
        }

        mMessage = null;
        mCurrentIndex = 0;
        mSubmitType = 0;
    }

    /**
     * Updates the page counter, for example "2/5" for position 1 of five images, and decides
     * whether the restore button shows.
     */
    private void showPage(int position) {
        mCurrentIndex = position;
        if (mImages == null) {
            return;
        }

        UIAction.setSubTitleText(this, String.format("%d/%d", position + 1, mImages.size()));
        ViewImage viewImage = mImages.get(position);

        if (!mEditable) {
            return;
        }

        // Restore is offered when the page has an unsubmitted local edit, or when the server copy
        // differs from the original image, meaning an earlier correction was submitted; it is
        // hidden when no original is known or the two URIs match.
        if (StringUtils.isNotEmpty(viewImage.getLocalUri())) {
            ViewUtil.showIfHidden(mRestoreBtn);
        } else {
            String sourceImgUri = viewImage.getSourceImgUri();
            if (StringUtils.isEmpty(sourceImgUri)) {
                ViewUtil.setGone(mRestoreBtn);
            } else {
                if (StringUtils.isSameText(sourceImgUri, viewImage.getRemoteUri())) {
                    ViewUtil.setGone(mRestoreBtn);
                } else {
                    ViewUtil.showIfHidden(mRestoreBtn);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // onBackPressed returns false only when nothing is corrected and nothing was submitted; in
        // that case the screen closes itself.
        if (id == R.id.title_left_img_btn) {
            // When onBackPressed returns false nothing was corrected or submitted, so the screen
            // closes itself here.
            if (!onBackPressed()) {
                finishSelf();
            }
        } else if (id == R.id.title_right_img_btn) {
            // The menu depends on how many pages carry a local edit; with none, showOptionMenu
            // leaves the screen instead of offering submit.
            showOptionMenu(getCorrectionState());
        } else if (id == R.id.restore_btn) {
            showRestoreDialog();
        } else if (id == R.id.correcting_btn) {
            int currentItem = mViewPager.getCurrentItem();
            // Only a page that already has an image path is sent to the correcting screen; its
            // result returns under request code 100.
            String path = mImagePagerAdapter.getImagePath(currentItem);
            if (StringUtils.isNotEmpty(path)) {
                startActivityForResult(NormalActivity.newImageCorrectIntent(getActivity(), path), 100);
            }
        }
    }

    /**
     * The dialog is built once and reused; its positive action always works on the page showing
     * when it is confirmed, not on the page showing when it was first built.
     */
    private void showRestoreDialog() {
        if (mRestoreDialog == null) {
            mRestoreDialog = UIAction.createCustomDialog(getActivity());
            mRestoreDialog.setMessageResId(R.string.home_work_restore_tips);
            mRestoreDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), null);
            mRestoreDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int index = mViewPager.getCurrentItem();
                    ViewImage image = mImagePagerAdapter.getImage(index);
                    String localUri = image.getLocalUri();
                    // A local edit is discarded by deleting its file and returning the size to the
                    // server copy's size.
                    if (!StringUtils.isEmpty(localUri)) {
                        image.setLocalUri(null);
                        image.setSize(image.getRemoteSize());
                        IoUtils.deleteFile(localUri);
                    }
                    boolean submit = false;
                    String uri = image.getSourceImgUri();
                    if (!StringUtils.isEmpty(uri)) {
                        // A server round trip is needed only when the server copy is not already
                        // the original; for example, a remote URI from an earlier correction
                        // differs from the source URI, so submit becomes true.
                        submit = !StringUtils.isSameText(uri, image.getRemoteUri());
                        image.setRemoteUri(uri);
                        image.setSize(image.getSourceImgSize());
                    }
                    // Clearing the adapter path and the cached message makes the pager and the
                    // next full submit use the restored remote image.
                    mImagePagerAdapter.setImagePath(null, index);
                    mMessage = null;
                    mSubmitType = 0;

                    if (submit) {
                        submitSingleImage(image);
                    } else {
                        // With nothing to send, the page now matches the original, so the restore
                        // button has no further use.
                        ViewUtil.setGone(mRestoreBtn);
                    }
                }
            });
        }
        if (!mRestoreDialog.isShowing()) {
            mRestoreDialog.show();
        }

    }

    /**
     * The argument is the correction state from getCorrectionState: "3" skips the menu and leaves,
     * "2" adds a partial-correction warning title.
     */
    private void showOptionMenu(String fragment) {
        // The dialog is built before the state check, but in state "3" it is never shown.
        OptionsDialog dialog = new OptionsDialog(getActivity());
        dialog.setOnItemSelectedListener(this);

        if ("3".equals(fragment)) {
            // 没有批改任何图片，直接返回
            if (!onBackPressed()) {
                finishSelf();
            }
            return;
        }

        if ("2".equals(fragment)) {
            // 部分批改
            dialog.setTitleVisible(true);
            dialog.setTitle(getString(R.string.home_work_un_correct_tips, ""));
        }

        // Item ids 1 and 2 both submit, differing only in mSubmitNext; id 3 is a cancel entry that
        // onItemSelected ignores.
        dialog.addItem(1, getString(R.string.home_work_sumbit_option));

        dialog.addItem(2, getString(R.string.home_work_sumbit_next_praxis));

        dialog.addItem(3, getString(R.string.cancel));
        dialog.show();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        int id = item.getId();
        if (id == 1) {
            mSubmitNext = false;
            submitCorrections();
        } else if (id == 2) {
            mSubmitNext = true;
            submitCorrections();
        }
    }

    /**
     * 上传图片逻辑:
     * 1.把所有图片(本地已修改的或远程的)封装成Media对象
     * 2.所有的Media对象用来构建message
     * 3.交给MediaUploader上传，完成后再提交网络请求
     */
    private void submitCorrections() {
        showLoadingRes(R.string.submitting_data, false);
        Message message;
        // A message kept from an upload that MediaUploader reported back with a non-zero type is
        // reused so the upload can continue; any edit or restore clears it first.
        if (mMessage == null || mSubmitType == 0) {
            message = new Message();
            message.setId(mQuestionId);
            message.setRefId(MessageManager.getMessage());
            message.setType("1067");
            List<Media> medias = new ArrayList<Media>();
            for (ViewImage viewImage : mImages) {
                String localUri = viewImage.getLocalUri();
                Media media = new Media();
                String fileName;
                long size;
                if (!StringUtils.isEmpty(localUri)) {
                    File imageFile = new File(localUri);
                    // An edited page whose local file no longer exists is left out of the message
                    // entirely rather than falling back to its remote image.
                    if (!imageFile.exists()) {
                        continue;
                    }
                    fileName = imageFile.getName();
                    size = imageFile.length();
                    // For local edits the file id is the local path; remote pages keep their
                    // server URI and stored size and file name.
                    media.setFileId(localUri);
                } else {
                    size = viewImage.getSize();
                    fileName = viewImage.getFileName();
                    media.setFileId(viewImage.getRemoteUri());
                }

                media.setId(viewImage.getAttachmentId());
                media.setFileName(fileName);
                media.setType("photo");
                media.setSize(String.valueOf(size));
                media.setLocalFlag("1");
                medias.add(media);
            }
            message.setMedias(medias);
            mMessage = message;
        } else {
            message = mMessage;
        }

        // The uploader is kept in a field so onDestroyView can release it; completion comes back
        // through onAllUploaded or onUploadFailed.
        mCorrectionSubmitter = new MediaUploader(getActivity(), message, mSubmitType, this);
    }

    /**
     * 把还原后的单张图片提交到服务器
     * 1.把图片信息封装到一个Media对象中
     * 2.把Media对象放到集合中构建一个message对象
     * 3.网络请求提交message数据
     *
     * @param viewImage ViewImage
     */
    private void submitSingleImage(ViewImage viewImage) {
        // Only the restored page is sent, carrying its current remote URI, which the restore
        // dialog set to the original image.
        showLoadingRes(R.string.submitting_data, false);
        final List<Media> medias = new ArrayList<Media>();
        Message message = new Message();
        Media media = new Media();

        media.setId(viewImage.getAttachmentId());
        media.setFileId(viewImage.getRemoteUri());

        media.setFileName(viewImage.getFileName());
        media.setType("photo");

        media.setSize(String.valueOf(viewImage.getSize()));
        media.setLocalFlag("1");
        medias.add(media);
        message.setMedias(medias);

        // Passes true where the upload path passes false; handleResponse reads a correct flag from
        // the request params and, when it is set, keeps the screen open.
        sendMessage(message, true);
    }

    /**
     * Does nothing for a null message or one without media, since handleUiMessage then returns
     * null.
     */
    private void sendMessage(Message message, boolean debug) {
        if (message == null) {
            return;
        }

        Praxis praxis = handleUiMessage(message);
        if (praxis == null) {
            return;
        }

        PraxisRequest praxisRequest = new PraxisRequest();
        praxisRequest.setPraxis(praxis);

        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        new PraxisManager(getActivity().getApplicationContext())
                .submitCorrect(getCurrentUserId(), praxisRequest, debug, new WeakRefResponseListener(this));
    }

    /**
     * Nests the media as praxis (mPraxisId), then one question (mQuestionId), then one student
     * answer (mUserId) holding all the media.
     */
    private Praxis handleUiMessage(Message message) {
        if (message != null && !Utility.isCollectionEmpty((Collection) message.getMedias())) {
            // 构建praxis对象
            Praxis praxis = new Praxis();
            praxis.setId(mPraxisId);
            List<QuestionInfo2> questions = new ArrayList<QuestionInfo2>();
            praxis.setQuestions(questions);

            // 构建question对象
            QuestionInfo2 question = new QuestionInfo2();
            question.setId(mQuestionId);
            List<Question.StudentAnswer> students = new ArrayList<Question.StudentAnswer>();
            question.setStudents(students);
            questions.add(question);

            // 构建StudentAnswer对象
            Question.StudentAnswer studentAnswer = new Question.StudentAnswer();
            studentAnswer.setUserId(mUserId);
            studentAnswer.setMedias(message.getMedias());
            students.add(studentAnswer);
            return praxis;
        }
        return null;
    }

    @Override
    public void onProgress(int index) {

    }

    /**
     * The returned message and type are stored before sending so that a failed request can still
     * be retried from the uploaded state.
     */
    @Override
    public void onAllUploaded(Message message, int type) {
        mMessage = message;
        mSubmitType = type;
        sendMessage(mMessage, false);
    }

    @Override
    public void onUploadFailed(Message message, int type) {
        // Keeping the partially uploaded message and its type makes the next submitCorrections
        // resume with it instead of rebuilding.
        mMessage = message;
        mSubmitType = type;

        showToastRes(R.string.action_failed);
        dismissLoading();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();

        switch (requestId) {
            // Reply to the correction submit; a null body or a code other than 1 keeps the screen
            // open with the error shown.
            case 4357: {
                BaseResp2 res = (BaseResp2) response.getData();
                if (res == null || res.getCode() != 1) {
                    dismissLoading();
                    showResponseError(response);
                    return;
                }

                mSubmitted = true;
                PraxisManager.PraxisParams requestParams = (PraxisManager.PraxisParams) requestInfo.getData();
                // When the request params' correct flag is set, the screen stays on the same
                // question and only hides the restore button.
                if (requestParams != null && requestParams.isCorrect()) {
                    ViewUtil.setGone(mRestoreBtn);
                    dismissLoading();
                    return;
                }
                clearCacheInBackground();
                if (mSubmitNext) {
                    Question nextQuestion = null;
                    boolean flag = false;
                    // The next question is the item right after the current id in list order; for
                    // ids [5, 7, 9] and current 7 it picks 9, and for current 9 none is found, so
                    // a toast shows and the screen finishes.
                    for (Question item : mPraxisList) {
                        if (flag) {
                            nextQuestion = item;
                            break;
                        }
                        if (item.getId() != null && item.getId().equals(mQuestionId)) {
                            // 找到当前的题的位置
                            flag = true;
                        }
                    }

                    if (nextQuestion != null) {
                        mCurrentPraxis = nextQuestion;
                        // The question id must change before loadImages and later submits, which
                        // send mQuestionId.
                        mQuestionId = mCurrentPraxis.getId();
                        dismissLoading();
                        resetState();
                        loadImages();
                        return;
                    } else {
                        showToastRes(R.string.uncorrect_doodle_tips);
                    }
                }
                dismissLoading();
                finishWithResult(new Intent());

                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Runs IoUtils.clearCache on the io scheduler; the main-thread observer ignores both the
     * result and any error.
     */
    private void clearCacheInBackground() {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Boolean> emitter) throws Exception {
                IoUtils.clearCache();
                emitter.onNext(true);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<Boolean>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(Boolean value) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    protected boolean applyNotchPadding(View view, int paddingTop) {
        return false;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        initViews(contentView);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homework_multi_correct_images, container, false);
    }

    @Override
    public boolean onBackPressed() {
        // Any local edit means leaving shows a confirm dialog and consumes the back press; this
        // fragment is its listener, and its onClick clears the cache and finishes.
        if (!"3".equals(getCorrectionState())) {
            mExitDialog = UIAction.createCancelEditDialog(getActivity(), (DialogInterface.OnClickListener) this);
            mExitDialog.show();
        } else {
            // With nothing edited, the screen returns a result if something was submitted;
            // otherwise it returns false so the caller closes it.
            if (mSubmitted) {
                clearCacheInBackground();
                finishWithResult(new Intent());
                return true;
            }

            clearCacheInBackground();
            return false;
        }
        return true;
    }

    /**
     * Counts pages that have a local edit: all of them gives "1", some gives "2", and none or no
     * images gives "3"; for example 1 of 3 edited gives "2".
     */
    public String getCorrectionState() {
        if (mImages == null) {
            return "3";
        }
        int success = 0;
        for (ViewImage image : mImages) {
            if (StringUtils.isNotEmpty(image.getLocalUri())) {
                success++;
            }
        }
        if (mImages.size() == success) {
            // 全部已批改返回1
            return "1";
        } else if (success > 0) {
            // 部分已批改返回2
            return "2";
        } else {
            // 均未批改返回3
            return "3";
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clearCacheInBackground();
        finishSelf();
    }

    private void initViews(View view) {

        UIAction.setRightTitleImageButton(view, R.drawable.home_work_ok, this);

        UIAction.setLeftTitleImageButton(view, R.drawable.home_work_back, this);

        TextView title = view.findViewById(R.id.title_text);
        if (title != null) {
            title.setTextColor(getResources().getColor(R.color.white));
        }

        TextView subTitle = view.findViewById(R.id.sub_title_text);
        if (subTitle != null) {
            subTitle.setTextColor(getResources().getColor(R.color.second_text_color));
        }

        View titleBar = view.findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setBackgroundColor(getResources().getColor(R.color.black));
        }

        mRestoreBtn = view.findViewById(R.id.restore_btn);
        mRestoreBtn.setOnClickListener(this);

        mCorrectingBtn = view.findViewById(R.id.correcting_btn);
        mCorrectingBtn.setOnClickListener(this);

        mViewPager = view.findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(this);
        // Keeps one page on each side alive, so neighbours of the current photo stay loaded while
        // swiping.
        mViewPager.setOffscreenPageLimit(1);

        if (!mEditable) {
            ViewUtil.setGone(mRestoreBtn);
            ViewUtil.setGone(mCorrectingBtn);
            ViewUtil.setGone(view.findViewById(R.id.title_right_img_btn));
        } else {
            ViewUtil.showIfHidden(mCorrectingBtn);
            ViewUtil.showIfHidden(view.findViewById(R.id.title_right_img_btn));
        }

        // The title shows the student's name from the arguments, or "" when absent.
        UIAction.setTitleText(this, StringUtils.nullToEmpty(mUserName));
        mContentView = view.findViewById(R.id.praxis_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The uploader exists only after a submit, so it is null-checked before release.
        if (mCorrectionSubmitter != null) {
            mCorrectionSubmitter.release();
        }
    }
}
