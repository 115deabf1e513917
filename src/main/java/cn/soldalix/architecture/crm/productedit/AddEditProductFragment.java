/*
 * Lets a user create a new CRM product record or view, edit and delete an existing one, depending
 * on whether the launch arguments parse into an existing item. The lifecycle order matters:
 * onCreate parses the arguments, onViewCreated wires the title buttons and then the form, and
 * onActivityCreated fills the form from the parsed item. Category and document choices come back
 * from picker screens through onActivityResult. Saving a newly picked Word document first uploads
 * it through MediaUploader, whose onAllUploaded callback stores the server file id and then
 * submits the record. Without a new document the record is submitted directly, and handleResponse
 * closes the screen on success.
 */
package cn.soldalix.architecture.crm.productedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PrototypeList;
import cn.soldalix.groups.logic.transport.data.PrototypeRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@FragmentName("AddEditProductFragment")
public class AddEditProductFragment extends BaseFragment2 implements View.OnClickListener, MediaUploader.UploadCallback {
    private Button deleteButton;
    private EditText productNameInput;
    private View periodParent;
    private TextView periodValue;
    private View documentParent;
    private TextView documentValue;
    /**
     * Builds the launch intent. The four extras are read back under the same keys in onCreate,
     * where "text" is parsed as the existing product, so a value that parses to null opens the
     * screen in add mode.
     */
    public static Intent createIntent(Context context, String groupNumber, String type, String typeName,
                                      String productArgs) {
        return NormalActivityUtil.createFragmentIntent(context, AddEditProductFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("type", type)
                .putExtra("type_name", typeName)
                .putExtra("text", productArgs);
    }

    private String groupNumber;
    /**
     * The product being edited, parsed from the "text" argument; null means a new product. It
     * decides the initial editable state, supplies id and sort on save, and is the object marked
     * as deleted by the delete button.
     */
    private PrototypeList.PrototypeItem original;
    /**
     * Taken from the group found by number in initFields. Save and delete both do nothing while it
     * is empty, and it is converted with Long.valueOf when sent.
     */
    private String schoolId;
    private String type;
    private String typeName;

    private Button rightButton;
    private ImageButton rightImageButton;
    /**
     * Selected categories in the stored form (categoryId, categoryName). They are converted to the
     * picker's id/name form when the picker opens and converted back when it returns.
     */
    private List<CategoryResp.Category> categories;
    /**
     * Server id of the attached document, carried over from the existing product or set from the
     * upload result. Save requires either this or a pending wordFile.
     */
    private String fileId;
    private String fileName;
    /**
     * A document picked locally and not yet uploaded. When it is set it takes precedence on save
     * and triggers an upload before the submit.
     */
    private MediaQuery.MediaItem wordFile;

    /**
     * 初始化新的产品
     */
    private void initFields() {
        // Look up the group to obtain schoolId. If the group is not found, schoolId stays null and
        // the save and delete actions return silently.
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI,
                groupNumber, getCurrentUserId());
        if (group != null) {
            schoolId = group.getPId();
        }
        if (original != null) {
            productNameInput.setText(StringUtils.emptyIfNull(original.title));
            List<CategoryResp.Category> categoryList = original.categoryRelations;
            // A null list leaves categories unchanged, so refreshPeriodText then shows an empty
            // label.
            if (categoryList != null) {
                this.categories = categoryList;
            }
            refreshPeriodText();
            if (StringUtils.isNotEmpty(original.fileName)) {
                fileName = original.fileName;
                documentValue.setText(fileName);
            }
            if (StringUtils.isNotEmpty(original.fileId)) {
                fileId = original.fileId;
            }
        }
    }

    /**
     * 提交word文档
     */
    private void uploadWordFile() {
        // Only reached while the loading dialog is shown. Each early exit dismisses it, so the
        // screen is not left blocked when the chosen path is empty or the file no longer exists.
        if (StringUtils.isEmpty(wordFile.getPath())) {
            dismissLoading();
            return;
        }
        File f = new File(wordFile.getPath());
        if (!f.exists()) {
            dismissLoading();
            return;
        }
        // Describe the local file as a single file-type media with localFlag "1" inside a message
        // for MediaUploader. The outcome arrives in onAllUploaded or onUploadFailed.
        Media media = new Media();
        media.setType("file");
        media.setFileId(f.getPath());
        media.setFileName(f.getName());
        media.setSize(String.valueOf(f.length()));
        media.setLocalFlag("1");
        List<Media> medias2 = new ArrayList<>();
        medias2.add(media);
        Message message = new Message();
        message.setMedias(medias2);
        new MediaUploader(getActivity(), message, 0, this);
    }

    /**
     * Builds the record from the current form state and sends it. For an existing product the id
     * and sort are carried over; a new product gets sort 0 and a null id. schoolId must be
     * non-empty here, which onClick checks before any path reaches this method.
     */
    private void submitProduct() {
        PrototypeList.PrototypeItem request = new PrototypeList.PrototypeItem();
        request.type = type;
        request.typeName = typeName;
        request.schoolId = Long.valueOf(schoolId);
        request.categoryRelations = categories;
        request.fileId = fileId;
        request.fileName = fileName;
        request.title = productNameInput.getText().toString();
        request.sort = original != null ? original.sort : 0;
        request.id = original != null ? original.id : null;
        PrototypeRequest prototypeRequest = new PrototypeRequest();
        prototypeRequest.setPrototype(request);
        initHandler();
        new CRMRequestSender(getActivity().getApplicationContext()).submitPrototype(prototypeRequest, new WeakRefResponseListener(this));
    }

    /**
     * Joins the category names with "/" and removes the trailing separator; for names A and B the
     * builder holds "A/B/" and the label shows "A/B". An empty or null list clears the label.
     */
    private void refreshPeriodText() {
        if (Utility.isCollectionEmpty(categories)) {
            periodValue.setText("");
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (CategoryResp.Category category : categories) {
            builder.append(category.getCategoryName());
            builder.append("/");
        }
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        periodValue.setText(builder.toString());
    }

    /**
     * Must run after rightButton and rightImageButton are found, because setEditable toggles them.
     * The document row is always clickable, while the period row only gets a listener in editable
     * mode.
     */
    private void bindViews(View view) {
        productNameInput = (EditText) view.findViewById(R.id.crm_product_name);
        periodParent = view.findViewById(R.id.scheme_period_parent);
        periodValue = (TextView) view.findViewById(R.id.fit_period_value);
        documentParent = view.findViewById(R.id.product_document_parent);
        documentParent.setOnClickListener(this);
        documentValue = (TextView) view.findViewById(R.id.product_document_value);

        deleteButton = (Button) view.findViewById(R.id.del);
        deleteButton.setOnClickListener(this);
        if (original == null) {
            setEditable(true);
        } else {
            setEditable(false);
        }
    }

    /**
     * 设置编辑状态屏蔽
     *
     * @param b true-可编辑,false-不可编辑
     */
    private void setEditable(boolean b) {
        if (b) {
            ViewUtil.setGone(rightButton);
            ViewUtil.setVisible(rightImageButton);
            ViewUtil.setVisible(periodParent.findViewById(R.id.arrow));
            ViewUtil.setVisible(documentParent.findViewById(R.id.arrow));
            periodParent.setOnClickListener(this);
            productNameInput.setEnabled(true);
            ViewUtil.setGone(deleteButton);
        } else {
            ViewUtil.setVisible(rightButton);
            ViewUtil.setGone(rightImageButton);
            ViewUtil.setGone(periodParent.findViewById(R.id.arrow));
            ViewUtil.setGone(documentParent.findViewById(R.id.arrow));
            periodParent.setOnClickListener(null);
            productNameInput.setEnabled(false);
            ViewUtil.setVisible(deleteButton);
        }
    }

    @Override
    public void onUploadFailed(Message message, int type) {
        showToastRes(R.string.action_failed);
        dismissLoading();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 3879:
                dismissLoading();
                BaseResp2 baseResp = (BaseResp2) response.getData();
                if (baseResp != null && baseResp.getCode() == 1) {
                    finishWithResult(new Intent());
                } else {
                    UIAction.handleErrorResponse(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFields();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only OK results are handled below; all others go to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 512:
                // Category picker result, a JSON list in id/name form. An empty string or an empty
                // list clears the selection and the label.
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    categories = null;
                    periodValue.setText("");
                    return;
                }

                List<CategoryResp.Category> categories2 = Utility.fromJsonList(text, CategoryResp.Category.class);
                if (Utility.isCollectionEmpty(categories2)) {
                    categories = null;
                    periodValue.setText("");
                    return;
                }
                if (categories == null) {
                    categories = new ArrayList<>();
                }
                // The list is cleared in place and refilled, converting each item to
                // categoryId/categoryName and skipping items without an id; a list of three with
                // one null id keeps two.
                categories.clear();
                for (CategoryResp.Category category : categories2) {
                    if (category.getId() == null) {
                        continue;
                    }
                    CategoryResp.Category category1 = new CategoryResp.Category();
                    category1.setCategoryId(category.getId());
                    category1.setCategoryName(category.getName());
                    categories.add(category1);
                }
                refreshPeriodText();
                break;
            case 513:
                // Document picker result. Text that does not parse to a list is taken as removal
                // of the document and clears wordFile, fileName, fileId and the label.
                text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                MediaQuery.MediaItemList mediaItemList = MediaQuery.MediaItemList.fromJson(text);
                if (mediaItemList == null) {
                    //删除
                    wordFile = null;
                    fileName = null;
                    fileId = null;
                    documentValue.setText("");
                    return;
                }
                // Exactly one item must be chosen; zero or more than one shows the document tip
                // and keeps the current choice.
                if (Utility.isCollectionEmpty(mediaItemList.getItems()) || mediaItemList.getItems().size() > 1) {
                    showToast(getString(R.string.crm_scheme_word_file_tips));
                    return;
                }

                String s = mediaItemList.getItems().get(0).getPath();
                String extension = Utility.getFileExtension(s);
                // Only paths whose extension is doc or docx are accepted. The full path becomes
                // fileName and the label text, and the file itself is uploaded only when saving.
                if ("doc".equals(extension) || "docx".equals(extension)) {
                    wordFile = mediaItemList.getItems().get(0);
                    fileName = s;
                    documentValue.setText(StringUtils.emptyIfNull(s));
                } else {
                    showToast(getString(R.string.crm_scheme_word_file_tips));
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
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Save checks run in order and stop at the first failure: school known, name entered,
            // a document either already on the server or picked locally, and at least one
            // category.
            if (StringUtils.isEmpty(schoolId)) {
                return;
            }
            if (StringUtils.isEmpty(productNameInput.getText().toString())) {
                showToast(getString(R.string.crm_scheme_title_tips));
                return;
            }
            if (StringUtils.isEmpty(fileId) && wordFile == null) {
                showToast(getString(R.string.crm_scheme_word_file_tips));
                return;
            }
            if (Utility.isCollectionEmpty(categories)) {
                showToast(getString(R.string.crm_scheme_period_tips));
                return;
            }

            showLoadingRes(R.string.submitting_data, true);
            // With a new local document the submit waits until its upload finishes; otherwise the
            // record is sent at once. The loading dialog shown above is dismissed by the response
            // or failure paths.
            if (wordFile != null) {
                uploadWordFile();
            } else {
                submitProduct();
            }

        } else if (id == R.id.title_right_btn) {
            // The edit text button only switches to editable mode; nothing is sent.
            setEditable(true);
        } else if (id == R.id.scheme_period_parent) {
            // Convert the stored categories back to the picker's id/name form so they appear
            // preselected; selects stays null when none are stored.
            ArrayList<CategoryResp.Category> selects = null;
            if (!Utility.isCollectionEmpty(categories)) {
                for (CategoryResp.Category c : categories) {
                    if (selects == null) {
                        selects = new ArrayList<>();
                    }
                    CategoryResp.Category newC = new CategoryResp.Category();
                    newC.setId(c.getCategoryId());
                    newC.setName(c.getCategoryName());
                    selects.add(newC);
                }
            }
            startActivityForResult(CrmSelectPeriodFragment.newIntent(getActivity(), groupNumber, selects), 512);
        } else if (id == R.id.product_document_parent) {
            // A hidden confirm icon means read-only mode. An uploaded office file then opens in
            // the web viewer at the file view URL built from fileId, and anything else does
            // nothing.
            if (!ViewUtil.isVisible(rightImageButton)) {
                //只能读不能写
                if (!StringUtils.isEmpty(fileId) && Utility.isOfficeFile(fileName)) {
                    Intent intent = ViewWebPage.createIntent(getActivity(),
                            fileName, ApiUrls.formatApiUrl("/commons/file/view/%1$s", new Object[]{fileId}));
                    ViewWebPage.setFileMode(intent, true);
                    startActivity(intent);
                }
            } else {
                String filePath = null;
                // Pass the pending local document to the file chooser as a one-item JSON list so
                // it shows as selected; with no pending document the chooser gets null.
                if (wordFile != null) {
                    MediaQuery.MediaItemList mediaItemList = new MediaQuery.MediaItemList();
                    List<MediaQuery.MediaItem> infos = new ArrayList<>();
                    infos.add(wordFile);
                    mediaItemList.setItems(infos);
                    filePath = mediaItemList.toJson();
                }
                startActivityForResult(FileChooseMainTab.createIntent(getActivity(), getString(R.string.select_file_title), filePath),
                        513);
            }
        } else if (id == R.id.del) {
            // Delete only applies to an existing product. It marks the original item with status
            // "d" along with school and type, and sends it through the same submit call as a save,
            // so its response is handled the same way.
            if (!StringUtils.isEmpty(schoolId)) {
                if (original == null) {
                    return;
                }
                PrototypeRequest request = new PrototypeRequest();
                original.schoolId = Long.valueOf(schoolId);
                original.status = "d";
                original.type = type;
                original.typeName = typeName;
                request.setPrototype(original);
                showLoadingRes(R.string.submitting_data, true);
                initHandler();
                new CRMRequestSender(getActivity().getApplicationContext()).submitPrototype(request, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        type = bundle.getString("type");
        typeName = bundle.getString("type_name");
        original = PrototypeList.PrototypeItem.fromJson(bundle.getString("text"));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, StringUtils.emptyIfNull(typeName));
        UIAction.setSubtitle(this, R.string.crm_product_scheme);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setRightTextButton(view, R.string.edit_update, this);
        // These two buttons are looked up after the title buttons are installed and before
        // bindViews, which needs them for setEditable.
        rightButton = (Button) view.findViewById(R.id.title_right_btn);
        rightImageButton = (ImageButton) view.findViewById(R.id.title_right_img_btn);
        bindViews(view);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_crm_product, container, false);
    }

    @Override
    public void onProgress(int index) {
        // ignore
    }


    @Override
    public void onAllUploaded(Message message, int index) {
        List<Media> medias = message.getMedias();
        if (Utility.isCollectionEmpty(medias)) {
            showToastRes(R.string.action_failed);
            dismissLoading();
            return;
        }
        fileId = medias.get(0).getFileId();
        submitProduct();
    }
}
