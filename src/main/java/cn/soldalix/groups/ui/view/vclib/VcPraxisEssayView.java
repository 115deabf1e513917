/*
 * Edits the answer to an essay question: text plus a horizontal list of images. bindQuestion makes
 * sure the question has an option and keeps the first one. Text edits and images from setImageData
 * are written into that option. getStudentAnswers uploads the images one at a time through
 * uploadNext and onResponse, then submitOptions sends a trimmed copy of the question to the answer
 * listener. bindQuestion must run before text changes, setImageData or image deletes, because they
 * all use option.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.utils.DividerItemDecoration;
import cn.soldalix.groups.utils.RxUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class VcPraxisEssayView extends FrameLayout implements PraxisAnswerable, TextWatcher, View.OnClickListener, Response.ResponseListener {
    /**
     * Index of the next image to upload. It is set to -1 once every image has uploaded, so a later
     * getStudentAnswers submits without uploading again.
     */
    public int uploadIndex = 0;
    private EditText contentEdit;
    private View selectPhotoView;
    private RecyclerView imageList;
    ImageSelectListener imageSelectListener;

    private QuestionOption option;
    private List<Media> images;
    private PraxisAnswerListener answerListener;
    private ImageAdapter imageAdapter;
    private QuestionInfo2 question;
    /**
     * Maps each image's file id at collect time, which is the local path before upload, to its
     * Media. onResponse can then find the Media by the path of the finished request.
     */
    private HashMap<String, Media> mediaMap;

    public VcPraxisEssayView(Context context) {
        this(context, null);
    }

    public VcPraxisEssayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcPraxisEssayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.vc_praxis_essay_view, this, true);
        contentEdit = findViewById(R.id.edit_content);
        imageList = findViewById(R.id.images);
        selectPhotoView = findViewById(R.id.select_photo);
        selectPhotoView.setOnClickListener(this);
        contentEdit.addTextChangedListener(this);
        imageList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        imageList.addItemDecoration(new DividerItemDecoration(getContext(), 0));
        imageAdapter = new ImageAdapter();
        imageList.setAdapter(imageAdapter);
        imageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Removes the image from the adapter and from the option's media list. After
                // setImageData, images is that same list, so the image also leaves the upload
                // queue.
                if(view.getId() == R.id.delete) {
                    Media removed = imageAdapter.getItem(position);
                    adapter.remove(position);
                    List<Media> medias = option.getMedias();
                    if(medias != null) {
                        medias.remove(removed);
                    }
                }
            }
        });

        imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Answered questions hold server file ids, and unanswered ones hold local paths.
                // position indexes into the adapter's list.
                ArrayList<ViewImage> viewImages = new ArrayList<>();
                for(Media media : imageAdapter.getData()) {
                    ViewImage viewImage = new ViewImage();
                    if(question.getIsAnswer()) {
                        viewImage.setRemoteUri(media.getFileId());
                    }else {
                        viewImage.setLocalUri(media.getFileId());
                    }
                    viewImages.add(viewImage);
                }
                Intent intent = ViewImages.createIntentFromList(getContext(), viewImages, position);
                intent.putExtra("from_vc", true);
                getContext().startActivity(intent);
            }
        });
    }


    @Override
    public void bindQuestion(QuestionInfo2 question, String status) {
        this.question = question;

        List<QuestionOption> options = question.getOptions();
        // An empty option list is replaced with a single blank option stored back on the question.
        // This keeps option non-null and lets edits reach the options that submitOptions reads.
        if(Utility.isCollectionEmpty(options)) {
            options = new ArrayList<>();
            options.add(new QuestionOption());
            question.setOptions(options);
        }
        this.option = options.get(0);

        // An answered question is read-only. An empty saved answer hides the edit box, the photo
        // picker is hidden, and the adapter shows the saved media.
        if(question.getIsAnswer()) {
            contentEdit.setEnabled(false);
            String answerContent = option.getContent();
            if(StringUtils.isNotEmpty(answerContent)) {
                contentEdit.setText(answerContent);
            }else {
                contentEdit.setVisibility(View.GONE);
            }
            selectPhotoView.setVisibility(View.GONE);
            imageAdapter.setNewData(option.getMedias());
        }else {
            contentEdit.setHint(R.string.img_text_homework_empty_toast);
        }
    }

    /**
     * Appends the new images to the option's media list, creating and attaching it if null so
     * submitOptions sees them. The adapter is given only the passed list.
     */
    public void setImageData(List<Media> list) {
        this.images = option.getMedias();
        if(this.images == null) {
            this.images = new ArrayList<>(list.size());
            option.setMedias(this.images);
        }
        this.images.addAll(list);
        imageAdapter.setNewData(list);

    }

    public void setImageSelectListener(ImageSelectListener imageSelectListener) {
        this.imageSelectListener = imageSelectListener;
    }

    @Override
    public void setVcPraxisAnswerResponse(PraxisAnswerListener listener) {
        this.answerListener = listener;
    }

    /**
     * Keeps only options with text or at least one image, and copies just id, medias and content
     * into new options. If every option is empty, collect still emits and the listener gets an
     * empty list. If the question has no options, nothing is sent.
     */
    private void submitOptions() {
        List<QuestionOption> options = this.question.getOptions();
        if(Utility.isCollectionNotEmpty(options)) {
            io.reactivex.Observable.fromIterable(options).filter(new Predicate<QuestionOption>() {
                @Override
                public boolean test(QuestionOption option1) throws Exception {
                    return StringUtils.isNotEmpty(option1.getContent()) || Utility.isCollectionNotEmpty(option1.getMedias());
                }
            })
                    .map(new Function<QuestionOption, QuestionOption>() {
                        @Override
                        public QuestionOption apply(QuestionOption option1) throws Exception {
                            QuestionOption option2 = new QuestionOption();
                            option2.setId(option1.getId());
                            option2.setMedias(option1.getMedias());
                            option2.setContent(option1.getContent());
                            return option2;
                        }
                    })
                    .collect(new Callable<List<QuestionOption>>() {
                        @Override
                        public List<QuestionOption> call() throws Exception {
                            return new ArrayList<>();
                        }
                    }, new BiConsumer<List<QuestionOption>, QuestionOption>() {
                        @Override
                        public void accept(List<QuestionOption> questionOptions, QuestionOption questionOption) throws Exception {
                            questionOptions.add(questionOption);
                        }
                    })
                    .subscribe(new BiConsumer<List<QuestionOption>, Throwable>() {
                        @Override
                        public void accept(List<QuestionOption> o, Throwable throwable) throws Exception {
                            QuestionInfo2 question = new QuestionInfo2();
                            question.setOptions(o);
                            question.setId(VcPraxisEssayView.this.question.getId());
                            // Called from the same thread that completed the chain, which is the
                            // upload callback's thread when reached through onResponse.
                            answerListener.onAnswer(question);
                        }
                    });
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void getStudentAnswers() {
        if(answerListener == null) return;
        // images are uploaded first, the answer is submitted once all of them are done
        if(Utility.isCollectionNotEmpty(images) && uploadIndex != -1) {
            io.reactivex.Observable.fromIterable(images)
                    .observeOn(RxUtils.IoScheduler.get())
                    .collect(new Callable<HashMap<String, Media>>() {
                @Override
                public HashMap<String, Media> call() throws Exception {
                    mediaMap = new HashMap<>(images.size());
                    return mediaMap;
                }
            }, new BiConsumer<HashMap<String, Media>, Media>() {
                @Override
                public void accept(HashMap<String, Media> stringMediaHashMap, Media media) throws Exception {
                    stringMediaHashMap.put(media.getFileId(), media);
                }
            }).subscribe(new BiConsumer<HashMap<String, Media>, Throwable>() {
                @Override
                public void accept(HashMap<String, Media> stringMediaHashMap, Throwable throwable) throws Exception {
                    uploadNext();
                }
            });
        }else {
            submitOptions();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit overwrites the option's content, so submitOptions sends whatever text is
        // showing.
        option.setContent(editable.toString());
    }

    @Override
    public void setResultShowAnswerEnable(boolean enable) {
    }

    /**
     * Gathers the current image file ids into an array and hands it, with this view, to the select
     * listener. With no images this is an empty array. The callback runs on the RxUtils scheduler,
     * not the click thread.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onClick(View view) {
        if(imageSelectListener != null) {
            if(images == null) {
                images = new ArrayList<>();
            }

            io.reactivex.Observable.fromIterable(images).observeOn(RxUtils.IoScheduler.get()).collect(new Callable<ArrayList<String>>() {
                @Override
                public ArrayList<String> call() throws Exception {
                    return new ArrayList<>(images.size());
                }
            }, new BiConsumer<ArrayList<String>, Media>() {
                @Override
                public void accept(ArrayList<String> strings, Media media) throws Exception {
                    strings.add(media.getFileId());
                }
            }).subscribe(new BiConsumer<ArrayList<String>, Throwable>() {
                @Override
                public void accept(ArrayList<String> strings, Throwable throwable) throws Exception {
                    String[] array = strings.toArray(new String[images.size()]);
                    imageSelectListener.onImagesSelected(VcPraxisEssayView.this, array);
                }
            });
        }
    }

    /**
     * Only responses with request id 768 are processed. Their data is read as FileResp and their
     * request data as FileManager.FileRequestData.
     */
    @Override
    public void onResponse(Response response) {
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        if(requestId == 768) {
            FileResp data = (FileResp) response.getData();
            // Returns early when there is no data, the code is not 1, or the file has no id.
            if(data == null || data.getCode() != 1) return;
            FileResp.FileInfo file = data.getFile();
            if(file == null || StringUtils.isEmpty(file.getId())) return;

            String path = ((FileManager.FileRequestData) requestInfo.getData()).getPath();
            // Replaces the local path in the Media with the server id, so the medias submitted
            // later carry server ids.
            if(mediaMap.containsKey(path)) {
                Media media = mediaMap.get(path);
                media.setFileId(file.getId());
            }
            // With three images, successive responses move uploadIndex to 1, 2 and 3. At 3, which
            // equals the size, it becomes -1 and the answer is submitted. Otherwise the next image
            // is uploaded.
            uploadIndex++;
            if(uploadIndex == images.size()) {
                uploadIndex = -1;
                submitOptions();
            }else {
                uploadNext();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Uploads the image at uploadIndex using its file id as the path. The result comes back to
     * onResponse through a WeakRefResponseListener wrapping this view.
     */
    private void uploadNext() {
        Media media = this.images.get(uploadIndex);
        FileManager.getInstance(getContext().getApplicationContext()).upload(media.getFileId(),
                null, null, null, new WeakRefResponseListener(this));
    }

    /**
     * Receives the view and the file ids of the images currently held.
     */
    public interface ImageSelectListener {
        void onImagesSelected(VcPraxisEssayView view, String[] images);
    }

    /**
     * Loads each image with Glide. For answered questions the file id is resolved to a server URL
     * through ApiUrls, and otherwise it is loaded directly as a local path. Delete clicks go to
     * the child click listener set in initViews.
     */
    public class ImageAdapter extends BaseQuickAdapter<Media, BaseViewHolder> {

        public ImageAdapter() {
            super(R.layout.vc_praxis_photo);
        }

        @Override
        protected void convert(BaseViewHolder helper, Media item) {
            final ImageView imageView = helper.getView(R.id.img);
            boolean isAnswer = question.getIsAnswer();

            final  String url = item.getFileId();
            Glide.with(VcPraxisEssayView.this.getContext()).load(isAnswer ? ApiUrls.resolveFileUrl(url) : url)
                    .apply(new com.bumptech.glide.request.RequestOptions().dontAnimate())
                    .into(imageView);
            helper.setGone(R.id.delete, !question.getIsAnswer());
            helper.addOnClickListener(R.id.delete);
        }
    }

}
