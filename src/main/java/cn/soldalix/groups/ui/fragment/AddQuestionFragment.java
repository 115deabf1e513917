/*
 * Edits one choice question and returns it to the caller as JSON. The list header is a
 * QuestionMediaView holding the question stem, and the list rows are options served by
 * OptionMediaAdapter. Options come from the parsed "text" argument or start as blank rows. Edits
 * come back through onActivityResult: request 17 is the option editor, 257 and 258 are option
 * photos and files, and 261 and 262 are stem media. Before those results arrive, onItemClick must
 * set editingOption, selectedPosition and appendMode, and onOptionAction must set currentOption
 * and optionMediaView. UI message 1 keeps a blank row at the end, and submit filters, converts and
 * serialises the options.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.OptionMediaAdapter;
import cn.soldalix.groups.ui.view.OptionMediaView;
import cn.soldalix.groups.ui.view.QuestionMediaView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.UIAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 添加/修改问题.
 */
@FragmentName("AddQuestionFragment")
public class AddQuestionFragment extends BaseListFragment implements BackPressListener, OptionMediaAdapter.OptionActionListener, OptionMediaAdapter.ContentChangeListener {

    // 问题类型
    private String questionType;
    // 选择题
    private List<QuestionInfo.Option> options;
    // 主题
    private QuestionMediaView mediaView;
    // 主题相关信息
    private QuestionInfo.Question question;
    // 选项适配器
    private OptionMediaAdapter optionAdapter;
    // 答案选项
    private QuestionInfo.Option currentOption;
    /**
     * Option that onItemClick opened in the editor; a request 17 result either removes it or
     * overwrites its content and medias in place.
     */
    private QuestionInfo.Option editingOption;

    /**
     * Read in onCreate with a default of true; it must be set before the adapter is first built,
     * because it becomes the adapter's editable flag and the stem view's image-icon switch.
     */
    private boolean showImageIcon;

    /**
     * Row view that last reported an action through onOptionAction; the results of requests 257
     * and 258 are forwarded to it.
     */
    private OptionMediaView optionMediaView;

    /**
     * Cancel-edit dialog built anew on each back press and kept here only so onDestroyView can
     * dismiss it.
     */
    private AlertDialogExt actionDialog;
    /**
     * Built lazily on the first footer click and reused after that; onDestroyView drops it, so a
     * later view builds it again.
     */
    private AlertDialogExt deleteDialog;

    /**
     * When true, a request 17 result is always appended instead of being written into
     * editingOption; onItemClick sets it to false.
     */
    private boolean appendMode = false;
    private static String POSITION_KEY = "postion";
    private static String TYPE_KEY = "type";

    /**
     * Raw list position of the clicked row, header rows included; it is used both for the hint
     * text and as the unit of inserted options.
     */
    private int selectedPosition;

    /**
     * Lazily creates the single adapter shared by every caller, whether they run before or after
     * the view exists. It registers this fragment for option actions and content changes, and
     * gives the adapter the UI handler so rows can post message 1.
     */
    private OptionMediaAdapter getOptionAdapter() {
        if (optionAdapter == null) {
            optionAdapter = new OptionMediaAdapter(getActivity());
            optionAdapter.setFragment(this);
            optionAdapter.setOptionActionListener(this);
            optionAdapter.setContentListener(this);
            optionAdapter.setHandler(getUiHandler());
            optionAdapter.setEditable(showImageIcon);
        }
        return optionAdapter;
    }

    /**
     * Turns pending file picks into Media entries just before serialising. Images are first
     * cleared on every option, because they are only display copies of photo medias. Each file
     * info with a non-empty path to an existing file then becomes a Media: type "video" for item
     * type 1, otherwise "file", with the byte length as a string for the size and a local flag.
     * For example, two picked items where one path no longer exists yield one Media.
     */
    private void attachLocalMedia(List<QuestionInfo.Option> options) {
        for(QuestionInfo.Option option : options) {
            option.setImages((ArrayList<Image>) null);
        }
        for(QuestionInfo.Option option : options) {
            List<Media> medias = option.getMedias();
            if(medias == null) {
                medias = new ArrayList<Media>();
                option.setMedias(medias);
            }
            List<MediaQuery.MediaItem> mis = option.getFileInfos();
            if(mis != null && !mis.isEmpty()) {
                for(MediaQuery.MediaItem mi : mis) {
                    String path = mi.getPath();
                    if(StringUtils.isEmpty(path)) {
                        continue;
                    }
                    File file = new File(path);
                    if(!file.exists()) {
                        continue;
                    }
                    Media media = new Media();
                    if(mi.getType() == 1) {
                        media.setType("video");
                    } else {
                        media.setType("file");
                    }
                    media.setPath(file.getPath());
                    media.setName(file.getName());
                    media.setSize(String.valueOf(file.length()));
                    media.setLocalFlag("1");// 本地文件标识
                    medias.add(media);
                }
                // Emptying and nulling the file infos leaves no pending items, so another pass
                // cannot add the same Media twice.
                mis.clear();
                option.setFileInfos((List<MediaQuery.MediaItem>)null);
            }
        }
    }

    /**
     * True when the stem view reports content; only this decides whether back needs a
     * confirmation.
     */
    private boolean isMediaValid() {
        return mediaView.hasContent();
    }

    /**
     * 提交题目
     */
    @SuppressWarnings("unchecked")
    private void submitQuestion() {
        // A null question from the stem view stops submission without any toast from this method.
        QuestionInfo.Question question = mediaView.getQuestion();
        if(question == null) {
            return;
        }
        question.setType(questionType);

        if (options == null || options.isEmpty()) {
            showToastText(R.string.questionnaire_options_min_tip);
            return;
        }

        // A filtered copy is built, so refused submissions leave the blank rows on screen
        // untouched.
        List<QuestionInfo.Option> newOptions = new ArrayList<QuestionInfo.Option>();

        //过滤没有内容的选项
        for (QuestionInfo.Option option : options) {
            // An option survives if it has text, medias or file infos not yet turned into medias.
            if (!StringUtils.isEmpty(option.getContent()) || (option.getMedias() != null && !option.getMedias().isEmpty())
                    || (option.getFileInfos() != null && !option.getFileInfos().isEmpty())) {
                newOptions.add(option);
            }
        }

        // Example: three options with one blank leaves two, which passes; two options with one
        // blank leaves one, which shows the tip.
        if (newOptions.size() < 2) {
            showToastText(R.string.questionnaire_options_min_tip);
            return;
        }

        // Conversion has to come before toJson, because the filter above counted pending file
        // infos that are not yet in medias.
        attachLocalMedia(newOptions);
        question.setOptions(newOptions);
        String text = question.toJson();

        // The keyboard is hidden before finishing, and the caller reads the question JSON from the
        // "text" extra.
        UiUtils.hideSoftInput(getActivity(), getView());
        Intent data = new Intent();
        data.putExtra("text", text);
        finishWithResult(data);
    }

    @Override
    public boolean onBackPressed() {
        if (isMediaValid()) {
            actionDialog = UIAction.createCancelEditDialog(getActivity(), this);
            actionDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Appends two blank options to the current list, or to a new one when it is null, then pushes
     * the list into the adapter. A list that already has items grows by two.
     */
    protected void initEmptyOptions() {
        if (options == null) {
            options = new ArrayList<QuestionInfo.Option>();
        }
        for (int i = 0; i <2;i++) {
            QuestionInfo.Option op = new QuestionInfo.Option();
            options.add(op);
        }
        OptionMediaAdapter adapter = getOptionAdapter();
        adapter.setItems(options);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean handleUiMessage(Message msg) {
        if (msg.what == 1) {
            List<QuestionInfo.Option> options = getOptionAdapter().getItems();
            if(options.isEmpty()) {
                return true;
            }
            QuestionInfo.Option lastOption = options.get(options.size() - 1);
            if (hasOptionContent(lastOption)) {
                QuestionInfo.Option newOption = new QuestionInfo.Option();
                options.add(newOption);
                getOptionAdapter().setItems(options);
                getOptionAdapter().notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        QuestionInfo.Question question = this.question;
        if (question == null) {
            initEmptyOptions();
            return;
        }

        List<QuestionInfo.Option> options = question.getOptions();
        if (options != null && !options.isEmpty()) {
            this.options = options;

            int size = this.options.size();
            // Pads a short option list with blank options before it is displayed.
            if (size < 2) {
                for (int i = size; i <= 2; i++) {
                    this.options.add(new QuestionInfo.Option());
                }
            }

            // Splitting has to happen before the adapter sees the options, so rows can show photos
            // as images and files or videos as file items.
            splitOptionMedia(options);
            OptionMediaAdapter adapter = getOptionAdapter();
            adapter.setItems(this.options);
            adapter.notifyDataSetChanged();
            // Puts focus in the stem editor when an existing question is being edited.
            mediaView.getEditView().requestFocus();
        } else {
            initEmptyOptions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are ignored, and cancelled results go
        // to the superclass unchanged.
        if(!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Result of the option editor started by onItemClick.
            case 17: {
                if (data == null) {
                    return;
                }
                boolean isDeleted = data.getBooleanExtra("IS_DELETED", false);
                // A delete result removes editingOption from the list by equality and refreshes
                // the list without reading any text.
                if (isDeleted && editingOption != null && !(options == null || options.isEmpty())) {
                    options.remove(editingOption);
                    editingOption = null;
                    OptionMediaAdapter adapter = getOptionAdapter();
                    adapter.setItems(options);
                    adapter.notifyDataSetChanged();
                    return;
                }
                String json = data.getStringExtra("text");
                String position = data.getStringExtra(POSITION_KEY);
                // This returns when text or position is missing.
                if(StringUtils.isEmpty(json) || StringUtils.isEmpty(position)) {
                    return;
                }
                // The position extra arrives as a string and is parsed as the size the editor
                // reported.
                int size = Integer.valueOf(position);

                QuestionInfo.Option option = QuestionInfo.Option.fromJson(json);
                if (option == null) {
                    return;
                }

                if (options == null) {
                    options = new ArrayList<QuestionInfo.Option>();
                }
                // isExisted becomes true when some option's unit equals the selected position and
                // its content matches the edited option's content. If no option matches and the
                // size is at least two, a blank option carrying that unit is appended before the
                // edit is applied. For example, with selectedPosition 3 and no unit "3" match, a
                // blank option with unit "3" is added.
                boolean isExisted = false;
                String selectedUnit = String.valueOf(selectedPosition);
                for (QuestionInfo.Option opt : options) {
                    if (StringUtils.isEqual(opt.getUnit(), selectedUnit) && StringUtils.equalsText(opt.getContent(), editingOption.getContent())) {
                        isExisted = true;
                    }
                }
                if (size >= 2 && !isExisted) {
                    QuestionInfo.Option picOption = new QuestionInfo.Option();
                    options.add(picOption);
                    picOption.setUnit(String.valueOf(selectedPosition));
                }

                if(appendMode) {
                    options.add(option);
                }else {
                    // Writing into editingOption in place keeps its list position; when there is
                    // no editingOption, the parsed option is appended instead.
                    if(editingOption != null) {
                        editingOption.setContent(option.getContent());
                        editingOption.setMedias(option.getMedias());
                    }else {
                        options.add(option);
                    }
                }
                OptionMediaAdapter adapter = getOptionAdapter();
                adapter.setItems(options);
                adapter.notifyDataSetChanged();
                break;
            }
            // Photo result for an option row. The row view handles the result first so that
            // getOption reflects the new medias. The current option's medias are then replaced,
            // and its images are rebuilt from the "photo" medias, using the path as the local URI.
            // Nothing changes if currentOption is no longer in the list. Message 1 is then posted
            // to add a trailing blank row.
            case 257: {
                if (data == null) {
                    return;
                }
                if (optionMediaView != null) {
                    optionMediaView.handleActivityResult(requestCode, resultCode, data);

                    final QuestionInfo.Option newOption = optionMediaView.getOption();
                    ArrayList<Image> images = currentOption.getImages();
                    if(images == null) {
                        images = new ArrayList<Image>();
                    }
                    if(options.contains(currentOption)) {
                        List<Media> medias = newOption.getMedias();
                        currentOption.setMedias(medias);
                        images.clear();
                        for(Media media : medias) {
                            if("photo".equals(media.getType())) {
                                Image img = new Image();
                                img.setLocalUri(media.getPath());
                                images.add(img);
                            }
                        }
                        currentOption.setImages(images);
                        OptionMediaAdapter adapter = getOptionAdapter();
                        adapter.setItems(options);
                        adapter.notifyDataSetChanged();
                        getUiHandler().sendEmptyMessage(1);
                    }
                }
                break;
            }
            // File pick result. The row view sees the result even when data is null. The JSON text
            // is parsed into a MediaItemList, and its items are stored as pending file infos on
            // currentOption; attachLocalMedia turns them into medias only at submit time.
            case 258: {
                if(optionMediaView != null) {
                    optionMediaView.handleActivityResult(requestCode, resultCode, data);
                    if (data == null) {
                        return;
                    }
                    String text = data.getStringExtra("text");
                    if(StringUtils.isEmpty(text)) {
                        return;
                    }
                    MediaQuery.MediaItemList mediaItems = MediaQuery.MediaItemList.fromJson8(text);
                    if(mediaItems == null) {
                        return;
                    }
                    currentOption.setFileInfos(mediaItems.getItems());
                    OptionMediaAdapter adapter = getOptionAdapter();
                    adapter.setItems(options);
                    adapter.notifyDataSetChanged();
                    getUiHandler().sendEmptyMessage(1);
                }
                break;
            }
            // Both stem media results are forwarded to the header view, which alone interprets
            // them.
            case 261:
            case 262: {
                if (data == null) {
                    return;
                }
                if (mediaView != null) {
                    mediaView.handleActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        // The left title button hides the keyboard and then routes back through the activity.
        switch (v.getId()) {

            case R.id.title_left_img_btn: {
                UiUtils.hideSoftInput(getActivity(), getView());
                getActivity().onBackPressed();
                break;
            }
            case R.id.title_right_img_btn: {
                submitQuestion();
                break;
            }
            // The add_option footer exists only when an existing question was passed in, and it is
            // relabelled as a delete button. Confirming finishes with IS_DELETED true and no
            // question text.
            case R.id.add_option: {
                if (deleteDialog == null) {
                    deleteDialog = UIAction.createDialog(getActivity());
                    deleteDialog.setTitleText(R.string.del_question_confirm_title);
                    deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent data = new Intent();
                                    data.putExtra("IS_DELETED", true);
                                    finishWithResult(data);
                                }
                            });
                    deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                }
                deleteDialog.show();
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the question type, an optional question JSON, the soft input mode (getInt gives 0
        // when "na_sim" is absent) and the image-icon flag, then applies the soft input mode to
        // the host window.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        questionType = bundle.getString(TYPE_KEY);
        // When "text" is present but empty, no question is parsed.
        if(bundle.containsKey("text")) {
            String text = bundle.getString("text");
            if(!StringUtils.isEmpty(text)) {
                question = QuestionInfo.Question.fromJson(text);
            }
        }
        int sim = bundle.getInt("na_sim");
        showImageIcon = bundle.getBoolean("show_image_icon", true);
        Activity activity = getActivity();
        activity.getWindow().setSoftInputMode(sim);
    }

    @Override
    public void onDestroyView() {
        // Dismisses any dialog that is still showing and drops both references, so no dialog
        // window outlives the view and new ones are built for a new view.
        super.onDestroyView();
        if(actionDialog != null) {
            if(actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
            actionDialog = null;
        }

        if(deleteDialog != null) {
            if(deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions that fall in the header rows give a negative offset and are ignored.
        if (adapterView instanceof ListView) {
            int offset = position - ((ListView) adapterView).getHeaderViewsCount();
            if (offset < 0) {
                return;
            }
        }

        QuestionInfo.Option opt = (QuestionInfo.Option) adapterView.getItemAtPosition(position);
        if(opt == null) {
            return;
        }
        // The raw position, header rows included, formats the hint. With one header row, the first
        // option is at position 1, so the hint is formatted with 1.
        selectedPosition = position;
        String selectedUnit = getString(R.string.answer_options_hint_fmt, selectedPosition);
        appendMode = false;
        editingOption = opt;
        // The editor receives the option JSON, the edit flag, the hint and the adapter count, and
        // the count is also added again as a "size" extra; result code 17 routes the reply back to
        // the matching case above.
        Intent intent = NormalActivity.createEditOptionIntent(getActivity(), editingOption.toJson(), true, selectedUnit, getOptionAdapter().getCount());
        intent.putExtra("size", getOptionAdapter().getCount());
        startActivityForResult(intent, 17);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Type "1" sets the single-choice title and "2" the multi-choice title; any other type
        // leaves the title as it is.
        super.onViewCreated(view, savedInstanceState);

        if ("1".equals(questionType)) {
            UIAction.setTitle(this, R.string.questionnaire_single);
        } else if ("2".equals(questionType)) {
            UIAction.setTitle(this, R.string.questionnaire_multi);
        }
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        //问题
        View header = inflater.inflate(R.layout.questionnaire_media_view, listView, false);
        mediaView = (QuestionMediaView) header.findViewById(R.id.medias_view);
        mediaView.setMessageType(TYPE_KEY);
        //设置图片按钮显示
        mediaView.setShowImageIcon(showImageIcon);
        View divider = new View(getActivity());
        divider.setBackgroundResource(R.drawable.bg_content);
        int dl = getResources().getDimensionPixelSize(R.dimen.praxis_value_bottom);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dl);
        // The divider sits below the image button in the stem view, with its height taken from a
        // dimension resource.
        lp.addRule(RelativeLayout.BELOW, R.id.take_image);
        divider.setLayoutParams(lp);
        mediaView.addView(divider);
        EditText temp = mediaView.getEditView();
        if (temp != null) {
            temp.requestFocus();
        }
        int pl = (int) getResources().getDimension(R.dimen.list_padding_left);
        mediaView.setPadding(0, 0, 0, pl);
        // The header is bound to the parsed question, which may be null, and is added as a
        // non-selectable header.
        mediaView.bindQuestion(this, question);
        listView.addHeaderView(header, listView, false);
        if (question != null) {
            View add = inflater.inflate(R.layout.questionnaire_footer, listView, false);
            Button tv = (Button) add.findViewById(R.id.add_option);
            tv.setOnClickListener(this);
            tv.setText(R.string.delete_subject);
            listView.addFooterView(add, listView, false);
        }
        // The adapter is set only after the header and footer are added, since ListView expects
        // headers and footers before its adapter on older platform versions.
        listView.setAdapter(getOptionAdapter());
    }

    /**
     * Counts text, pending file infos, images or medias as content. This is a wider check than the
     * submit filter, which ignores images.
     */
    private boolean hasOptionContent(QuestionInfo.Option option) {
        if ((!StringUtils.isEmpty(option.getContent()))
                || (option.getFileInfos() != null && !option.getFileInfos().isEmpty())
                || (option.getImages() != null && !option.getImages().isEmpty())
                || (option.getMedias() != null && !option.getMedias().isEmpty())) {
            return true;
        }
        return false;
    }

    /**
     * 把选项中的媒体分离出来用以显示
     * @param options 选项列表
     */
    private void splitOptionMedia(List<QuestionInfo.Option> options) {
        for(QuestionInfo.Option option : options) {
            ArrayList<Image> images = new ArrayList<Image>();
            List<Media> medias = option.getMedias();
            List<MediaQuery.MediaItem> mediaItems = new ArrayList<MediaQuery.MediaItem>();
            if(medias == null) {
                continue;
            }
            for(Media media : medias) {
                String type = media.getType();
                if("photo".equals(type)) {
                    Image image = new Image();
                    image.setLocalUri(media.getPath());
                    images.add(image);
                }else if("file".equals(type) || "video".equals(type)) {
                    MediaQuery.MediaItem item = new MediaQuery.MediaItem();
                    item.setPath(media.getPath());
                    item.setName(media.getName());
                    item.setSize(media.getSize());
                    mediaItems.add(item);
                }
            }
            if(!mediaItems.isEmpty()) {
                option.setFileInfos(mediaItems);
            }
            if(!images.isEmpty()) {
                option.setImages(images);
            }
        }
    }

    @Override
    public void onOptionAction(OptionMediaView optionView, int action, Object arg) {
        optionMediaView = (OptionMediaView) arg;
        currentOption = (QuestionInfo.Option) optionMediaView.getTag(R.layout.question_option_media);
    }

    @Override
    public void onContentChanged(OptionMediaView optionMediaView, String text) {
        QuestionInfo.Option currentOption = (QuestionInfo.Option)optionMediaView.getTag(R.layout.question_option_media);
        if(options.contains(currentOption)) {
            ArrayList<Image> images = currentOption.getImages();
            List<Media> medias = currentOption.getMedias();
            if(images != null && medias != null) {
                images.clear();
                for(Iterator<Media> it = medias.iterator(); it.hasNext(); ) {
                    Media m = it.next();
                    if(StringUtils.equalsText(m.getType(), "photo")) {
                        it.remove();
                    }
                }
            }
        }
        OptionMediaAdapter adapter = getOptionAdapter();
        adapter.setItems(options);
        adapter.notifyDataSetChanged();
    }
}
