/*
 * Shows one reading task: a header panel with the reader's completion progress, an optional
 * page-number input or practice entry, and a list of related messages filled by the superclass.
 * onCreate reads the task text and message id. onActivityCreated parses the text into a book,
 * shows any cached progress at once, then registers the response handler and requests fresh
 * progress. handleResponse routes by request id: progress results redraw the header, and a
 * successful page update clears the input, refetches progress and messages and may open a
 * completion screen. Request 1024 clears needReload, so later resumes reload everything.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.CompletionProgress;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CircleProgressBar;

import java.util.ArrayList;

/**
 * 阅读任务详细
 */
@FragmentName("ReadTaskDetailFragment")
public class ReadTaskDetailFragment extends SearchMessageFragment implements MGSwipeRefreshListView.OnRefreshListener, View.OnClickListener {

    private String content;
    private BookLogic taskApi;
    private View resultView;
    private View inputView;
    private TextView progressTip;
    private TextView resultText;
    private TextView progressText;
    private CircleProgressBar progressBar2;
    /**
     * Book parsed from the task text. onClick reads its page count for the upper bound of the page
     * input. The completion and practice intents read its id and name.
     */
    private BookPage.BookInfo taskInfo;
    private View headerView;
    private String msgId;
    private EditText answerEdit;// 输入结果的EditText
    private View sectionView;
    private View praxisView;
    /**
     * Starts true and turns false after the first 1024 response reaches handleResponse. While it
     * is false, every onResume wipes the stored messages and reloads.
     */
    private boolean needReload = true;
    /**
     * The current user's type in this group, queried in onActivityCreated. showProgress offers the
     * input or practice area only for "3" and "4".
     */
    private String role;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        content = bundle.getString("text");
        msgId = bundle.getString("msg_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.read_task_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Queried before the content checks, so it is set even if the fragment then closes itself.
        role = ContentQueries.Member.queryUserType(getActivity(), searchGroupNumber, getCurrentUserId(), getCurrentUserId());
        // If there is no task text, no parseable book page, or no book inside it, the fragment
        // closes itself instead of showing an empty task.
        if (StringUtils.isEmpty(content)) {
            finishSelf();
            return;
        }
        BookPage bp = BookPage.parseBookPage(content);
        if (bp == null) {
            finishSelf();
            return;
        }
        taskInfo = bp.getBook();
        if (taskInfo == null) {
            finishSelf();
            return;
        }
        String userId = getCurrentUserId();
        // The cache key combines user, message id and "task". A cached result with code 1 fills
        // the header before the server answers.
        String key = BookLogic.buildFileKey(userId, msgId, "task");
        CompletionProgress cp = Utility.getContentFromCache(getActivity(), userId, key, CompletionProgress.class);
        if (cp != null && cp.getCode() == 1) {
            showProgress(cp);
        }
        // Registers the handler and asks for fresh progress; the answer comes back through
        // handleResponse and may replace the cached view.
        registerReceivers();
        UIAction.setSubtitle(this, "");
    }

    @Override
    protected void hideSection(ArrayList<GroupMessage> data, View sectionView) {
        if (sectionView != null) {
            sectionView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupNotchOffset() {
    }

    @Override
    protected void initViews() {
        addListHeaders();
    }

    /**
     * Adds two non-selectable headers above the messages. The first is the progress panel, hidden
     * until showProgress runs. The second is the section title, hidden until onLoadFinished
     * receives data. Clicks on the panel's result view, update button and practice button all go
     * to onClick.
     */
    private void addListHeaders() {
        ListView lv = pullListView.getRefreshableView();
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View view = inflater.inflate(R.layout.read_task_header, lv, false);
        headerView = view.findViewById(R.id.item_view);
        progressBar2 = headerView.findViewById(R.id.progress);
        progressText = headerView.findViewById(R.id.progress_text);
        progressTip = headerView.findViewById(R.id.progress_tip);
        resultText = headerView.findViewById(R.id.result_text);

        resultView = headerView.findViewById(R.id.result_view);
        resultView.setOnClickListener(this);
        inputView = headerView.findViewById(R.id.input_view);
        answerEdit = headerView.findViewById(R.id.text);
        headerView.findViewById(R.id.update_read_task).setOnClickListener(this);
        headerView.findViewById(R.id.read_start_praxis).setOnClickListener(this);
        praxisView = headerView.findViewById(R.id.praxis_view);

        headerView.setVisibility(View.GONE);
        lv.addHeaderView(view, null, false);

        sectionView = inflater.inflate(R.layout.list_section_item, lv, false);
        sectionView.setVisibility(View.GONE);
        TextView sectionTitle = sectionView.findViewById(R.id.section_title);
        sectionTitle.setText(R.string.book_task_process);
        lv.addHeaderView(sectionView, null, false);
    }

    /**
     * Created lazily, once, on the application context, and reused for every progress request.
     */
    private BookLogic getBookLogic() {
        if (taskApi == null) {
            taskApi = new BookLogic(getActivity().getApplicationContext());
        }
        return taskApi;
    }

    private void registerReceivers() {
        initHandler();// 注册响应的处理函数
        // Responses reach handleResponse through a WeakRefResponseListener on this fragment.
        getBookLogic().requestReadTaskList(getCurrentUserId(), msgId, "task", true, new WeakRefResponseListener(this));// 加载数据
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached; it is dropped then so no view or
        // activity call is made.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 7938:// 获取进度
                CompletionProgress cp = (CompletionProgress) response.getData();
                // A missing result or a code other than 1 hides the whole progress panel and shows
                // the server's error.
                if (cp == null || cp.getCode() != 1) {
                    headerView.setVisibility(View.GONE);
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    showProgress(cp);
                }
                break;
            case 7937:
                // The loading dialog came from the page-number submit in onClick, so it is
                // dismissed on success and on failure alike.
                dismissLoading();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    UiUtils.hideSoftInput(getActivity(), answerEdit.getWindowToken());
                    // After a successful update, progress is requested again, the input is cleared
                    // and the message list reloaded, so the panel and list reflect the new page
                    // count.
                    registerReceivers();
                    answerEdit.setText("");
                    loadDataFromServer();
                    // Only an enabled completion flag opens the completion screen, and only when a
                    // book was parsed, since the intent needs its id and name.
                    if (resp.getIsCompletion() != null && Constants.EnableState.enabled.equals(resp.getIsCompletion())) {
                        if (taskInfo != null) {
                            startActivity(NormalActivity.getReadTaskCompletedIntent(getActivity(), String.valueOf(taskInfo.getId()), taskInfo.getBookName(), msgId, searchGroupNumber));
                        }
                    }
                }
                break;
            case 1024:// 加载数据
                super.handleResponse(response);
                // Marks the first list load as done, which arms the reload in onResume.
                needReload = false;
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Fills and shows the progress panel. A null rate counts as 0. The bar takes the rate cast to
     * int while the text shows the float, so a rate of 42.5 puts the bar at 42 and the text at
     * "42.5%".
     */
    private void showProgress(CompletionProgress cp) {
        headerView.setVisibility(View.VISIBLE);
        float c = cp.getCompletionRate() == null ? 0 : cp.getCompletionRate();
        progressBar2.setProgress((int) c);
        progressText.setText(c + "%");
        progressTip.setText(cp.getCompletionRateText());

        resultText.setText(cp.getProcessText());

        // 仅角色 3、4 显示输入或练习区域
        if ("3".equals(role) || "4".equals(role)) {
            // A null completion flag counts as disabled. Enabled shows the practice entry,
            // disabled shows the page input, and any other value hides both.
            int isCompletion = cp.getIsCompletion() == null ? Constants.EnableState.disabled : cp.getIsCompletion();
            Integer completionNoState = Constants.EnableState.enabled;// 结束
            if(completionNoState.intValue() == isCompletion){
                praxisView.setVisibility(View.VISIBLE);
                inputView.setVisibility(View.GONE);
            }else{
                completionNoState =  Constants.EnableState.disabled;// 未结束
                if(completionNoState.intValue() == isCompletion){
                    inputView.setVisibility(View.VISIBLE);
                    praxisView.setVisibility(View.GONE);
                } else {
                    inputView.setVisibility(View.GONE);
                    praxisView.setVisibility(View.GONE);
                }
            }
        } else {
            // Any other role, including a null one, sees neither the input nor the practice entry.
            inputView.setVisibility(View.GONE);
            praxisView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.update_read_task) {// 更新页数
            // The input must be non-empty and no larger than the book's page count. Text that is
            // not an int shows the same tip as a number too large.
            String c = answerEdit.getText().toString().trim();
            if (StringUtils.isEmpty(c)) {
                showToastText(R.string.book_page_count_empty_tip);
                return;
            }
            int number;
            try {
                number = Integer.parseInt(c);
            } catch (NumberFormatException e) {
                showToastText(R.string.book_page_count_tip);
                return;
            }
            // Only the upper bound is checked: with a 200-page book, 200 is accepted and 201 shows
            // the tip.
            if (number > taskInfo.getPageCount()) {
                showToastText(R.string.book_page_count_tip);
                return;
            }
            // The page number travels as the extension of a reply to the task message. msgId must
            // parse as a long.
            Message msg = new Message();
            msg.setParentId(Long.parseLong(msgId));
            msg.setRefId(MessageManager.getMessage());
            Utility.fillMessageSender(msg);
            Utility.fillMessageFromCache(getActivity(), msg, searchGroupNumber, getCurrentUserId());
            msg.setExtension(String.valueOf(number));
            msg.setStatus("1");
            msg.setType("1090");
            msg.setExtensionType("process");

            // Registered before sending so the update's response reaches handleResponse, where the
            // loading dialog shown next is dismissed.
            initHandler();// 注册响应的处理函数
            showLoadingRes(R.string.submitting_data, false);
            MessagePair mp = new MessagePair();
            mp.setMessage(msg);
            BookLogic mh = new BookLogic(getActivity().getApplicationContext());
            mh.updateReadTaskMessage(mp, getCurrentUserId(), new WeakRefResponseListener(this));
        } else if (id == R.id.result_view) {
            Intent intent = NormalActivity.getReadTaskResultIntent(getActivity(), msgId, searchGroupNumber);
            startActivity(intent);
        } else if (id == R.id.read_start_praxis) {
            // The practice screen needs the book's id and name, so the click does nothing without
            // a parsed book.
            if (taskInfo == null) {
                return;
            }
            Intent intent = NormalActivity.getBookPraxisIntent(getActivity(), searchGroupNumber, msgId,
                    "1089", msgId, String.valueOf(taskInfo.getId()), taskInfo.getBookName());
            startActivity(intent);
        } else {
            // Ids not handled here go to the superclass.
            super.onClick(v);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Starting a touch scroll drops focus from the page input.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            if (answerEdit != null) {
                answerEdit.clearFocus();
            }
        }
    }

    /**
     * 加载完毕之后 查看是否有讨论
     *
     * @param loader 加载器
     * @param data   数据
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Null or empty data only hides the section title and is not passed to the superclass. A
        // non-empty list shows the title and is handed on for display.
        ArrayList<GroupMessage> dl = (ArrayList<GroupMessage>) data;
        if (dl == null || dl.isEmpty()) {
            if (sectionView != null) {
                sectionView.setVisibility(View.GONE);
            }
        } else {
            if (sectionView != null) {
                sectionView.setVisibility(View.VISIBLE);
            }
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 操作完成之后再初始化页面
        if (!needReload) {
            // needReload is false only after the first list load, so the first resume does nothing
            // here. Each later resume wipes the stored messages, refetches them and requests
            // progress again, which picks up changes made on screens opened from this one.
            getActivity().getContentResolver().delete(getMessageUri(), null, null); // 清空历史数据
            loadDataFromServer();
            registerReceivers();
        }
    }
}
