/*
 * Shows the details of one library book or periodical and lets the user send an edit or scrap
 * message about it. onCreate reads the message type and id from the arguments. It then either asks
 * BookLogic for the record, or parses a JSON record from the "text" argument. onViewCreated finds
 * and labels the rows, and initActions picks the title and buttons for the type. The record is
 * bound either in onActivityCreated, when it was parsed, or in handleResponse, when it was
 * fetched. A button click builds a Message whose data names the item's RFID, sends it through
 * MessageManager, and handleResponse opens a search once the reply succeeds.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.SchoolIntents;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书详情
 */
@FragmentName("AlmsBookDetailFragment")
public class AlmsBookDetailFragment extends BaseFragment implements View.OnClickListener {

    private ImageView coverImage; // 头像
    private TextView isbnText; // ISBN
    private TextView rfidText; // RFID
    private TextView issnText; // 刊号
    private TextView nameText; // 听过名称
    private TextView authorText; // 作者
    private TextView publisherText; // 出版社
    private TextView publishTimeText; // 出版时间
    private TextView priceText; // 价格
    private TextView pageNumberText; // 页数 期数
    private TextView pageOpenText; // 开本
    private TextView categoryText; // 种别
    private TextView typeText; // 类型
    private TextView totalText; // 馆藏量
    private TextView remainText; // 在馆量
    private TextView recordTitleText; // 查看记录标题
    /**
     * Row views that initActions shows, and that onViewCreated hides for journals; they must be
     * looked up before initActions runs.
     */
    private View totalItem;
    private View remainItem;
    private View recordItem; // 查看记录

    private String messageType; // 消息根分类， 书籍还是期刊
    private String id; // 图书id｜期刊id
    /**
     * Only one of these two is used per instance, chosen by isJournalType. It is filled from the
     * parsed "text" argument in onCreate, or from a 7954 or 7958 response.
     */
    private PeriodicalPage.Periodical periodical;
    private BookPage.BookInfo bookInfo;

    /**
     * The extra keys "message_type" and "id" match the keys onCreate reads from getArguments().
     */
    public static Intent createIntent(Context context, String type, String id) {
        Intent intent = BaseFragment.createIntent(context, AlmsBookDetailFragment.class);
        intent.putExtra("message_type", type);
        intent.putExtra("id", id);
        return intent;
    }

    /**
     * Only "135306" selects the journal path. Every other type, including a null messageType, is
     * handled as a book.
     */
    private boolean isJournalType() {
        return "135306".equals(messageType);
    }

    /**
     * Returns early while the record is still being fetched, so calling this from
     * onActivityCreated before the reply arrives is harmless.
     */
    private void bindBookInfo() {
        if (bookInfo == null){
            return;
        }
        loadCoverImage(bookInfo.getCover());
        isbnText.setText(StringUtils.nullToEmpty(bookInfo.getIsbn()));
        rfidText.setText(StringUtils.nullToEmpty(bookInfo.getRfid()));
        nameText.setText(StringUtils.nullToEmpty(bookInfo.getName()));
        authorText.setText(StringUtils.nullToEmpty(bookInfo.getAuthor()));
        publisherText.setText(StringUtils.nullToEmpty(bookInfo.getPublisher()));
        publishTimeText.setText(StringUtils.nullToEmpty(bookInfo.getPublishTime()));
        // Price and page count go through String.valueOf with an explicit null check, so a missing
        // price shows "" instead of the text "null".
        priceText.setText(bookInfo.getPrice() == null ? "" : String.valueOf(bookInfo.getPrice()));
        pageNumberText.setText(bookInfo.getPageCount() == null ? "" : String.valueOf(bookInfo.getPageCount()));
        categoryText.setText(StringUtils.nullToEmpty(bookInfo.getCategory()));
        typeText.setText(StringUtils.nullToEmpty(bookInfo.getType()));
        totalText.setText(StringUtils.nullToEmpty(bookInfo.getTotal()));
        remainText.setText(StringUtils.nullToEmpty(bookInfo.getRemain()));
    }

    /**
     * Getters are passed straight to setText here. The ISBN row shows the CN value, and
     * pageOpenText and issnText exist only because onViewCreated created them in journal mode.
     */
    private void bindJournalInfo() {
        if (periodical == null){
            return;
        }
        isbnText.setText(periodical.getCn());
        issnText.setText(periodical.getIssn());
        rfidText.setText(periodical.getRfid());
        loadCoverImage(periodical.getCover());
        nameText.setText(periodical.getName());
        pageNumberText.setText(periodical.getPageCount());
        pageOpenText.setText(periodical.getFormat());
        priceText.setText(periodical.getPrice());
        publisherText.setText(periodical.getPublisher());
        publishTimeText.setText(periodical.getPublishTime());
        categoryText.setText(periodical.getCategory());
        typeText.setText(periodical.getType());
    }

    private void initActions(View view) {
        // "115008" and "135306" get a text edit button, whose clicks reach the title_right_btn
        // branch of onClick. The other types get an ok image button, handled by the
        // title_right_img_btn branch.
        if ("115008".equals(messageType)) {
            UIAction.setRightTextButton(view, R.string.edit_update, this);
            setTitleText(R.string.book_detail); //图书详情
            remainItem.setVisibility(View.VISIBLE);
            totalItem.setVisibility(View.VISIBLE);


            // The record row is clickable only for managers; other users never reach the
            // item_record branch of onClick.
            if (GroupSession.isManager()) {
                recordItem.setVisibility(View.VISIBLE);
                recordItem.setOnClickListener(this);
                recordTitleText.setText(R.string.book_record);
            }
        } else if ("135306".equals(messageType)) {
            UIAction.setRightTextButton(view, R.string.edit_update, this);
            setTitleText(R.string.journal_detail); //期刊详情
            // A non-manager sees the book_journal label; a manager's label is overwritten with
            // journal_query just below.
            recordTitleText.setText(R.string.book_journal);
            if (GroupSession.isManager()) {
                recordItem.setVisibility(View.VISIBLE);
                recordItem.setOnClickListener(this);
                recordTitleText.setText(R.string.journal_query);
            }
        } else if ("115007".equals(messageType)) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
            setTitleText(R.string.book_scrap); //图书报废
        } else {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
            setTitleText(R.string.journal_scrap); //期刊报废
        }
    }

    /**
     * 提交信息
     */
    private void submitMessage(String text) {
        // The message type is the caller's choice: messageType itself for the ok button, or the
        // type returned by AlmsBookEditFragment for the edit button.
        Message message = new Message();
        message.setType(text);
        message.setGroupNumber(GroupSession.getGroupNumber());
        // handleUiMessage runs after fillMessageSender, so a stored member name and avatar replace
        // whatever the sender fill set.
        Utility.fillMessageSender(message);
        handleUiMessage(message);
        // An id set earlier on the message is kept; a fresh one comes from
        // MessageManager.getMessage() only when none is present.
        if (message.getMsgId() == null) {
            message.setMsgId(Long.valueOf(MessageManager.getMessage()));
        }
        message.setStatus("1");
        List<ActivityInfo> list = new ArrayList<>();
        ActivityInfo activityInfo = new ActivityInfo();
        // The RFID is checked before showLoading, so an empty RFID shows a toast and returns
        // without sending anything or leaving a loading indicator up.
        String rfid = isJournalType() ? periodical.getRfid() : bookInfo.getRfid();
        if (StringUtils.isEmpty(rfid)) {
            showToast(R.string.rfid_data_error);
            return;
        }
        // The payload is a one-element JSON array of ActivityInfo whose targetCode is the item's
        // RFID.
        activityInfo.targetCode = rfid;
        list.add(activityInfo);

        String payload = Utility.toJsonString(list);
        showLoading(R.string.loading_data);
        message.setData(payload);
        // The reply comes back through getResponseListener() into handleResponse, where request id
        // 1026 is handled.
        MessageManager.getInstance(MGApp.getInstance()).sendMessage(message, getUserId(), getResponseListener());
    }

    /**
     * The same default drawable covers loading, failure and an empty URL, so the cover slot is
     * never blank. Images are cached in memory and on disk, and considerExifParams makes the
     * loader honour EXIF orientation.
     */
    private void loadCoverImage(String url) {
        DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.v_book_default_rote);
        builder.showImageOnFail(R.drawable.v_book_default_rote);
        builder.showImageForEmptyUri(R.drawable.v_book_default_rote);
        builder.postProcessor(new ImageLoaderUtils.CircleBitmapProcessor(true));

        DisplayImageOptions options = builder.build();
        ImageLoaderUtils.displayResolved(coverImage, url, options, null, R.drawable.v_book_default_rote);
    }


    @Override
    protected void handleResponse(Response response) {
        // Each branch below dismisses the loading indicator first. It then treats a null body or a
        // code other than 1 as failure and hands it to UIAction.handleFailure. Request ids not
        // matched here go to BaseFragment.
        int requestId = response.getRequestInfo().getRequestId();
        // A successful reply to 1026 opens the search of that message type, which shows the change.
        if (1026 == requestId) {
            dismissLoading();
            MessageListResp messagesResp = (MessageListResp) response.getData();
            if (messagesResp == null || messagesResp.getCode() != 1) {
                UIAction.handleFailure(this, getActivity(), response, 0);
            } else {
                startActivity(SchoolIntents.createSearchIntent(getActivity(), messageType));
            }
        }else if (7954 == requestId) {
            dismissLoading();
            // A 7954 reply carries a PeriodicalPage; its periodical replaces the held one and is
            // bound at once, since the views already exist by then.
            PeriodicalPage resp = (PeriodicalPage) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.handleFailure(this, getActivity(), response, 0);
            } else {
                periodical = resp.getPeriodical();
                bindJournalInfo();
            }
        }else if (7958 == requestId) {
            dismissLoading();
            // A 7958 reply carries a BookPage and is bound the same way through bindBookInfo.
            BookPage resp = (BookPage) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.handleFailure(this, getActivity(), response, 0);
            } else {
                bookInfo = resp.getBook();
                bindBookInfo();
            }
        }else
            super.handleResponse(response);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds a record parsed in onCreate. When onCreate started a network request instead, the
        // record is still null here and the bind method returns early.
        if (isJournalType()) {
            bindJournalInfo();
        } else {
            bindBookInfo();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }  else if (id == R.id.title_right_btn) {
            // The edit path sends the currently held object, as JSON, to AlmsBookEditFragment to get
            // the message type.
            String bookJson = Utility.toJsonString(isJournalType() ? periodical : bookInfo);
            // The returned type becomes the Message type in submitMessage, so edits are sent as
            // whatever message AlmsBookEditFragment selects.
            String type = AlmsBookEditFragment.getEditMessageType(getActivity(), bookJson, messageType);
            submitMessage(type);
        } else if (id == R.id.item_record) {
            // The record row is only clickable in these two types; the book branch passes the book
            // id, the journal branch passes the periodical's name.
            if ("115008".equals(messageType)) {
                // 图书查询记录
                startActivity(BookDetailReportFragment.createIntent(getActivity(), String.valueOf(bookInfo.getId()), GroupSession.getGroupNumber(), messageType));
            } else if ("135306".equals(messageType)) {
                // 期刊查询记录
                startActivity(PeriodicalCycleFragment.newIntent(getActivity(), periodical.getName(), messageType));
            }
        } else if (id == R.id.title_right_img_btn) {
            // For the scrap types the current messageType itself is the type of the sent message.
            submitMessage(messageType);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "text" argument is read only for the fallback below, when no id was given.
        String text = null;
        Bundle args = getArguments();
        if (args != null) {
            text = args.getString("text");
            messageType = args.getString("message_type");
            id = args.getString("id");
        }

        // A non-empty id always triggers a fetch, even when "text" is also present. Without an id,
        // an empty or unparseable "text" closes the fragment.
        if (isJournalType()) {
            if (StringUtils.isNotEmpty(id)) {
                showLoadingData();
                BookLogic bookLogic = new BookLogic(MGApp.getInstance());
                // showLoadingData runs before the request, and the matching dismissLoading runs in
                // handleResponse.
                bookLogic.requestPeriodicalDetail(id, getResponseListener());
            } else {
                if (StringUtils.isEmpty(text)) {
                    finishSelf();
                    return;
                }
                periodical = Utility.fromJsonString(text, PeriodicalPage.Periodical.class);
                if (periodical == null) {
                    finishSelf();
                }
            }
        } else {
            if (StringUtils.isNotEmpty(id)) {
                showLoadingData();
                BookLogic bookLogic = new BookLogic(MGApp.getInstance());
                bookLogic.requestBookDetailById(id, getResponseListener());
            } else {
                if (StringUtils.isEmpty(text)) {
                    finishSelf();
                    return;
                }
                bookInfo = Utility.fromJsonString(text, BookPage.BookInfo.class);
                if (bookInfo == null) {
                    finishSelf();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // In journal mode the ISBN row is relabelled as CN, and bindJournalInfo fills it with the
        // CN value.
        isbnText = UIAction.initItem(view, R.id.name_isbn, isJournalType() ? R.string.journal_cn : R.string.book_isbn);
        if (isJournalType()) {
            issnText = UIAction.initItem(view, R.id.name_issn, R.string.journal_issn);
            // The ISSN row is created only for journals; bindBookInfo never touches issnText, so
            // it stays null in book mode.
            ViewUtil.setVisible(UIAction.findParentById(issnText, R.id.item));
        }
        rfidText = UIAction.initItem(view, R.id.name_rfid, R.string.book_rfid);
        coverImage = (ImageView) view.findViewById(R.id.avatar);

        nameText = UIAction.initItem(view, R.id.name_item, R.string.payment_title);
        authorText = UIAction.initItem(view, R.id.author_item, R.string.v_book_author);
        publisherText = UIAction.initItem(view, R.id.house_item, R.string.v_book_house);
        publishTimeText = UIAction.initItem(view, R.id.house_time_item, R.string.v_book_house_time);
        pageNumberText = UIAction.initItem(view, R.id.page_number_item, R.string.v_book_page_number);
        if (isJournalType()) {
            pageOpenText = UIAction.initItem(view, R.id.page_open, R.string.page_open);
            ViewUtil.setVisible(UIAction.findParentById(pageOpenText, R.id.item));
        }
        priceText = UIAction.initItem(view, R.id.price_item, R.string.v_book_price);
        categoryText = UIAction.initItem(view, R.id.category_item, R.string.v_book_category);
        typeText = UIAction.initItem(view, R.id.type_item, R.string.v_book_type);
        totalItem = view.findViewById(R.id.item_total);
        totalText = UIAction.initItem(view, R.id.item_total, R.string.book_total);
        remainItem = view.findViewById(R.id.item_remain);
        remainText = UIAction.initItem(view, R.id.item_remain, R.string.book_remain);
        // Journals have no stock counts or author, so those rows' parent items are hidden; the
        // book path leaves their visibility to the layout and to initActions.
        if (isJournalType()) {
            ViewUtil.setGone(UIAction.findParentById(totalItem, R.id.item));
            ViewUtil.setGone(UIAction.findParentById(remainItem, R.id.item));
            ViewUtil.setGone(UIAction.findParentById(authorText, R.id.item));
        }
        recordItem = view.findViewById(R.id.item_record);
        // recordTitleText is the key label inside the record row, and initActions sets it per
        // type, so this lookup must come before initActions.
        recordTitleText = (TextView) recordItem.findViewById(R.id.key);
        initActions(view);
    }

    /**
     * Looks up the latest stored member entry for this group and the current user. When one is
     * found, its name and avatar are copied onto the outgoing message; when none is found, the
     * message is left as it was.
     */
    protected void handleUiMessage(Message message) {
        ContentQueries.Member member = ContentQueries.Member.queryLatest(getActivity(), GroupSession.getGroupNumber(), getUserId(), getUserId());
        if (member != null) {
            message.setUserName(member.getName());
            message.setAvatar(member.getAvatar());
        }

    }
    /**
     * Supplies the layout that holds every row id looked up in onViewCreated.
     */
    @Override
    protected int getRootLayoutId() {
        return R.layout.alms_book_detail;
    }
}
