/*
 * Shows one course entry: a header with its attachment, counts and rating, above a paged list of
 * replies with an input panel for writing new ones. onCreate reads the arguments, onViewCreated
 * builds the list, header and input panel and starts loader 2, and onActivityCreated fills the
 * header, registers content observers and asks the server for the first reply page. Server pages
 * come back through handleResponse, which moves the ReplyLoader's last time and makes it reload
 * from the local reply table; onLoadFinished then hands the rows to ReplyListAdapter2. Dialogs for
 * rating, per-reply actions and course actions all report back to this fragment, and content
 * changes re-run loadCourseInfo through the UI handler.
 */
package cn.soldalix.groups.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries.Attachment;
import cn.soldalix.groups.logic.content.ContentQueries.MessageEntity;
import cn.soldalix.groups.logic.content.ContentQueries.ReceiptRecord;
import cn.soldalix.groups.logic.content.ContentQueries.UserProfile;
import cn.soldalix.groups.logic.content.ContentUris2.MediaTable;
import cn.soldalix.groups.logic.content.ContentUris2.ReplyTable;
import cn.soldalix.groups.logic.loader.ReplyLoader;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.DisabledCheck;
import cn.soldalix.groups.ui.view.EmojiParser;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.ItemClickStub;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileViewLauncher;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.InputPanelController;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 *课程详情页
 */
@FragmentName("CourseInfoFragment")
public class CourseInfoFragment extends BaseFragment2 implements View.OnClickListener, ItemClickStub.ClickCallback,
        DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        OptionsDialog.OnItemSelectedListener, LoaderManager.LoaderCallbacks, MGSwipeRefreshListView.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Read from the "type" argument (0 if absent) and passed unchanged to every query and
     * CourseManager request for this entry.
     */
    private int contentType;

    /** 消息id.*/
    private String msgId;

    /** 分类id.*/
    private String categoryId;

    /** 课程标题.*/
    private String title;

    private InputPanelController footerPanel;
    private FaceEditText inputEdit;
    private DetectKeyboardRelativeLayout keyboardLayout;
    private MGSwipeRefreshListView pullList;

    private ContentChangeObserver contentObserver;
    private MessageEntity courseInfo;
    private Attachment courseItem;

    private CourseManager replyManager;
    private ReplyLoader replyLoader;
    private ReplyListAdapter2 replyAdapter;
    /**
     * Whether the last server page looked full; it feeds both the list's load-more switch and the
     * adapter's last-row background.
     */
    private boolean hasMore = true;

    private ItemClickStub morePopup;
    private OptionsDialog replyMenu;
    private OptionsDialog courseMenu;

    private Dialog evaluateDialog;
    private RatingBar evaluateBar;
    private TextView evaluateView;

    /**
     * Filled on a long press and read by onItemSelected when a replyMenu option is picked;
     * sendQuickReply clears it after resending.
     */
    private ReceiptRecord selectedReply;
    /**
     * Despite its name this holds the selected reply's id as text, which deleteReply receives as
     * its senderId.
     */
    private String selectedUserName;
    private String selectedContent;
    /** 回复对象用户Id*/
    private String replyToId;
    /** 回复人名称.*/
    private String replyToName;

    private ScaleFixedImageView iconWrapper;
    private ImageView icon;
    private TextView fileTypeView;
    private TextView fromUserView;
    private TextView schoolView;
    private TextView reviewCountView;
    private TextView lookCountView;
    private TextView collectCountView;
    private RatingBar ratingBar;
    private TextView replyCountView;
    /**
     * Unsent input per reply target, keyed the same way as currentDraftKey; created on the first
     * draft that needs saving.
     */
    private HashMap<String, String> drafts;
    /**
     * Key of the target the input box is editing now, built in onItemClick as "<reply id>:<user
     * id>"; null until a reply is first tapped.
     */
    private String currentDraftKey;
    private DisabledCheck loadingHelper;

    /** 分类Id*/
    protected String getCategoryId() {
        // Passed to FileViewLauncher.open when a file is opened; the categoryId field read from
        // the arguments is a separate value.
        return "1014";
    }

    /**
     * An empty result means sendReply, sendQuickReply and deleteReply leave the reply's parent id
     * unset; a non-empty one must parse as a long.
     */
    protected String getParentId() {
        return "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A missing or empty category id finishes the host activity and skips reading the other
        // arguments, so msgId and title stay null.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        categoryId = args.getString("category_id");
        if(StringUtils.isEmpty(categoryId)){
            getActivity().finish();
            return;
        }
        contentType = args.getInt("type", 0);
        msgId = args.getString("msg_id");
        title = args.getString("title");
    }


    /**
     * Subclasses can swap the header layout; when isDetailVisible is true it must still contain
     * every id looked up in initHeaderView.
     */
    protected int getHeaderLayoutId() {
        return R.layout.course_info_header_view;
    }

    /** 是否显示详细信息（评论数等）*/
    protected boolean isDetailVisible() {
        // When false the detail views are never looked up, so every use of them elsewhere sits
        // behind this same check.
        return true;
    }

    /**
     * Must run after pullList is set, since the header is inflated against the list's inner view
     * and added as a non-selectable header; that one header row is the offset the click handlers
     * subtract.
     */
    private void initHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(getHeaderLayoutId(), pullList.getRefreshableView(), false);
        iconWrapper = (ScaleFixedImageView) view.findViewById(R.id.icon_wrapper);
        icon = (ImageView) view.findViewById(R.id.icon);
        icon.setOnClickListener(this);
        fileTypeView = (TextView) view.findViewById(R.id.file_type);

        if (isDetailVisible()) {
            fromUserView = (TextView) view.findViewById(R.id.from_user_name);
            schoolView = (TextView) view.findViewById(R.id.school_name);
            ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            reviewCountView = (TextView) view.findViewById(R.id.review_count);
            lookCountView = (TextView) view.findViewById(R.id.look_count);
            collectCountView = (TextView) view.findViewById(R.id.collect_count);
            evaluateView = (TextView) view.findViewById(R.id.evaluate);
            evaluateView.setOnClickListener(this);
        }
        replyCountView = (TextView) view.findViewById(R.id.section_title);
        pullList.getRefreshableView().addHeaderView(view, null, false);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_info, container, false);
    }

    /**
     * Created lazily so onViewCreated and the loader callbacks share one adapter instance.
     */
    private ReplyListAdapter2 getReplyAdapter() {
        if (replyAdapter == null) {
            replyAdapter = new ReplyListAdapter2(getActivity());
        }
        return replyAdapter;
    }

    /**
     * Built on the application context, so the manager does not hold this activity.
     */
    private CourseManager getReplyManager() {
        if (replyManager == null) {
            replyManager = new CourseManager(getActivity().getApplicationContext());
        }
        return replyManager;
    }

    /** 载入课程信息 */
    protected void loadCourseInfo() {
        // 内容数据
        courseInfo = queryCourseInfo(msgId, categoryId);
        // An entry that cannot be found closes the page; callers check courseInfo before doing
        // further setup.
        if (courseInfo == null) {
            finishSelf();
            return;
        }
        showReplyCount(courseInfo.getReplyCount());
        iconWrapper.setHeightScale(0.625f);
        if (isDetailVisible()) {
            fromUserView.setText(StringUtils.nullToEmpty(courseInfo.getFromUserName()));
            schoolView.setText(StringUtils.nullToEmpty(courseInfo.getSchoolName()));
            ratingBar.setRating(courseInfo.getRating());
            reviewCountView.setText(getString(R.string.review_count_fmt, formatCount(courseInfo.getReviewCount())));
            lookCountView.setText(getString(R.string.look_count_fmt, formatCount(courseInfo.getLookCount())));
            collectCountView.setText(getString(R.string.collect_count_fmt, formatCount(courseInfo.getCollectCount())));

            // The evaluate button shows only while the evaluate state is not the enabled value, so
            // it disappears once the server state marks the entry evaluated.
            if (Constants.EnableState.enabled.intValue() != courseInfo.getEvaluateState()) {
                evaluateView.setVisibility(View.VISIBLE);
            } else {
                evaluateView.setVisibility(View.GONE);
            }
        }

        ArrayList<Attachment> items = courseInfo.getAttachments();
        if (items == null || items.isEmpty()) {
            return;
        }
        // Only the first attachment drives the header icon, the more menu and file opening.
        courseItem = items.get(0);

        if (courseItem == null) {
            return;
        }
        // The extension is upper-cased just for display; the checks below compare against
        // lower-case strings, so an upper-case extension like "PDF" falls through to the default
        // color.
        String type = Utility.getFileExtension(courseItem.getName());
        if (StringUtils.isEmpty(type)) {
            fileTypeView.setText("");
        } else {
            fileTypeView.setText(type.toUpperCase());
        }
        // Video entries show a play icon over a network thumbnail; every other type gets a colored
        // background chosen by extension plus a download or downloaded icon.
        if ("video".equals(courseItem.getType())
                || "3gp".equals(type)
                || "mp4".equals(type)) {
            icon.setBackgroundResource(R.drawable.bg_play);
            // 网络缩略图
            ImageLoaderUtils.displayVideoCover(iconWrapper, courseItem.getThumbnail());
        } else {
            int res;
            if ("doc".equals(type)
                    || "docx".equals(type)) {
                res = R.color.bg_course_doc;
            } else if ("pdf".equals(type)
                    || "avi".equals(type)
                    || "ppt".equals(type)) {
                res = R.color.bg_course_ppt;
            } else if ("xlsx".equals(type)
                    || "amr".equals(type)
                    || "aac".equals(type)) {
                res = R.color.bg_course_aac;
            } else if ("jpeg".equals(type)
                    || "jpg".equals(type)
                    || "txt".equals(type)
                    || "png".equals(type)
                    || "gif".equals(type)) {
                res = R.color.bg_course_jpg;
            } else if ("zip".equals(type)
                    || "apk".equals(type)
                    || "rar".equals(type)
                    || "zip".equals(type)) {
                res = R.color.bg_course_zip;
            } else {
                res = R.color.bg_course_other;
            }
            iconWrapper.setBackgroundResource(res);

            // A progress of exactly 100 counts as downloaded, the same test showMoreMenu and
            // openCourseFile use.
            if (courseItem.getDownloadProgress() == 100) {
                icon.setBackgroundResource(R.drawable.bg_down_ok);
            } else {
                icon.setBackgroundResource(R.drawable.bg_down);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before the observers are registered, so courseInfo is already known when the null
        // check below decides whether to set up the rest.
        loadCourseInfo();

        // The contentObserver check keeps observers and the first load from being set up twice if
        // the activity is created again while the observer is still held.
        if (courseInfo != null && contentObserver == null) {

            // The what value 1 is the case handleUiMessage answers by calling loadCourseInfo, so
            // changes under the category or media URIs refresh the header.
            contentObserver = new ContentChangeObserver(getUiHandler(), 1);
            Uri uri = getCategoryUri(categoryId);
            getActivity().getContentResolver().registerContentObserver(uri, true, contentObserver);

            uri = getMediaUri();
            getActivity().getContentResolver().registerContentObserver(uri, true, contentObserver);

            if (isDetailVisible()) {
                // An entry still in the disabled view state is reported to the server as viewed
                // once on opening.
                if (Constants.EnableState.disabled.intValue() == courseInfo.getViewState()) {
                    getReplyManager().updateViewState(getCurrentUserId(), categoryId, contentType, msgId, Constants.EnableState.enabled.intValue(),
                            new WeakRefResponseListener(this));
                }
            }

            initHandler();
            // A time of 0 asks for the first page; onLoadMore passes the oldest shown reply's time
            // for the following pages.
            getReplyManager().loadReplies(msgId, 0, getCurrentUserId(), getReplyUri(), new WeakRefResponseListener(this));

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            showMoreMenu();
        } else if (id == R.id.evaluate) {
            showEvaluateDialog();
        } else if (id == R.id.cancel) {
            if (evaluateDialog != null && evaluateDialog.isShowing()) {
                evaluateDialog.dismiss();
            }
        } else if (id == R.id.ok) {
            // evaluateBar is only set once showEvaluateDialog has built the dialog, so a press
            // before that does nothing.
            if (evaluateBar != null) {
                float score = evaluateBar.getRating();
                // The bar steps in whole stars from 0, so a score of 0 means nothing was chosen
                // and no request is sent.
                if (score == 0) {
                    showToastText(R.string.evaluate_score_empty_toast);
                    return;
                }
                getReplyManager().evaluate(getCurrentUserId(), categoryId, contentType, msgId, score, new WeakRefResponseListener(this));
                if (evaluateDialog != null && evaluateDialog.isShowing()) {
                    evaluateDialog.dismiss();
                }
            }
        } else if (id == R.id.btn_ok) {
            sendReply();
        } else if (id == R.id.icon) {
            openCourseFile(false);
        }
    }

    protected Uri getMediaUri() {
        return MediaTable.CONTENT_URI;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pullList = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        pullList.setOnItemClickListener(this);
        pullList.getRefreshableView().setOnItemLongClickListener(this);
        // Only paging up works on this list; pull-to-refresh is off, and onRefresh does nothing.
        pullList.setCanLoadMore(true);
        pullList.setCanRefresh(false);
        pullList.setOnRefreshListener(this);
        pullList.setCallPullUpWhileScrollTo(4);
        pullList.setOnScrollListener(this);

        initHeaderView();
        pullList.setAdapter(getReplyAdapter());

        UIAction.setTitleLeftImageBtn(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, StringUtils.nullToEmpty(title));
        UIAction.setTitleRightImageBtn(view, R.drawable.ic_more, this);

        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        footerPanel = (InputPanelController) view.findViewById(R.id.footer_panel_stub);
        footerPanel.init();
        footerPanel.setDetectKeyboardRelativeLayout(keyboardLayout);
        inputEdit = footerPanel.getEditText();
        inputEdit.enableFace();
        inputEdit.setMaxLength(1000);
        footerPanel.getOkBtn().setOnClickListener(this);

        footerPanel.collapse();

        // Loader id 2 is the one onCreateLoader, onLoadFinished and onDestroyView all check.
        getLoaderManager().initLoader(2, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Positions include the header row, so any position below getHeaderViewsCount() is the
        // header and is ignored.
        if (parent instanceof ListView) {
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        ReceiptRecord selected = (ReceiptRecord) parent.getItemAtPosition(position);
        if (selected == null) {
            return;
        }

        String userId = selected.getUserId();
        // Tapping your own reply clears any reply target and opens the same action menu a long
        // press would; tapping someone else's makes that user the reply target.
        if (StringUtils.equals(userId, getCurrentUserId())) {
            replyToId = null;
            replyToName = null;
            if (inputEdit != null) {
                inputEdit.setHint(R.string.reply_footer_panel_hint_text);
            }
            onItemLongClick(parent, v, position, id);
        } else {
            String name = selected.getUserName();
            replyToId = userId;
            replyToName = name;
            // The key pairs reply id with user id, so two replies from one user keep separate
            // drafts.
            setReplyTarget(String.format("%s:%s", selected.getId(), userId));
            if (inputEdit != null) {
                inputEdit.setHint(getString(R.string.reply_footer_panel_hint_reply_to, name));
            }
        }
    }

    /**
     * Opens the input panel for a target and swaps drafts: the text typed for the previous key is
     * stored (or removed if empty) and the new key's draft is restored.
     */
    private void setReplyTarget(String key) {
        if (footerPanel == null) {
            return;
        }
        // Tapping the same target again while the panel is open leaves the keyboard and text
        // alone.
        if (footerPanel.getVisibility() == View.VISIBLE && StringUtils.equals(key, currentDraftKey)) {
            return;
        }
        footerPanel.setVisibility(View.VISIBLE);
        footerPanel.resetPanel();
        footerPanel.showKeyboard();

        if (!key.equals(currentDraftKey)) {
            if (currentDraftKey != null) {
                // An empty box removes the stored draft, so the map never keeps empty strings.
                if (inputEdit.length() > 0) {
                    if (drafts == null) {
                        drafts = new HashMap<String, String>();
                    }
                    drafts.put(currentDraftKey, inputEdit.getText().toString());
                } else {
                    if (drafts != null) {
                        drafts.remove(currentDraftKey);
                    }
                }
            }

            String draft = null;
            if (drafts != null) {
                draft = drafts.get(key);
            }
            // The restored draft is parsed so emoji show as images, and the cursor is placed after
            // its last character; the length comes from the raw draft text.
            if (draft != null && draft.length() > 0) {
                inputEdit.setText(EmojiParser.getInstance(getActivity())
                        .parse(draft, 0, EmojiParser.TextSizes.forInput(getActivity())));
                inputEdit.setSelection(draft.length());
            } else {
                inputEdit.setText("");
            }
            currentDraftKey = key;
        }
    }

    /**
     * Builds the reply action menu: item 0 resends, 1 copies and 2 deletes, matching the switch in
     * onItemSelected.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        if (parent instanceof ListView) {
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return false;
            }
        }

        selectedReply = (ReceiptRecord) parent.getItemAtPosition(position);
        if (selectedReply == null) {
            return false;
        }

        // A second long press while the menu is open is ignored, which keeps selectedReply and the
        // menu items from changing under it.
        if (replyMenu != null && replyMenu.isShowing()) {
            return false;
        }

        selectedUserName = String.valueOf(selectedReply.getId());
        if (replyMenu == null) {
            replyMenu = new OptionsDialog(getActivity());
            replyMenu.setOnItemSelectedListener(this);
        } else {
            replyMenu.clear();
        }

        selectedContent = selectedReply.getContent();

        String userId = selectedReply.getUserId();
        if (StringUtils.equals(userId, getCurrentUserId())) {
            // Resend is offered only for your own replies whose status is "-14", the status the
            // adapter shows as a failed send.
            if ("-14".equals(selectedReply.getStatus())) {
                replyMenu.addItem(0, R.string.resend);
            }
            replyMenu.addItem(1, R.string.copy);
            replyMenu.addItem(2, R.string.delete);
        } else {
            replyMenu.addItem(1, R.string.copy);
        }
        replyMenu.show();

        return true;
    }

    protected Uri getCategoryUri(String categoryId) {
        return CourseManager.getCourseUri(categoryId);
    }

    /** 载入课程详情数据 */
    protected MessageEntity queryCourseInfo(String msgId, String categoryId) {
        // Subclasses can override getCategoryUri, and that also changes which URI
        // onActivityCreated observes.
        return MessageEntity.query(getActivity(), getCategoryUri(categoryId), msgId, contentType, getCurrentUserId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown runs in this order: loader helper, content observer, evaluate dialog, reply
        // menu, loader 2, more popup, course menu.
        if (loadingHelper != null) {
            loadingHelper.release();
            throw null;
        }
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        if (evaluateDialog != null) {
            if (evaluateDialog.isShowing()) {
                evaluateDialog.dismiss();
            }
            evaluateDialog = null;
        }
        if (replyMenu != null) {
            replyMenu.dismiss();
            replyMenu = null;
        }

        // Destroying loader 2 here lets onViewCreated's initLoader build it again when the view is
        // recreated.
        getLoaderManager().destroyLoader(2);

        if (morePopup != null) {
            morePopup.perform();
            throw null;
        }

        if (courseMenu != null) {
            courseMenu.dismiss();
            courseMenu = null;
        }

    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem optionItem) {
        // The dialog is matched by reference, since both menus send their choices to this one
        // listener.
        if (dialog == replyMenu) {
            switch (optionItem.getId()) {
                case 0:
                    if (selectedReply != null) {
                        sendQuickReply(selectedReply);
                    }
                    break;
                case 1:
                    if (selectedContent != null) {
                        Utility.copyText(getActivity(), selectedContent);
                    }
                    break;
                case 2:
                    // Delete needs the selected reply's id, kept in selectedUserName, and the
                    // entry's msgId.
                    if (selectedUserName != null && msgId != null) {
                        deleteReply(selectedUserName, msgId);
                    }
                    break;
            }

        } else if (dialog == courseMenu) {
            if (courseInfo == null) {
                return;
            }
            switch (optionItem.getId()) {
                // Items 1 and 2 send the collected and not-collected states; showMoreMenu offers
                // only the one that changes the current state.
                case 1: {
                    getReplyManager().updateCollectState(getCurrentUserId(), categoryId, contentType, msgId, Constants.EnableState.enabled.intValue(),
                            new WeakRefResponseListener(this));
                }
                break;
                case 2: {
                    getReplyManager().updateCollectState(getCurrentUserId(), categoryId, contentType, msgId, Constants.EnableState.disabled.intValue(),
                            new WeakRefResponseListener(this));
                }
                break;
                // Items 3 and 4 both open the file with isDownload true; openCourseFile downloads
                // only while progress is below 100.
                case 3:
                case 4: {
                    openCourseFile(true);
                }
                break;
                case 5: // 举报
                    startActivity(NormalActivity.createReportIntent(getActivity(), msgId, "2"));
                    break;
            }
        }
    }

    /**
     * Rebuilds the course menu from current state on each open: collect or un-collect, download or
     * open, then report.
     */
    private void showMoreMenu() {
        if (courseInfo == null) {
            return;
        }

        if (courseMenu == null) {
            courseMenu = new OptionsDialog(getActivity());
            courseMenu.setOnItemSelectedListener(this);
        } else {
            courseMenu.clear();
        }

        String userId = courseInfo.getUserId();
        boolean isMy = StringUtils.equals(userId, getCurrentUserId());
        // Collecting and reporting are hidden both for your own entries and for subclasses that
        // hide details.
        if (isDetailVisible() && !isMy) {
            if (Constants.EnableState.enabled.intValue() == courseInfo.getCollectState()) {
                courseMenu.addItem(2, R.string.un_collect_course);
            } else {
                courseMenu.addItem(1, R.string.collect_course);
            }
        }
        // With no attachment the menu can be left with no items at all.
        if (courseItem != null) {
            if (100 == courseItem.getDownloadProgress()) {
                courseMenu.addItem(4, R.string.open_course);
            } else {
                courseMenu.addItem(3, R.string.down_course);
            }
        }

        if (isDetailVisible() && !isMy) {
            courseMenu.addItem(5, R.string.report);
        }
        courseMenu.show();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * The dialog is built once and reused, so it keeps the last rating chosen when it is shown
     * again.
     */
    private void showEvaluateDialog() {
        if (evaluateDialog == null) {
            evaluateDialog = new Dialog(getActivity(), R.style.dialog);
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
            evaluateBar = (RatingBar) rootView.findViewById(R.id.rating_bar);
            evaluateBar.setNumStars(5);
            evaluateBar.setRating(0);
            evaluateBar.setStepSize(1);
            rootView.findViewById(R.id.cancel).setOnClickListener(this);
            rootView.findViewById(R.id.ok).setOnClickListener(this);
            evaluateDialog.setContentView(rootView);
            evaluateDialog.setOnDismissListener(this);
        }
        evaluateDialog.show();
    }

    /** 打开文件 */
    private void openCourseFile(boolean isDownload) {
            if (courseItem == null) {
                return;
            }
        String userId = courseInfo.getUserId();
        String uri = courseItem.getUrl();
        String attachmentId = String.valueOf(courseItem.getId());
        String uri2 = courseItem.getLocalPath();
        int state = courseItem.getDownloadProgress();
        // A stored path whose file has been deleted falls back to the remote URL.
        String objectName = (!StringUtils.isEmpty(uri2) && new File(uri2).exists()) ? uri2 : uri;
        String uri0 = ApiUrls.getFileUrl(uri);
        String name = courseItem.getName();
        long size = 0;
        // A size that is empty or not a number stays 0; the parse error is only printed.
        String sizeStr = courseItem.getSize();
        if (!StringUtils.isEmpty(sizeStr)) {
            try {
                size = Long.parseLong(sizeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Deletion is allowed only when the entry was posted by someone other than the current
        // user.
        boolean canDelete = !StringUtils.equals(userId, getCurrentUserId());

        FileViewLauncher.open(this, getMediaUri(), attachmentId, uri0, objectName,
                name, size, canDelete, getCategoryId(), true, isDownload && 100 != state, 0);
    }

    /**
     * Shortens counts: 1000 to 9999 use count_k_fmt with count / 1000, 10000 and up use
     * count_w_fmt with count / 10000, both rounded down. For example 1500 gives 1, 25000 gives 2,
     * and 999 is shown as "999".
     */
    protected String formatCount(int count) {
        if (count > 999 && count < 10000) {
            return getString(R.string.count_k_fmt, count / 1000);
        } else if (count >= 10000) {
            return getString(R.string.count_w_fmt, count / 10000);
        }
        return String.valueOf(count);
    }

    @SuppressLint("StringFormatInvalid")
    protected void showReplyCount(int count) {
        replyCountView.setText(getString(R.string.course_reply_count_fmt,count));
        replyCountView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean handleUiMessage(Message msg) {
        // Messages that arrive after the fragment is detached are dropped, which keeps
        // loadCourseInfo away from released views.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1:
                loadCourseInfo();
                break;
        }
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Only request id 2823, the reply-page request, is handled here; every other response goes
        // to the base class.
        if (requestId != 2823) {
            super.handleResponse(response);
            return;
        }
        // Ends the load-more spinner even when the page is empty or failed.
        pullList.completeRefresh();
        ReplyPage page = (ReplyPage) response.getData();
        if (page != null) {
            if (page.getCode() == 1) {
                List<Reply> items = page.getReplies();
                if (items != null && !items.isEmpty()) {

                    // Replies are taken in page order, so the last one gives the time the loader
                    // should read back to; a date that cannot be parsed leaves the loader
                    // untouched.
                    Reply last = items.get(items.size() - 1);
                    Date lastDate = DateUtils.parse(getActivity(), last.getCreateTime());
                    long createTime = lastDate != null ? lastDate.getTime() : 0l;
                    if (replyLoader != null && createTime > 0) {
                        replyLoader.setLastTime(createTime);
                        replyLoader.onContentChanged();
                    }
                }
                // Fewer than 20 replies, or none, means the server has no more, and load-more is
                // switched off; a failed page (code not 1) leaves hasMore as it was.
                hasMore = items != null && items.size() >= 20;
                pullList.setCanLoadMore(hasMore);
            }
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {

    }


    /**
     * Asks the server for the page after the last reply shown, using its creation time; with no
     * replies on screen it asks from time 0 again.
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        List<ReceiptRecord> existsReplies = getReplyAdapter().getItems();
        long createTime = 0;
        if (existsReplies != null && !existsReplies.isEmpty()) {
            ReceiptRecord last = existsReplies.get(existsReplies.size() - 1);
            if (last != null) {
                createTime = last.getCreateTime();
            }
        }

        initHandler();
        getReplyManager().loadReplies(msgId, createTime, getCurrentUserId(), getReplyUri(), new WeakRefResponseListener(this));

    }

    protected Uri getReplyUri(){
        return ReplyTable.CONTENT_URI;
    }


    /**
     * Saves the reply locally first and sends it only if the local save returned a record, so a
     * failed save keeps the typed text.
     */
    private void sendReply() {
        if (inputEdit == null) {
            return;
        }
        String content = inputEdit.getText().toString().trim();
        if (content.length() < 1) {
            return;
        }
        String userId = getCurrentUserId();

        Reply reply = new Reply();
        reply.setContent(content);
        Utility.initReply(reply);

        UserProfile profile = UserProfile.query(getActivity(), getCurrentUserId());
        if (profile != null) {
            reply.setUserName(profile.getName());
            reply.setAvatar(profile.getAvatar());
        }

        // msgId must parse as a long here, or this throws NumberFormatException.
        reply.setMsgId(Long.parseLong(msgId));
        if (!StringUtils.isEmpty(getParentId())) {
            reply.setParentId(Long.valueOf(getParentId()));
        }

        ReceiptRecord state = MessageManager.saveLocalReply(getActivity(), reply, userId, getReplyUri());


        // The reply-to fields are set only after saveLocalReply has run.
        if (replyToId != null) {
            reply.setReplyToId(Long.parseLong(replyToId));
            if (replyToName != null) {
                reply.setReplyToName(replyToName);
            }
        }

        if (state != null) {
            inputEdit.setText("");
            footerPanel.hideKeyboard();
            getReplyManager().sendReply(reply, userId, getReplyUri(), null);
        }
        // The hint always goes back to the plain one, but replyToId and replyToName are not
        // cleared here.
        if (inputEdit != null) {
            inputEdit.setHint(R.string.reply_footer_panel_hint_text);
        }
    }

    /**
     * Resends a selected reply, reusing its id as the local id together with its stored content
     * and reply-to fields.
     */
    private void sendQuickReply(ReceiptRecord selected) {
        String userId = getCurrentUserId();

        Reply reply = new Reply();
        reply.setContent(selected.getContent());
        Utility.initReply(reply);

        UserProfile profile = UserProfile.query(getActivity(), getCurrentUserId());
        if (profile != null) {
            reply.setUserName(profile.getName());
            reply.setAvatar(profile.getAvatar());
        }

        reply.setMsgId(Long.parseLong(msgId));

        String targetId = String.valueOf(selected.getId());
        reply.setLocalId(targetId);
        if (!StringUtils.isEmpty(selected.getReplyToId())) {
            reply.setReplyToId(Long.parseLong(selected.getReplyToId()));
        }

        if (!StringUtils.isEmpty(selected.getReplyToName())) {
            reply.setReplyToName(selected.getReplyToName());
        }

        if (!StringUtils.isEmpty(getParentId())) {
            reply.setParentId(Long.valueOf(getParentId()));
        }

        getReplyManager().sendReply(reply, userId, getReplyUri(), null);
        selectedReply = null;
    }

    /**
     * For statuses -10, -11 or -15 the row is marked "d" locally and a delete is sent to the
     * server; any other status just removes the local row.
     */
    protected void deleteReply(String senderId, String msgId) {
        Uri uri = getReplyUri();
        String userId = getCurrentUserId();

        int state = ReceiptRecord.queryStatus(getActivity(), uri, senderId, msgId, userId);

        if (state == -10 || state == -11 || state == -15) {
            Reply reply = new Reply();
            reply.setId(Long.parseLong(senderId));
            Utility.initReply(reply);

            if (!StringUtils.isEmpty(getParentId())) {
                reply.setParentId(Long.valueOf(getParentId()));
            }

            ReceiptRecord.updateStatus(getActivity(), getReplyUri(), senderId, getCurrentUserId(), "d");

            getReplyManager().deleteReply(reply, userId, getReplyUri(), new WeakRefResponseListener(this));
        } else {
            ReceiptRecord.deleteLocal(getActivity(), uri, senderId, msgId, userId);
        }
    }

    /**
     * On a later call for loader 2 the existing loader is reused and told its content changed, so
     * it reloads instead of being replaced.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == 2) {
            if (replyLoader == null) {
                replyLoader = new ReplyLoader(getActivity(), msgId, getCurrentUserId(), getReplyUri());
            } else {
                replyLoader.onContentChanged();
            }
            return replyLoader;
        }
        return null;
    }

    /**
     * A null result empties the list; otherwise the rows are assumed to be an ArrayList of
     * ReceiptRecord.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        if (id == 2) {
            ReplyListAdapter2 adapter = getReplyAdapter();
            // Set before the new items so getItemBackground uses the current paging state when
            // rows are drawn.
            adapter.setHasMore(hasMore);

            if (data == null) {
                adapter.setItems(null);
                adapter.notifyDataSetChanged();
            } else {
                adapter.setItems((ArrayList<ReceiptRecord>) data);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll or fling hides the keyboard; only the idle state leaves it up.
        if (scrollState != SCROLL_STATE_IDLE) {
            if (footerPanel != null) {
                footerPanel.hideKeyboard();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Binds ReceiptRecord rows to notify_list_item views, showing avatar, name, time or a
     * failed-send label, and the content with emoji and an optional colored reply-to name.
     */
    public class ReplyListAdapter2 extends ContextListAdapter<ReceiptRecord> {

        private LayoutInflater inflater;
        private Resources resources;
        private int textStyle;
        private boolean hasMoreItems;

        public ReplyListAdapter2(Context context) {
            super(context);

            inflater = LayoutInflater.from(context);
            resources = context.getResources();
            textStyle = EmojiParser.TextSizes.forList(context);
        }

        public void setHasMore(boolean hasMore) {
            hasMoreItems = hasMore;
        }

        /**
         * Every row gets a divider background except the last one when no more pages are expected;
         * for example, with 5 rows and hasMoreItems false only position 4 gets the background
         * without a divider.
         */
        protected int getItemBackground(int position) {
            return hasMoreItems || getCount() != position + 1 ? R.drawable.bg_notify_list_item : R.drawable.bg_pref_item_divider_none;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {

            ReplyViewHolder holder;
            if (convertView == null) {
                holder = new ReplyViewHolder();
                convertView = inflater.inflate(R.layout.notify_list_item, parent, false);
                holder.bindViews(convertView, context);
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }

            ReceiptRecord item = (ReceiptRecord) getItem(position);
            UIAction.setBackground(holder.itemLayout, getItemBackground(position));

            String avatar = item.getAvatar();
            ImageLoaderUtils.displayAvatar(holder.avatarView, avatar);

            holder.nameView.setText(StringUtils.nullToEmpty(item.getUserName()));
            // A failed send shows the failure text in the fail color instead of the time; other
            // rows show the formatted creation time.
            if ("-14".equals(item.getStatus())) {
                holder.timeView.setText(R.string.send_failed);
                holder.timeView.setTextColor(resources.getColor(R.color.send_fail_color));
            } else {
                long time = item.getCreateTime();
                holder.timeView.setText(DateUtils.format(context, time));
                holder.timeView.setTextColor(resources.getColor(R.color.second_text_color));
            }

            String content = item.getContent();
            if (StringUtils.isEmpty(content)) {
                holder.contentView.setText("");
            } else {

                // Content is first turned into plain text from its mention markup, then parsed so
                // emoji show as images.
                String replyToName = item.getReplyToName();
                if (StringUtils.isEmpty(replyToName)) {
                    String standardContent = MentionUtil.toPlainText(content);
                    CharSequence emoji = EmojiParser.getInstance(context).parse(standardContent, 0, textStyle);
                    holder.contentView.setText(emoji);
                } else {
                    int link = resources.getColor(R.color.link_text);
                    UserInfo user = UserInfo.getCurrent();
                    // The reply-to name uses the current user's theme color when one is set,
                    // otherwise the link color.
                    int nick = user != null && !StringUtils.isEmpty(user.getThemeColor()) ? Color.parseColor(user.getThemeColor()) : link;
                    String standardContent = MentionUtil.toPlainText(content);
                    String upString = getString(R.string.reply_list_reply_who);
                    String contentString = upString + replyToName + "：" + standardContent;
                    SpannableStringBuilder contentSb = new SpannableStringBuilder(contentString);
                    // The span covers just the name after the prefix; with a 2-character prefix
                    // and the name "abc" it runs from 2 to 5, leaving the full-width colon and the
                    // content uncolored.
                    int index = upString.length();
                    contentSb.setSpan(new ForegroundColorSpan(nick), index, index + replyToName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CharSequence emoji = EmojiParser.getInstance(context).parse(contentSb, 0, textStyle);
                    holder.contentView.setText(emoji);
                }
            }
            return convertView;
        }

        class ReplyViewHolder extends GridItemViews.BaseItemHolder {
            View itemLayout;

            public void bindViews(View view, Context context) {
                super.bindViews(view);

                itemLayout = view.findViewById(R.id.item);
                // The item layout gets ListView layout params at full width and wrapped height, so
                // each row is sized by the list.
                ListView.LayoutParams layoutParams = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
                itemLayout.setLayoutParams(layoutParams);

                int bottom = context.getResources().getDimensionPixelOffset(R.dimen.reply_content_bottom);
                // This resets all padding on the content view, keeping only the bottom offset.
                contentView.setPadding(0, 0, 0, bottom);
            }
        }
    }

}
