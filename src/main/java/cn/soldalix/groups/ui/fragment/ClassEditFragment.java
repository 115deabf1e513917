/*
 * Lets the user pick practice questions, shows them in a list and publishes them in one of several
 * ways. onCreate reads the launch arguments. onActivityCreated starts loader 1 and opens a picker
 * when nothing is selected yet. The picker result (request 40960) replaces selectedIds and reloads
 * the loader, whose results fill the adapter and praxisList. The confirm button runs sendMessage,
 * which sends the ids, forwards them, or, when isSelected is set, hands off to buildDraft and
 * submitPraxis. Those either return JSON to the caller or push a batch update through
 * sendMessages, and handleResponse finishes the screen once a send succeeds.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.Member;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.PraxisLoader;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.ForwardMessage;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.ui.adapter.PraxisListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment that acts as the list's click target, back handler, row-removal listener, loader
 * callback and options-dialog listener, so every UI event comes back to the shared fields below.
 */
@FragmentName("PublishExampleNewFragment")
public class ClassEditFragment extends BaseFragment2 implements View.OnClickListener, BackPressListener, PraxisView.PraxisViewListener, LoaderManager.LoaderCallbacks<ArrayList<Question>>, OptionsDialog.OnItemSelectedListener {

    /**
     * Selected question ids kept as strings; null means the picker has never returned a result,
     * which onActivityResult treats differently from an empty list. Each id is later parsed with
     * Long.parseLong, so a non-numeric id throws.
     */
    private ArrayList<String> selectedIds;

    private ListView listView;
    private PraxisListAdapter adapter;
    /**
     * Created lazily in onCreateLoader and kept across view recreation; until then it is null,
     * which is why every reload checks it first.
     */
    private PraxisLoader praxisLoader;
    private String msgId;
    /**
     * Optional sort index for the first question in an edit batch; it stays null unless "position"
     * was passed, and submitPraxis advances it per message.
     */
    private Integer position;

    /**
     * Chooses the forward path in sendMessage and the SelectPraxisList picker in startSelect.
     */
    private boolean praxisFold;
    private String chapterId;
    private String chapterName;

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String messageType;
    private String courseType;
    private String courseNumber;
    private String courseName;
    private String resourceModel;
    /**
     * A value of "2" switches submitPraxis to build from the loaded questions; any non-empty value
     * lets buildDraft store and submit its draft.
     */
    private String vcType ;
    /**
     * Built by buildDraft and consumed by submitPraxis; submitPraxis does nothing on its first
     * path while this is null.
     */
    private GroupMessage draft;
    /**
     * When true, buildMessage hands off to buildDraft instead of returning a message to send.
     */
    private boolean isSelected = false;
    private boolean fromVc;
    /**
     * Chooses between sending an update batch and returning JSON to the caller, and picks which
     * broadcast action is sent on success.
     */
    private boolean isEditClass;
    private OptionsDialog contentDialog;
    private AlertDialogExt cancelEditDialog;
    /**
     * Last question list delivered by the loader; buildDraft and submitPraxis read it instead of
     * the bare ids.
     */
    private List<Question> praxisList;
    /**
     * Picker result that is passed back unchanged to ResourceMainTab the next time it opens.
     */
    private ArrayList<String> countFromComprehensive;

    /**
     * Adds a footer whose "from questions" entry reopens the picker with notFold true, so it
     * always goes to ResourceMainTab. onViewCreated calls this before setAdapter, which older
     * ListView versions require for footers.
     */
    private void addPickerFooter() {
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.publish_example_footer, listView, false);
        footer.findViewById(R.id.from_questions).setOnClickListener(this);
        View tv = footer.findViewById(R.id.from_take_picture);
        tv.setVisibility(View.GONE);
        tv.setOnClickListener(this);
        listView.addFooterView(footer, listView, false);
    }

    /**
     * Creates the single adapter on first use, so onViewCreated and onLoadFinished work on the
     * same instance whichever runs first.
     */
    private PraxisListAdapter getPraxisAdapter() {
        if (adapter == null) {
            adapter = new PraxisListAdapter(getActivity(), true, false, true, this, null);
        }
        return adapter;
    }

    /**
     * With a non-empty selection, shows a confirm dialog and returns true so the host does not
     * close the screen; otherwise returns false and the host handles back.
     */
    @Override
    public boolean onBackPressed() {
        if (hasSelectedIds()) {
            cancelEditDialog = UIAction.createCancelEditDialog(getActivity(), this);
            cancelEditDialog.show();
            return true;
        }
        return false;
    }

    private boolean hasSelectedIds() {
        return selectedIds != null && !selectedIds.isEmpty();
    }

    /**
     * Builds a message draft from praxisList. The title is the distinct subject names and the
     * summary is counts per question type. For example, two questions of type "6" in subject Math
     * and one of type "8" with an empty subject give the title "Math". The summary is the
     * total-count text for 3, then the "6" text for 2 and the "8" text for 1, each followed by a
     * comma; the last comma is dropped. HashMap iteration decides the order of the type entries.
     */
    private void buildDraft() {
        if (praxisList != null && !praxisList.isEmpty()) {
            // When vcType is "2", submitPraxis works from praxisList itself, so the summary
            // below is not built.
            if(!StringUtils.isEmpty(vcType) && "2".equals(vcType)){
                submitPraxis();
                return;
            }
            // App record for type "1047" and the current user; when null, the draft leaves app id
            // and version unset.
            ContentQueries.AppInfo2 appInfo = ContentQueries.AppInfo2.query(getActivity(), getCurrentUserId(), "1047");
            ArrayList<String> subNameList = new ArrayList<String>();
            HashMap<String, Integer> typeMap = new HashMap<String, Integer>();
            for (Question question : praxisList) {
                String subName = question.getSubjectName();
                String typeId = question.getType();
                if (!subNameList.contains(subName)) {
                    subNameList.add(subName);
                }
                Integer count = 0;
                if (typeMap.containsKey(typeId)) {
                    count = typeMap.get(typeId);
                    typeMap.remove(typeId);
                }
                typeMap.put(typeId, count + 1);
            }
            // Joins the subject names with a full-width comma and skips empty names; the last
            // separator is removed only when at least one name was added.
            StringBuilder subNmaeSe = new StringBuilder();
            if (!subNameList.isEmpty()) {
                for (String name : subNameList) {
                    if (StringUtils.isEmpty(name)) {
                        continue;
                    }
                    subNmaeSe.append(name).append("，");
                }
                if (subNmaeSe.length() > 0) {
                    subNmaeSe.deleteCharAt(subNmaeSe.length() - 1);
                }
            }
            // Counts start with the total; every non-zero type gets a comma after it even when it
            // matches none of the branches below, so an unmatched type adds only a separator.
            StringBuilder extension = new StringBuilder();
            extension.append(getString(R.string.praxis_count_fmt, praxisList.size()));
            if (!typeMap.isEmpty()) {
                Set<Map.Entry<String, Integer>> entries = typeMap.entrySet();
                for (Map.Entry<String, Integer> entry : entries) {
                    String type = entry.getKey();
                    Integer count = entry.getValue();
                    if (count != null && count != 0) {
                        if ("6".equals(type)) {
                            extension.append(getString(R.string.praxis_single_fmt, count));
                        } else if ("7".equals(type)) {
                            extension.append(getString(R.string.praxis_muti_fmt, count));
                        } else if ("8".equals(type)) {
                            extension.append(getString(R.string.praxis_essay_fmt, count));
                        } else if ("9".equals(type)) {
                            extension.append(getString(R.string.praxis_fill_fmt, count));
                        } else if ("16".equals(type)) {
                            extension.append(getString(R.string.praxis_matching_fmt, count));
                        } else if ("14".equals(type)) {
                            extension.append(getString(R.string.praxis_judge_fmt, count));
                        } else if ("17".equals(type)) {
                            extension.append(getString(R.string.praxis_text_sotr_fmt, count));
                        } else if ("15".equals(type)) {
                            extension.append(getString(R.string.praxis_completion_fmt, count));
                        } else if ("18".equals(type)) {
                            extension.append(getString(R.string.praxis_dictation_fmt, count));
                        } else if ("9".equals(type) || "12".equals(type)) {
                            extension.append(getString(R.string.praxis_fill_fmt, count));
                        } else if ("13".equals(type)) {
                            extension.append(getString(R.string.praxis_sort_fmt, count));
                        }
                        extension.append(",");
                    }
                }
            }
            // Removes the last character, which is the comma after the final type entry.
            extension.deleteCharAt(extension.length() - 1);
            GroupMessage message = new GroupMessage();
            message.setMessageType("1047");
            message.setTitle(subNmaeSe.toString());
            message.setSummary(extension.toString());
            // The draft extension carries only the ids from selectedIds, not the loaded question
            // data.
            final Praxis praxis = new Praxis();
            List<Question> values = new ArrayList<Question>();
            for (String id : selectedIds) {
                Question question = new Question();
                question.setId(Long.parseLong(id));
                values.add(question);
            }
            praxis.setQuestions(QuestionInfo2.fromQuestions(values));
            message.setExtension(praxis.toJson());
            // submitPraxis replaces this status with "1" before anything is sent or returned.
            message.setStatus("3");
            if (appInfo != null) {
                message.setAppId(appInfo.getAppId());
                message.setAppVersion(appInfo.getAppVersion());
            }
            // Only a non-empty vcType stores the draft and submits it; otherwise this method ends
            // without saving or sending anything.
            if(!StringUtils.isEmpty(vcType)){
                message.setCreateTime(System.currentTimeMillis());
                draft = message;
                submitPraxis();
            }
        }
    }

    /**
     * buildMessage returns null when nothing is selected or when it has taken the isSelected
     * route, and in both cases nothing else happens here. In fold mode the message is forwarded
     * through another screen (request 101); otherwise it is sent directly.
     */
    private void sendMessage() {
        Message message = buildMessage(praxisFold);
        if (message == null) {
            return;
        }
        if (praxisFold) {
            // The forward screen receives the extension JSON as "text"; when it is empty, no
            // screen opens.
            String json = message.getExtensionType();
            if (!StringUtils.isEmpty(json)) {
                Intent intent = NormalActivity.createForwardIntent(getActivity(), groupNumber, messageType);
                intent.putExtra("text", json);
                intent.putExtra("group_type", groupType);
                intent.putExtra("msg_type", messageType);
                startActivityForResult(intent, 101);
            }
        } else {
            showLoadingRes(R.string.submitting_data, false);
            // The handler is set up before the send so the reply can reach this fragment;
            // handleResponse handles request ids 1026 and 1027.
            initHandler();
            MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
        }
    }

    /**
     * With three ids selected, the title becomes the count format filled with 3; with none, it
     * goes back to the default title.
     */
    private void updateTitle() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            UIAction.setTitleRes(this, R.string.publish_example_title);
        } else {
            final String title = getString(R.string.select_count_title_fmt, selectedIds.size());
            UIAction.setTitleText(this, title);
        }
    }

    /**
     * Opens a question picker under request 40960, so both branches share one result path in
     * onActivityResult. notFold true forces ResourceMainTab even in fold mode. Without a chapter,
     * the group number and name stand in for the chapter id and name, and the fold flag is added
     * explicitly.
     */
    private void startSelect(boolean notFold) {
        ArrayList<String> ids = selectedIds;
        if (praxisFold && !notFold) {
            Intent intent;
            if (!StringUtils.isEmpty(chapterId)) {
                intent = SelectPraxisList.createIntent(getActivity(), chapterId, chapterName, groupNumber, selectedIds);
            } else {
                intent = SelectPraxisList.createIntent(getActivity(), groupNumber, groupName, groupNumber, selectedIds);
                intent.putExtra("praxis_fold", praxisFold);
            }
            SelectPraxisList.putType(intent, "8");
            startActivityForResult(intent, 40960);
        } else {
            Intent i = ResourceMainTab.createIntent(getActivity(), resourceModel, messageType,groupType, courseType, courseNumber, courseName);
            i.putExtra("from_vc", fromVc);
            i.putExtra("is_selected",true);
            i.putExtra("praxis_count_from_comprehensive",countFromComprehensive);
            ResourceMainTab.putSelectedIds(i, ids);
            ResourceMainTab.putGroupInfo(i, groupId, groupNumber, groupName, groupType, messageType);
            startActivityForResult(i, 40960);
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_example, container, false);
    }

    /**
     * Ignores replies once the fragment is detached. For send requests 1026 and 1027, a code of 1
     * broadcasts locally and finishes with that same intent as the result. Any other code shows
     * the error and keeps the screen open. All other request ids go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        final int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1026 || requestId == 1027) {
            dismissLoading();
            final BaseResponse data = (MessageListResp) response.getData();
            if (data != null && data.getCode() == 1) {
                final Intent intent;
                if (isEditClass) {
                    intent = new Intent("cn.soldalix.school.action.PRAXIS_SUBMIT_SUCCESS");
                } else {
                    intent = new Intent("cn.soldalix.school.action.REFRESH_RESOURCE_LIST");
                }
                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                finishWithResult(intent);
                return;
            }
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }
        super.handleResponse(response);
    }

    /**
     * The loader is started on every activity creation. With no selection, the picker opens at
     * once; otherwise the kept ids are pushed into an existing loader and a reload is forced.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!StringUtils.isEmpty(groupName)) {
            UIAction.setSubtitle(this, groupName);
        }
        getLoaderManager().initLoader(1, null, this);
        if (selectedIds == null || selectedIds.isEmpty()) {
            startSelect(false);
        } else {
            if (praxisLoader != null) {
                praxisLoader.setSelectedIds(selectedIds);
                praxisLoader.onContentChanged();
            }
        }
    }

    /**
     * A cancelled picker closes the screen only if no selection was ever returned, because there
     * would be nothing to show.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 40960 && selectedIds == null) {
                finishSelf();
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // A group was chosen: the send goes ahead only if the group exists locally and has app
            // "1047" opened. Otherwise a toast explains why, with the wording picked by group type
            // "2".
            case 0:
                if (data == null) {
                    return;
                }

                final String extraGroupNumber = data.getStringExtra("group_number");
                if (StringUtils.isEmpty(extraGroupNumber)) {
                    return;
                }

                final GroupInfo2 info2 = GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, extraGroupNumber, getCurrentUserId());
                if (info2 == null) {
                    return;
                }

                boolean openPraxis = GroupAppRecord.isOpened(getActivity(), extraGroupNumber, new String[]{"1047"}, getCurrentUserId(), "1");
                if (!openPraxis) {
                    if ("2".equals(info2.getType())) {
                        showToastText(R.string.class_un_open_web_praxis);
                    } else {
                        showToastText(R.string.group_un_open_web_praxis);
                    }
                    return;
                } else {
                    groupNumber = info2.getNumber();
                    groupId = info2.getGroupId();
                    groupName = info2.getName();
                }
                // The group fields are overwritten first, so buildMessage addresses the chosen
                // group.
                sendMessage();
                return;
            // The forward screen succeeded; this finishes with an empty result and then also falls
            // through to the base handler, unlike the other cases, which return.
            case 101:
                if (data == null) {
                    return;
                }
                finishWithResult(new Intent());
                break;
            case 40960:
                if (data == null) {
                    return;
                }
                // The picker's output replaces the whole selection. A null list finishes the
                // screen and passes the picker's data through as the result.
                selectedIds = data.getStringArrayListExtra("selected_ids_out");
                countFromComprehensive = data.getStringArrayListExtra("praxis_count_from_comprehensive");
                if (selectedIds == null) {
                    finishWithResult(data);
                    return;
                }
                if (praxisLoader != null) {
                    praxisLoader.setSelectedIds(selectedIds);
                    praxisLoader.onContentChanged();
                }
                updateTitle();
                return;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The left button goes through the activity's back handling, the footer entry reopens the
     * picker and the right button sends.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.from_questions) {
            startSelect(true);
        } else if (id == R.id.title_right_img_btn) {
            sendMessage();
        }
    }

    /**
     * Reads launch arguments; optional keys are guarded with containsKey so their fields keep
     * their defaults, and "selected_ids_in" seeds the selection so the picker does not open on
     * start.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        if (data != null) {
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
            groupName = data.getString("group_name");
            groupType = data.getString("group_type");
            messageType = data.getString("message_type");
            if (data.containsKey("course_type")) {
                courseType = data.getString("course_type");
            }
            if (data.containsKey("course_number")) {
                courseNumber = data.getString("course_number");
            }
            if (data.containsKey("course_name")) {
                courseName = data.getString("course_name");
            }
            if (data.containsKey("selected_ids_in")) {
                selectedIds = data.getStringArrayList("selected_ids_in");
            }
            if (data.containsKey("resource_model")) {
                resourceModel = data.getString("resource_model");
            }
            isSelected = data.getBoolean("is_selected",false);
            if(data.containsKey("vc_type")){
                vcType = data.getString("vc_type");
            }
            if(data.containsKey("from_vc")){
                fromVc = data.getBoolean("from_vc",false);
            }
            if(data.containsKey("praxis_fold")){
                praxisFold = data.getBoolean("praxis_fold", false);
            }
            if(data.containsKey("chapter_id")){
                chapterId = data.getString("chapter_id");
            }
            if(data.containsKey("chapter_name")){
                chapterName = data.getString("chapter_name");
            }
            if(data.containsKey("is_edit_class")){
                isEditClass = data.getBoolean("is_edit_class");
            }
            if (data.containsKey("msg_id")) {
                msgId = data.getString("msg_id");
            }
            if (data.containsKey("position")) {
                position = data.getInt("position");
            }
        }
    }

    /**
     * Only loader id 1 is supported. An existing loader is reused and marked changed so it reloads
     * with the current ids, because onDestroyView destroys the loader while this field keeps it.
     */
    @Override
    public Loader<ArrayList<Question>> onCreateLoader(int id, Bundle args) {
        if (id == 1) {
            if (praxisLoader == null) {
                praxisLoader = new PraxisLoader(getActivity(), getCurrentUserId(), selectedIds);
            } else {
                praxisLoader.onContentChanged();
            }
            return praxisLoader;
        }
        return null;
    }

    /**
     * Dismisses open dialogs so they do not outlive the view's window, then destroys loader 1 so
     * the next onActivityCreated creates it again through onCreateLoader.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contentDialog != null) {
            if (contentDialog.isShowing()) {
                contentDialog.dismissDialog();
            }
            contentDialog = null;
        }
        getLoaderManager().destroyLoader(1);
        if (cancelEditDialog != null) {
            if (cancelEditDialog.isShowing()) {
                cancelEditDialog.dismiss();
            }
            cancelEditDialog = null;
        }
    }

    @Override
    public void onItemChanged(Question item, int position) {
    }

    /**
     * Converts the loaded questions for the adapter, refreshes the list and keeps the raw list.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<Question>> loader, ArrayList<Question> data) {
        if (loader.getId() == 1) {
            PraxisListAdapter adapter = getPraxisAdapter();
            adapter.setItems(QuestionInfo2.fromQuestions(data));
            adapter.notifyDataSetChanged();
            // praxisList is kept for buildDraft and submitPraxis, which read the loaded
            // questions rather than the ids.
            praxisList = data;
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Question>> loader) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleRes(this, R.string.publish_example_title);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        view.findViewById(R.id.select_praxis).setOnClickListener(this);
        view.findViewById(R.id.select_praxis).setVisibility(View.GONE);

        if (!StringUtils.isEmpty(groupName)) {
            UIAction.setSubtitle(this, groupName);
        }

        listView = (ListView) view.findViewById(R.id.list);
        addPickerFooter();
        listView.setAdapter(getPraxisAdapter());
    }

    /**
     * Only a choice from contentDialog triggers submitPraxis; selections from other dialogs are
     * ignored.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem oi) {
        if (dialog == contentDialog) {
            submitPraxis();
        }
    }

    /**
     * With vcType not "2", the stored draft is used. When editing, it is copied into one Message
     * (a non-empty flag must parse as an integer) and sent as a batch of one. Otherwise its JSON
     * is returned as "text". With vcType "2", the loaded questions are used. When editing, each
     * becomes its own message with flag 1 and type "1047". Otherwise the JSON of all of them is
     * returned.
     */
    public void submitPraxis() {
        if (!"2".equals(vcType)) {
            if (draft == null) {
                return;
            }
            draft.setStatus("1");
            if (isEditClass) {
                final Message message = new Message();
                message.setVcType(vcType);
                message.setFlag(StringUtils.isEmpty(draft.getFlag()) ? null : Integer.valueOf(draft.getFlag()));
                message.setMessageType(draft.getMessageType());
                if (draft.getId() != null) {
                    message.setId(Long.parseLong(draft.getId()));
                }
                message.setCreateTime(String.valueOf(draft.getCreateTime()));
                List<Media> medias = draft.getMedias();
                if (medias != null && !medias.isEmpty()) {
                    message.setMedias(medias);
                }
                message.setExtension(draft.getExtensionType());
                List<Message> messages = new ArrayList<>();
                messages.add(message);
                sendMessages(messages);
            } else {
                final Intent intent = new Intent();
                intent.putExtra("text", draft.toJson6());
                finishWithResult(intent);
            }
        } else {

            final Praxis praxis = new Praxis();
            praxis.setQuestions(QuestionInfo2.fromQuestions(praxisList));
            // When editing a class, each question is sent as its own message.
            if (isEditClass && praxisList != null && !praxisList.isEmpty()) {
                List<Message> messages = new ArrayList<>();
                for (Question item : praxisList) {
                    final Message m = new Message();
                    if (position != null) {
                        m.setSortIndex(position);
                        position = position + 1;
                    }
                    m.setFlag(1);
                    m.setMessageType("1047");
                    Question question = new Question();
                    question.setId(item.getId());
                    List<Question> questions = new ArrayList<>();
                    questions.add(question);
                    praxis.setQuestions(QuestionInfo2.fromQuestions(questions));
                    m.setExtension(praxis.toJson());
                    m.setVcType(vcType);
                    messages.add(m);

                }
                sendMessages(messages);
            } else {
                Intent i = new Intent();
                i.putExtra("text", praxis.toJson());
                finishWithResult(i);
            }

        }
    }

    /**
     * Wraps the messages in one container of type "1073" for the current group; a non-empty msgId
     * becomes its id and must parse as a long. handleResponse does not handle this request's reply
     * itself.
     */
    private void sendMessages(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        final Message message = new Message();
        message.setMessageType("1073");
        message.setGroupNumber(groupNumber);
        if (!StringUtils.isEmpty(msgId)) {
            message.setId(Long.valueOf(msgId));
        }
        message.setMessages(messages);
        showLoadingRes(R.string.submitting_data, true);
        initHandler();
        MessageManager.getInstance(getAppContext()).updateGroupMessage(message, getCurrentUserId(), false, new WeakRefResponseListener(this));
    }

    /**
     * Called when a row is removed in the list: its id is dropped from the selection as a string,
     * the loader reloads with the shorter list and the title count updates. Items with a null id
     * are ignored.
     */
    @Override
    public void onPraxisRemoved(Question praxis) {
        if (praxis == null || praxis.getId() == null) {
            return;
        }

        final String praxisId = String.valueOf(praxis.getId());
        if (selectedIds != null) {
            selectedIds.remove(praxisId);
        }

        if (praxisLoader != null) {
            praxisLoader.setSelectedIds(selectedIds);
            praxisLoader.onContentChanged();
        }
        updateTitle();
    }

    /**
     * Fills the sender name and avatar from the current user's member record in the group; nothing
     * changes when there is no group number or no record.
     */
    protected void handleUiMessage(Message message) {
        if (!StringUtils.isEmpty(groupNumber)) {
            Member member = Member.query(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
            if (member != null) {
                message.setSenderName(member.getName());
                message.setSenderAvatar(member.getAvatar());
            }
        }
    }

    /**
     * Returns null after a toast when nothing is selected. It also returns null after running
     * buildDraft when isSelected is set, so sendMessage stops in both cases. complex picks a
     * ForwardMessage for the fold path. The client id is parsed with Long.valueOf from
     * MessageManager, and the extension holds only the selected ids.
     */
    private Message buildMessage(boolean complex) {
        if (selectedIds == null || selectedIds.isEmpty()) {
            showToastText(R.string.please_select_praxis);
            return null;
        }
        if(isSelected){
            buildDraft();
            return null;
        }
        final Message ret;
        if (complex) {
            ret = new ForwardMessage();
        } else {
            ret = new Message();
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            ret.setGroupNumber(groupNumber);
        }
        ret.setMessageType(messageType);
        Utility.fillMessageSender(ret);
        ret.setClientId(Long.valueOf(MessageManager.getMessage()));
        handleUiMessage(ret);

        Praxis praxis = new Praxis();
        List<Question> values = new ArrayList<Question>();
        for (String id : selectedIds) {
            Question question = new Question();
            question.setId(Long.parseLong(id));
            values.add(question);
        }
        praxis.setQuestions(QuestionInfo2.fromQuestions(values));
        ret.setExtension(praxis.toJson());
        return ret;
    }
}
