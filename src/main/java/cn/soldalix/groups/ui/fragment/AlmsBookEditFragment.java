/*
 * Edits a book or journal record passed in as JSON, then either posts it as a group message or
 * sends it as a modify request, depending on the message type. The message type read from the
 * arguments drives everything downstream: isJournal picks the model and the layout rows,
 * updateTitle picks the title, and the submit step picks a message or a modify call. The lifecycle
 * sets the order: onCreate parses the data, onViewCreated builds the rows, and onActivityCreated
 * fills them. Clicks, picker results and server responses then update the rows and the shared
 * bookInfo or periodicalInfo, and submit copies the rows back into that model.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.SchoolIntents;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

@FragmentName("AlmsBookEditFragment")
public class AlmsBookEditFragment extends BaseFragment implements View.OnClickListener, ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback, OptionsDialog.OnItemSelectedListener {
    /**
     * Parsed book model for the non-journal types; null for journal types. Submit writes the
     * edited rows back into this same object.
     */
    private BookPage.BookInfo bookInfo;
    /**
     * Parsed journal model, set only when isJournal is true at onCreate.
     */
    private PeriodicalPage.Periodical periodicalInfo;
    /**
     * Category id last passed to updateCategory. After a successful message post it is reused to
     * ask for the seed number again; it stays null until a category is chosen in this session.
     */
    private String lastCategoryId;
    private String msgType;
    /**
     * School id derived in onCreate. Both submit paths run it through Long.parseLong, so it must
     * be numeric text or the submit throws.
     */
    private String remoteId;
    private ImageView avatar;
    private TextView isbn;
    private TextView rfid;
    private TextView name;
    private TextView author;
    private TextView house;
    private TextView houseTime;
    private TextView pageNumber;
    private TextView price;
    private TextView desc;
    private TextView category;
    private TextView type;
    private TextView donatePerson;
    /**
     * Donor picked through the request-3 picker. It stays null until a pick is made, and
     * sendMessage then falls back to the current user as sender.
     */
    private GroupRelationInfo donor;
    private ImagePickerHelper imagePicker;

    private TextView cnNumber;
    private TextView journalNum;
    private TextView journalTotalNum;
    private TextView volumeNumber;
    private TextView pageOpen;
    private TextView publishCycle;

    /**
     * Both option dialogs and their string arrays are built on first click and reused, so
     * onItemSelected can tell the dialogs apart by identity.
     */
    private OptionsDialog pagePicker;
    private OptionsDialog cyclePicker;
    private String[] pageOptions;
    private String[] cycles;

    /**
     * 创建填写界面
     *
     * @param context   上下文
     * @param text      传递的数据
     * @param msgType   消息类型
     * @return 编辑界面Intent
     */
    public static Intent newIntent(Context context, String text, String msgType) {
        // The "text" and "msg_type" keys must match the ones onCreate reads back from
        // getArguments.
        Intent intent = createIntent(context, AlmsBookEditFragment.class);
        intent.putExtra("text", text);
        intent.putExtra("msg_type", msgType);
        intent.putExtra("na_sim", 32);
        return intent;
    }

    /**
     * Opens the edit screen for a book or journal held as JSON and gives the message type that the
     * detail screen submits for it.
     */
    public static String getEditMessageType(Context context, String text, String msgType) {
        // Starts the edit screen and hands back the given type unchanged; the result of the edit
        // is not returned here.
        context.startActivity(newIntent(context, text, msgType));
        return msgType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed before parsing, so updateCategory and the submit paths can rely on it once the
        // fragment is created.
        remoteId = Utility.getRemoteId(MGApp.getInstance(), getCurrentUserId(), GroupSession.getGroupNumber());
        Bundle args = getArguments();
        String text;
        // Without arguments, text stays null, and the empty check below closes the screen.
        if (args != null) {
            text = args.getString("text");
            msgType = args.getString("msg_type");
        } else {
            text = null;
        }
        //数据为空就不进入了
        if (StringUtils.isEmpty(text)) {
            finishSelf();
            return;
        }
        //根据消息类型不同数据转换不同
        if (isJournal()) {
            periodicalInfo = Utility.fromJsonString(text, PeriodicalPage.Periodical.class);
            // A JSON string that does not parse ends the screen in the same way as empty text.
            if (periodicalInfo == null) {
                finishSelf();
            }
        } else {
            bookInfo = Utility.fromJsonString(text, BookPage.BookInfo.class);
            if (bookInfo == null) {
                finishSelf();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.alms_book_edit;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        updateTitle();

        // The RFID row uses numeric input for both kinds; for the detail-edit types it is hidden
        // further down.
        rfid = UIAction.initTextItem(view, R.id.name_rfid, R.string.book_rfid, R.string.hint_should);
        rfid.setInputType(InputType.TYPE_CLASS_NUMBER);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        view.findViewById(R.id.book_avatar).setOnClickListener(this);
        name = UIAction.initTextItem(view, R.id.name_item, R.string.payment_title, R.string.hint_should);
        author = UIAction.initTextItem(view, R.id.author_item, R.string.v_book_author, R.string.hint_should);
        house = UIAction.initTextItem(view, R.id.house_item, R.string.v_book_house, R.string.hint_optional);
        houseTime = UIAction.initTextItem(view, R.id.house_time_item, R.string.v_book_house_time, R.string.hint_optional);
        pageNumber = UIAction.initTextItem(view, R.id.page_number_item, R.string.v_book_page_number, R.string.hint_optional);
        pageNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        price = UIAction.initTextItem(view, R.id.price_item, R.string.v_book_price, R.string.hint_optional);
        // Books take price through a phone keypad so a decimal point can be typed; fillJournalInfo
        // switches journals to plain numeric input.
        price.setInputType(InputType.TYPE_CLASS_PHONE);
        category = UIAction.initClickableTextItem(view, R.id.category_item, R.string.v_book_category, this, R.string.category_hint);
        type = UIAction.initTextItem(view, R.id.type_item, R.string.v_book_type, R.string.hint_optional);
        View descLayout = view.findViewById(R.id.desc_item);
        UIAction.setItemBackground(descLayout, R.drawable.bg_pref_item_divider_none);
        desc = UIAction.initDescItem(view, R.id.desc_item, R.string.v_book_info_hint);

        // Journal types turn the ISBN row into an ISSN row, show the CN, issue, total, volume,
        // page-size and cycle rows, and hide the author and description rows. Submit therefore
        // never reads author or desc for journals.
        if (isJournal()) {
            isbn = UIAction.initTextItem(view, R.id.name_isbn, R.string.journal_issn, R.string.hint_should);
            cnNumber = UIAction.initTextItem(view, R.id.item_cn, R.string.journal_cn, R.string.hint_optional);
            cnNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
            ViewUtil.setVisible(UIAction.findParentById(cnNumber, R.id.item));
            journalNum = UIAction.initTextItem(view, R.id.journal_num, R.string.journal_num, R.string.hint_should);
            journalTotalNum = UIAction.initTextItem(view, R.id.journal_total_num, R.string.journal_total_num, R.string.hint_optional);
            volumeNumber = UIAction.initTextItem(view, R.id.volume_number, R.string.volume_number, R.string.hint_optional);
            ViewUtil.setVisible(UIAction.findParentById(journalNum, R.id.item));
            ViewUtil.setVisible(UIAction.findParentById(journalTotalNum, R.id.item));
            ViewUtil.setVisible(UIAction.findParentById(volumeNumber, R.id.item));
            ViewUtil.setGone(UIAction.findParentById(author, R.id.item));
            pageOpen = UIAction.initClickableTextItem(view, R.id.page_open, R.string.page_open, this, R.string.hint_optional);
            ViewUtil.setVisible(UIAction.findParentById(pageOpen, R.id.item));
            publishCycle = UIAction.initClickableTextItem(view, R.id.publish_cycle, R.string.publish_cycle, this, R.string.hint_optional);
            ViewUtil.setVisible(UIAction.findParentById(publishCycle, R.id.item));
            descLayout.setVisibility(View.GONE);
        } else {
            // The book ISBN row is built as a clickable item, but with a null listener.
            isbn = UIAction.initClickableTextItem(view, R.id.name_isbn, R.string.book_isbn, null, R.string.hint_should);
            isbn.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // The donor row is created only for these two types. Every other use of donatePerson
        // (loadDonorName and request 3) sits behind the same type check or behind a click on this
        // row.
        if ("135302".equals(msgType)
                || "115002".equals(msgType)
        ) {
            if ("135302".equals(msgType)) {
                donatePerson = UIAction.initSelectItem(view, R.id.donate_person, R.string.book_donate_person, this);
            } else {
                donatePerson = UIAction.initSelectItem(view, R.id.donate_person, R.string.alms_person_title, this);
            }
            ViewUtil.setVisible(UIAction.findParentById(donatePerson, R.id.item));
        }

        if ("115008".equals(msgType)
                || "135306".equals(msgType)) { // 修改详情画面，没有rfid项目
            UIAction.findParentById(rfid, R.id.item).setVisibility(View.GONE);
        }
    }

    /**
     * If no type matches, the title set by the base class is left as it is.
     */
    private void updateTitle() {
        if ("115008".equals(msgType)) { // 修改书籍详情画面
            setTitleAndSubTitleRes(R.string.book_detail, R.string.edit_info);
        } else if ("135306".equals(msgType)) { // 修改期刊详情画面
            setTitleAndSubTitleRes(R.string.journal_detail, R.string.edit_info);
        } else if ("135301".equals(msgType)) {
            setTitleAndSubTitleRes(R.string.journal_put, R.string.edit_info);
        } else if ("115006".equals(msgType)) {
            setTitleAndSubTitleRes(R.string.book_put, R.string.edit_info);
        } else if ("135302".equals(msgType)) {
            setTitleAndSubTitleRes(R.string.book_donate, R.string.edit_info);
        } else if ("115002".equals(msgType)) {
            setTitleAndSubTitleRes(R.string.alms_book_title, R.string.edit_info);
        }
    }

    /**
     * "135302" counts as a journal even though updateTitle gives it the book_donate title, so its
     * data, rows and submit all follow the journal path.
     */
    private boolean isJournal() {
        return "135302".equals(msgType)
                || "135306".equals(msgType) // 修改期刊详情画面
                || "135301".equals(msgType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Filling waits for onActivityCreated so that the rows built in onViewCreated already
        // exist.
        if (isJournal()) {
            fillJournalInfo();
        } else {
            fillBookInfo();
        }
        // Runs after the fill, so for the donation types the donor row shows the current user's
        // profile name until another donor is picked.
        loadDonorName();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Cover picker requests go to the shared helper before the null-data check, so the
            // helper also receives results that carry no data.
            case 7001:
            case 7002:
            case 7003:
                getCoverUploader().handleActivityResult(requestCode, resultCode, data);
                return;
        }

        if (data == null) {
            return;
        }

        switch (requestCode) {
            // Request 1 comes from the book category picker. It shows the name, stores the
            // category value as the book type, and asks for a seed number for the new category id.
            case 1:
                String text = data.getStringExtra("text");
                BookPage.BookInfo info = Utility.fromJsonString(text, BookPage.BookInfo.class);
                if (info == null) {
                    return;
                }
                category.setText(info.getViewName());
                bookInfo.setBookType(info.getValue());
                updateCategory(String.valueOf(info.getId()));
                break;
            // Request 2 is the journal counterpart of request 1; it stores the chosen id as the
            // periodical's category.
            case 2:
                text = data.getStringExtra("text");
                PeriodicalPage.Periodical periodical = Utility.fromJsonString(text, PeriodicalPage.Periodical.class);
                if (periodical == null) {
                    return;
                }
                category.setText(periodical.getViewName());
                periodicalInfo.setCategoryId(periodical.getId());
                updateCategory(String.valueOf(periodical.getId()));
                break;
            // Request 3 comes from the donor picker. Empty or unparsable text clears the row but
            // keeps any earlier donor in the field.
            case 3:
                text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    donatePerson.setText("");
                    break;
                }
                GroupRelationInfo donor = Utility.fromJsonString(text, GroupRelationInfo.class);
                if (donor == null) {
                    donatePerson.setText("");
                    break;
                }

                // A donor whose user type is "2" is shown as blank and is not stored, so
                // this.donor keeps its earlier value.
                if("2".equals(donor.getUserType())) {
                    donatePerson.setText("");
                } else {
                    donatePerson.setText(donor.getName());
                    this.donor = donor;
                }
                break;
            default:
                // Request codes that this screen does not handle, and that carry data, go to the
                // base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks arrive from the title buttons, the cover, the category, donor and journal
        // pickers. Anything else goes to the base class.
        if (R.id.title_left_img_btn == id) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (R.id.book_avatar == id) {
            getCoverUploader().show();
        } else if (R.id.category_item == id) {
            chooseCategory();
        } else if (R.id.title_right_img_btn == id) {
            if (isJournal()) {
                submitJournal();
            } else {
                submitBook();
            }
        } else if (R.id.donate_person == id) {
            // The donor picker opens only when the group type is "5", and it gets the current
            // donor as JSON, or null when none is chosen. Its result comes back as request 3.
            if ("5".equals(GroupSession.getGroupType())) {
                String json = (donor != null) ? Utility.toJsonString(donor) : null;
                startActivityForResult(SelectCommendGroupFragment2.newIntent(getActivity(), GroupSession.getGroupId2(), GroupSession.getGroupNumber(), json, false, null), 3);
            }
        } else if (R.id.publish_cycle == id) {
            if (cycles == null) {
                cycles = getResources().getStringArray(R.array.journal_cycles);
            }
            if (cyclePicker == null) {
                cyclePicker = OptionsDialog.create(getActivity());
                // The item ids 1010 to 1013 map one to one onto cycles[0..3] in onItemSelected, so
                // the array resource needs at least four entries.
                cyclePicker.addItem(1010, cycles[0]);
                cyclePicker.addItem(1011, cycles[1]);
                cyclePicker.addItem(1012, cycles[2]);
                cyclePicker.addItem(1013, cycles[3]);
                cyclePicker.setOnItemSelectedListener(this);
            }
            cyclePicker.show();
        } else if (R.id.page_open == id) {
            if (pageOptions == null) {
                pageOptions = getResources().getStringArray(R.array.journal_pages);
            }
            if (pagePicker == null) {
                pagePicker = OptionsDialog.create(getActivity());
                // The ids 2010 to 2017 map onto pageOptions[0..7], so the page-size array needs at
                // least eight entries.
                pagePicker.addItem(2010, pageOptions[0]);
                pagePicker.addItem(2011, pageOptions[1]);
                pagePicker.addItem(2012, pageOptions[2]);
                pagePicker.addItem(2013, pageOptions[3]);
                pagePicker.addItem(2014, pageOptions[4]);
                pagePicker.addItem(2015, pageOptions[5]);
                pagePicker.addItem(2016, pageOptions[6]);
                pagePicker.addItem(2017, pageOptions[7]);
                pagePicker.setOnItemSelectedListener(this);
            }
            pagePicker.show();
        } else {
            super.onClick(v);
        }
    }

    private void chooseCategory() {
        if (isJournal()) {
            // Journal and book pickers use different request codes, 2 and 1, which
            // onActivityResult uses to decide which model to update.
            startActivityForResult(PeriodicalCategoryFragment.createIntent(getActivity()), 2);
        } else {
            startActivityForResult(BookCategoryFragment.newIntent(getActivity()), 1);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Granted permissions go on to the cover helper, which then captures or picks the cover.
        getCoverUploader().onPermissionsGranted(requestCode, perms);
    }

    /**
     * A single helper instance handles clicks, permission grants and activity results, so its
     * state carries over between those calls. This fragment is passed as its selection listener
     * and its result callback.
     */
    private ImagePickerHelper getCoverUploader() {
        if (imagePicker == null) {
            imagePicker = new ImagePickerHelper(getActivity(), this, this, this);
        }
        return imagePicker;
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses are routed by request id. Branches that finish a submit or post dismiss the
        // loading indicator, and the two seed-number branches only update the type row.
        int what = response.getRequestInfo().getRequestId();
        // A PeriodicalPage with code 1 counts as success: the search screens are told to refresh
        // and this screen closes. Any other result shows the server message and keeps the screen
        // open for corrections.
        if (7959 == what) {
            dismissLoading();
            PeriodicalPage periodical = (PeriodicalPage) response.getData();
            if ((periodical != null) && (1 == periodical.getCode())) {
                sendSearchUpdate();
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else if (7962 == what) {
            dismissLoading();
            BookPage book = (BookPage) response.getData();
            if ((book != null) && (1 == book.getCode())) {
                sendSearchUpdate();
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else if (7964 == what) {
            BookPage book = (BookPage) response.getData();
            if ((book != null) && (1 == book.getCode())) {
                BookPage.BookInfo info = book.getBook();
                if (info != null) {
                    type.setText(info.getSeedNumber());
                }
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else if (7965 == what) {
            PeriodicalPage periodical = (PeriodicalPage) response.getData();
            if ((periodical != null) && (1 == periodical.getCode())) {
                PeriodicalPage.Periodical info = periodical.getPeriodical();
                if (info != null) {
                    type.setText(info.getSeedNumber());
                }
            }
        } else if (1026 == what) {
            dismissLoading();
            MessageListResp resp = (MessageListResp) response.getData();
            if ((resp == null) || 1 != resp.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            } else {
                // A type not listed below leaves str empty, and that empty string is what gets
                // shown.
                String str = "";
                if ("115002".equals(msgType)) {
                    str = getString(R.string.donate_success);
                } else if ("135302".equals(msgType)) {
                    str = getString(R.string.donate2_success);
                } else if ("135303".equals(msgType)
                        || "115007".equals(msgType)) {
                    str = getString(R.string.scrap_success);
                } else if ("115006".equals(msgType)
                        || "135301".equals(msgType)) {
                    str = getString(R.string.stock_success);
                }

                showMessage(str);
                String categoryId = lastCategoryId;
                updateCategory(categoryId);
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * The id is recorded before the request so that the reply path after a message post can repeat
     * it. A new BookLogic is built for each call, and replies come back through handleResponse.
     */
    private void updateCategory(String categoryId) {
        lastCategoryId = categoryId;
        if (isJournal()) {
            new BookLogic(getAppContext()).requestPeriodicalSeedNumber(remoteId, categoryId, createWeakResponseListener());
        } else {
            new BookLogic(getAppContext()).requestBookSeedNumber(remoteId, categoryId, createWeakResponseListener());
        }

    }

    /**
     * 发送消息广播, 更新搜索界面
     */
    private void sendSearchUpdate() {
        // The broadcast goes through LocalBroadcastManager, so only receivers in this app process
        // get it. The screen closes right after sending.
        Intent intent = new Intent("cn.soldalix.school.action.search_update");
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
        finishSelf();
    }

    /**
     * Null model fields show as empty text. Price and page count are boxed numbers turned into
     * strings, so a price of 12.5f shows as "12.5".
     */
    private void fillBookInfo() {
        if (bookInfo == null) {
            return;
        }
        loadCover(bookInfo.getLogo());
        isbn.setText(StringUtils.nullToEmpty(bookInfo.getIsbn()));
        rfid.setText(StringUtils.nullToEmpty(bookInfo.getTargetCode()));
        name.setText(StringUtils.nullToEmpty(bookInfo.getName()));
        author.setText(StringUtils.nullToEmpty(bookInfo.getAuthor()));
        house.setText(StringUtils.nullToEmpty(bookInfo.getBookConcern()));
        houseTime.setText(StringUtils.nullToEmpty(bookInfo.getPublishingDate()));
        // The category row shows the type name stored with the book; the seed number fills the
        // type row.
        price.setText(bookInfo.getPrice() == null ? "" : String.valueOf(bookInfo.getPrice()));
        pageNumber.setText(bookInfo.getPageCount() != null ? String.valueOf(bookInfo.getPageCount()) : "");
        desc.setText(StringUtils.nullToEmpty(bookInfo.getDescription()));
        category.setText(StringUtils.nullToEmpty(bookInfo.getTypename()));
        type.setText(StringUtils.nullToEmpty(bookInfo.getSeedNumber()));
    }

    /**
     * The check mirrors the one in onViewCreated, which ensures donatePerson exists before setText
     * is called.
     */
    private void loadDonorName() {
        if ("135302".equals(msgType)
            || "115002".equals(msgType)
        ) {
            // The profile is looked up by the current user id; if no profile is found, the row
            // stays empty.
            ContentQueries.UserProfile userProfile = ContentQueries.UserProfile.findByUserId(getActivity(), getCurrentUserId());
            if (userProfile != null) {
                donatePerson.setText(StringUtils.nullToEmpty(userProfile.getName()));
            }
        }
    }

    /**
     * Journal fields are all strings, so each one goes through nullToEmpty with no number
     * formatting.
     */
    private void fillJournalInfo() {
        if (periodicalInfo == null) {
            return;
        }
        isbn.setText(StringUtils.nullToEmpty(periodicalInfo.getIssn()));
        cnNumber.setText(StringUtils.nullToEmpty(periodicalInfo.getCnCode()));
        rfid.setText(StringUtils.nullToEmpty(periodicalInfo.getRfid()));
        loadCover(periodicalInfo.getLogo());
        name.setText(StringUtils.nullToEmpty(periodicalInfo.getName()));
        journalNum.setText(StringUtils.nullToEmpty(periodicalInfo.getPeriodicalNo()));
        journalTotalNum.setText(StringUtils.nullToEmpty(periodicalInfo.getPeriodicalTotal()));
        volumeNumber.setText(StringUtils.nullToEmpty(periodicalInfo.getVolumeNo()));
        publishCycle.setText(StringUtils.nullToEmpty(periodicalInfo.getPublicationCycle()));
        pageNumber.setText(StringUtils.nullToEmpty(periodicalInfo.getPageCount()));
        pageOpen.setText(StringUtils.nullToEmpty(periodicalInfo.getFormat()));
        house.setText(StringUtils.nullToEmpty(periodicalInfo.getBookConcern()));
        houseTime.setText(StringUtils.nullToEmpty(periodicalInfo.getPublishingDate()));
        price.setText(StringUtils.nullToEmpty(periodicalInfo.getPrice()));
        // Switches the price row, which onViewCreated set to phone input, to numeric input for
        // journals.
        price.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Journals show the stored category id in the category row, whereas books show a type
        // name.
        category.setText(StringUtils.nullToEmpty(periodicalInfo.getCategoryId()));
        type.setText(StringUtils.nullToEmpty(periodicalInfo.getSeedNumber()));
    }

    /**
     * Required fields are checked in order: ISBN, RFID, name, author. Each passing value is
     * written into bookInfo before the next check, so a failed submit leaves the earlier fields
     * already updated in the model.
     */
    private void submitBook() {
        if (bookInfo == null) {
            return;
        }

        String isbnStr = isbn.getText().toString().trim();
        if (StringUtils.isEmpty(isbnStr)) {
            showToastText(R.string.enter_isbn_code);
            return;
        }
        bookInfo.setIsbn(isbnStr);

        String rfidStr = rfid.getText().toString().trim();
        if (StringUtils.isEmpty(rfidStr)) {
            showToastText(R.string.please_input_rfid);
            return;
        }
        bookInfo.setTargetCode(rfidStr);

        String nameStr = name.getText().toString().trim();
        if (StringUtils.isEmpty(nameStr)) {
            showMessage(getString(R.string.please_input_book_name));
            return;
        }
        bookInfo.setName(nameStr);

        String authorStr = author.getText().toString().trim();
        if (StringUtils.isEmpty(authorStr)) {
            showMessage(getString(R.string.please_input_author_name));
            return;
        }
        bookInfo.setAuthor(authorStr);

        String bookConcernStr = house.getText().toString().trim();
        if (StringUtils.isEmpty(isbnStr) && StringUtils.isEmpty(bookConcernStr)) {
            showMessage(getString(R.string.please_input_publish_name));
            return;
        }
        bookInfo.setBookConcern(bookConcernStr);

        String publishingDateStr = houseTime.getText().toString().trim();
        // Optional fields are written only when they are non-empty, so clearing a row keeps the
        // value that came in with the JSON instead of erasing it.
        if (StringUtils.isNotEmpty(publishingDateStr)) {
            bookInfo.setPublishingDate(publishingDateStr);
        }

        // Page count and price go through Integer.parseInt and Float.parseFloat, and text either
        // parser rejects stops the submit with the field's prompt.
        String pageCountStr = pageNumber.getText().toString().trim();
        // For example, "300" is stored as 300, while "3a0" shows the page-count prompt and nothing
        // is sent.
        if (StringUtils.isNotEmpty(pageCountStr)) {
            try {
                bookInfo.setPageCount(Integer.parseInt(pageCountStr));
            } catch (NumberFormatException e) {
                showToastText(R.string.v_book_page_number);
                return;
            }
        }

        String priceStr = price.getText().toString().trim();
        // "12.5" is stored as 12.5f. Text such as "12-5", which the phone keypad allows, makes
        // Float.parseFloat throw, so the price prompt is shown.
        if (StringUtils.isNotEmpty(priceStr)) {
            try {
                bookInfo.setPrice(Float.parseFloat(priceStr));
            } catch (NumberFormatException e) {
                showToastText(R.string.v_book_price);
                return;
            }
        }

        String seedNumberStr = type.getText().toString().trim();
        if (StringUtils.isNotEmpty(seedNumberStr)) {
            bookInfo.setSeedNumber(seedNumberStr);
        }

        String descriptionStr = desc.getText().toString().trim();
        if (StringUtils.isNotEmpty(descriptionStr)) {
            bookInfo.setDescription(descriptionStr);
        }

        // Each path sets the school id, so it is written even for records that already carried
        // one.
        bookInfo.setSchoolId(Long.parseLong(remoteId));
        // "115006" posts the record as a message and keeps its id. "115002" clears the id first,
        // so the server sees the donated copy as a new record. Other types go through modifyBook,
        // tagged with the current user as sender.
        if ("115006".equals(msgType) || "115002".equals(msgType)) {
            if ("115002".equals(msgType)) {
                bookInfo.setId(null);
            }
            sendMessage(bookInfo);
        } else {
            BookPage bookPage = new BookPage();
            bookInfo.setFromUserId(Long.parseLong(getCurrentUserId()));
            bookPage.setBook(bookInfo);
            showLoadingData();
            new BookLogic(getAppContext()).modifyBook(bookPage, createWeakResponseListener());
        }
    }

    /**
     * Covers are drawn as circles, with the default book drawable used while loading, on failure
     * and for an empty URL. They are cached in memory and on disk.
     */
    private void loadCover(String logo) {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.v_book_default_rote);
        builder.showImageOnFail(R.drawable.v_book_default_rote);
        builder.showImageForEmptyUri(R.drawable.v_book_default_rote);
        builder.postProcessor(new ImageLoaderUtils.CircleBitmapProcessor(true));
        com.nostra13.universalimageloader.core.DisplayImageOptions options = builder.build();
        ImageLoaderUtils.displayResolved(avatar, logo, options, null,  R.drawable.v_book_default_rote);
    }

    /**
     * Builds a group message carrying the record as JSON and posts it, showing the loading
     * indicator until the reply arrives in handleResponse.
     */
    private void sendMessage(Object o) {
        Message message = new Message();
        message.setType(msgType);
        message.setGroupId(GroupSession.getGroupNumber());
        message.setRefId(MessageManager.getMessage());
        Utility.fillMessageSender(message);
        // For the donation types, a picked donor replaces the sender's avatar, name and id.
        // Without a donor, the current user is the sender, and getCurrentUserId must parse as a
        // long.
        if (("135302".equals(msgType) || "115002".equals(msgType))
                && donor != null) {
            message.setFromUserAvatar(donor.getAvatar());
            message.setFromUserName(donor.getName());
            message.setFromUserId(donor.getUserId2());
        } else {
            message.setFromUserAvatar(UserInfo.getInstance().getAvatar());
            message.setFromUserName(UserInfo.getInstance().getName());
            message.setFromUserId(Long.parseLong(getCurrentUserId()));
        }

        // These two types wrap the record in a one-element list, so the JSON is an array like
        // [{...}]. Other types send the bare object.
        if ("135301".equals(msgType)
                || "115006".equals(msgType)) {
            List<Object> list = new ArrayList<>();
            list.add(o);
            o = list;
            message.setMsgJson(Utility.toJsonString(o));
        } else { // 捐赠的消息体不是数组
            message.setMsgJson(Utility.toJsonString(o));
        }

        showLoadingData();
        MessageManager.getInstance(getAppContext()).postMessage(message, getCurrentUserId(), false, createWeakResponseListener());
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String result) {
        helper.uploadImage(result, R.string.uploading_cover_page, false);
    }

    @Override
    public void onResult(ImagePickerHelper helper, String result, Response response) {
        dismissLoading();
        // An empty result means the upload produced no URL. The model keeps its old logo and the
        // server message is shown.
        if (StringUtils.isEmpty(result)) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // The uploaded URL goes into whichever model this type uses and is then displayed; it only
        // reaches the server at the next submit.
        if (isJournal()) {
            periodicalInfo.setLogo(result);
        } else {
            bookInfo.setLogo(result);
        }
        loadCover(result);
    }

    /**
     * Required fields are checked in order: ISSN, name, RFID, issue number. As with books, each
     * accepted value is written before the next check runs.
     */
    private void submitJournal() {
        if (periodicalInfo == null) {
            return;
        }

        String isbnStr = isbn.getText().toString().trim();
        if (StringUtils.isEmpty(isbnStr)) {
            showToastText(R.string.please_enter_issn);
            return;
        }
        periodicalInfo.setIssn(isbnStr);

        String nameStr = name.getText().toString().trim();
        if (StringUtils.isEmpty(nameStr)) {
            showToastText(R.string.please_enter_periodical_name);
            return;
        }
        periodicalInfo.setName(nameStr);

        String rfidStr = rfid.getText().toString().trim();
        if (StringUtils.isEmpty(rfidStr)) {
            showToastText(R.string.please_enter_rfid);
            return;
        }
        periodicalInfo.setRfid(rfidStr);
        // The RFID is stored twice, as rfid and as the target code.
        periodicalInfo.setTargetCode(rfidStr);

        String periodicalNoStr = journalNum.getText().toString().trim();
        if (StringUtils.isEmpty(periodicalNoStr)) {
            showToastText(R.string.please_enter_periodical_no);
            return;
        }
        periodicalInfo.setPeriodicalNo(periodicalNoStr);

        String cnStr = cnNumber.getText().toString().trim();
        if (StringUtils.isNotEmpty(cnStr)) {
            periodicalInfo.setCnCode(cnStr);
        }
        String totalStr = journalTotalNum.getText().toString().trim();
        if (StringUtils.isNotEmpty(totalStr)) {
            periodicalInfo.setPeriodicalTotal(totalStr);
        }
        String volumeStr = volumeNumber.getText().toString().trim();
        if (StringUtils.isNotEmpty(volumeStr)) {
            periodicalInfo.setVolumeNo(volumeStr);
        }
        String bookConcernStr = house.getText().toString().trim();
        if (StringUtils.isNotEmpty(bookConcernStr)) {
            periodicalInfo.setBookConcern(bookConcernStr);
        }

        String publishingDateStr = houseTime.getText().toString().trim();
        if (StringUtils.isNotEmpty(publishingDateStr)) {
            periodicalInfo.setPublishingDate(publishingDateStr);
        }
        String publicationCycleStr = publishCycle.getText().toString().trim();
        if (StringUtils.isNotEmpty(publicationCycleStr)) {
            periodicalInfo.setPublicationCycle(publicationCycleStr);
        }

        // Page count, price and the other journal numbers are stored as trimmed strings without
        // parsing, so no format check happens here.
        String pageCountStr = pageNumber.getText().toString().trim();
        if (StringUtils.isNotEmpty(pageCountStr)) {
            periodicalInfo.setPageCount(pageCountStr);
        }

        String formatStr = pageOpen.getText().toString().trim();
        if (StringUtils.isNotEmpty(formatStr)) {
            periodicalInfo.setFormat(formatStr);
        }
        String priceStr = price.getText().toString().trim();
        if (StringUtils.isNotEmpty(priceStr)) {
            periodicalInfo.setPrice(priceStr);
        }

        String seedNumberStr = type.getText().toString().trim();
        if (StringUtils.isNotEmpty(seedNumberStr)) {
            periodicalInfo.setSeedNumber(seedNumberStr);
        }

        periodicalInfo.setSchoolId(Long.parseLong(remoteId));
        // "135301" posts the journal as a list message with its id. "135302" clears the id and
        // posts the bare object. Other journal types call modifyPeriodical, and their replies
        // arrive in the PeriodicalPage branch of handleResponse.
        if ("135301".equals(msgType) || "135302".equals(msgType)) {
            if ("135302".equals(msgType)) {
                periodicalInfo.setId(null);
            }
            sendMessage(periodicalInfo);
        } else {
            PeriodicalPage page = new PeriodicalPage();
            page.setPeriodical(periodicalInfo);
            showLoadingData();
            new BookLogic(getAppContext()).modifyPeriodical(page, createWeakResponseListener());
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // The item id minus the dialog's base gives the array index; for example, cycle item 1012
        // gives index 2, and page item 2015 gives pageOptions[5].
        int index = item.getId();
        if (dialog == cyclePicker) {
            index -= 1010;
            publishCycle.setText(cycles[index]);
        } else if (dialog == pagePicker) {
            index -= 2010;
            pageOpen.setText(pageOptions[index]);
        }
    }
}
