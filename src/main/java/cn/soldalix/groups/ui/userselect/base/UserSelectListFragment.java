/*
 * Lists GroupRelationInfo members with search filtering, an optional select-all header, a
 * horizontal strip of selected members and optional voice input. members holds the full list;
 * listAdapter shows all of it or a filtered subset. selectedMembers tracks the members whose
 * isSelected flag is true. Outside code through SelectListener or BatchSelector flips that flag.
 * This class reacts through onItemAdded, onItemUpdated, refreshSelection and onSelectionUpdated.
 * getOption must be set before onViewCreated, and subclasses supply bindMembers.
 */
package cn.soldalix.groups.ui.userselect.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.adapter.HorizontalMemberAdapter;
import cn.soldalix.groups.ui.base.LoadingDialog;
import cn.soldalix.groups.ui.userselect.UserListAdapter;
import cn.soldalix.groups.ui.userselect.listener.SelectListener;
import cn.soldalix.groups.ui.userselect.util.UserSelectUtil;
import cn.soldalix.groups.ui.view.HorizontalSelectGroupMemberView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.RvSectionIndexerView;
import cn.soldalix.groups.ui.view.SectionIndexerView;
import cn.soldalix.groups.utils.ListSectionIndexer;
import cn.soldalix.groups.utils.SpeechHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableRelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class UserSelectListFragment extends BaseUserSelectFragment
        implements SearchBar.OnSearchListener, BaseQuickAdapter.OnItemClickListener ,HorizontalMemberAdapter.OnItemClickListener{
    private RecyclerView recyclerView;
    public UserListAdapter listAdapter;
    /**
     * Full, unfiltered list. It may be set before the view exists; onViewCreated then hands it to
     * the new adapter.
     */
    public List<GroupRelationInfo> members;
    private SearchBar searchBar;
    private boolean valueVisible;
    private CheckableRelativeLayout selectAllLayout;
    private TextView selectAllText;
    private HorizontalSelectGroupMemberView selectedMemberView;
    /**
     * Holds the same objects as members, not copies. It stays null until initSelectedMembers runs
     * in onViewCreated.
     */
    public ArrayList<GroupRelationInfo> selectedMembers;
    public HorizontalMemberAdapter selectedAdapter;
    private boolean voiceInputEnabled;
    private LoadingDialog voiceDialog;
    private View voiceInputButton;
    private View rootView2;

    /**
     * Recognition results can arrive off the main thread. Each non-empty accumulated text is
     * passed to onVoiceResult on the UI thread, which then closes the dialog.
     */
    private SpeechHelper.LoggingRecognizerListener voiceListener = new SpeechHelper.LoggingRecognizerListener() {
        @Override
        public void onError(SpeechError speechError) {
            super.onError(speechError);
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            super.onResult(result, isLast);
            final String str = SpeechHelper.getInstance().appendResult(result);
            if (StringUtils.isEmpty(str)) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onVoiceResult(result, str);
                    // Dismissing the dialog also stops listening, through the dismiss listener set
                    // in initVoiceInput.
                    if (voiceDialog != null) {
                        voiceDialog.dismiss();
                    }
                }
            });
        }
    };

    /**
     * The list and adapter are created only once and rebound to each new view, so selections
     * survive when the view is recreated.
     */
    private void initSelectedMembers(View view){
        if(selectedMembers == null) {
            selectedMembers = new ArrayList<GroupRelationInfo>();
        }
        selectedMemberView = (HorizontalSelectGroupMemberView) view.findViewById(R.id.recyler_root_view);
        selectedMemberView.setVisibility(View.VISIBLE);
        if(selectedAdapter == null) {
            selectedAdapter = new HorizontalMemberAdapter(selectedMembers, getActivity());
            selectedAdapter.setMemberView(selectedMemberView);
        }
        selectedMemberView.setAdapter(selectedAdapter);
        selectedAdapter.setOnItemClickListener(this);
    }

    protected void onVoiceResult(RecognizerResult result, String str) {
        // 子类覆盖
    }

    /**
     * Needs searchBar, so it runs from onActivityCreated, after onViewCreated. A press on the
     * voice button shows the dialog and starts listening. Returning false leaves the touch
     * unconsumed. Tapping outside dismisses the dialog and stops listening.
     */
    private void initVoiceInput() {
        SpeechHelper.getInstance().getRecognizer(getActivity(), false, new InitListener() {
            @Override
            public void onInit(int i) {
            }
        });
        voiceDialog = new LoadingDialog(getActivity());
        voiceDialog.setMessageRes(R.string.touch_blank_to_finish);
        voiceDialog.setCancelable(true);
        voiceDialog.setCanceledOnTouchOutside(true);
        voiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SpeechHelper.getInstance().stopListening();
            }
        });
        voiceInputButton = searchBar.findViewById(R.id.voice_input);
        voiceInputButton.setVisibility(View.VISIBLE);
        voiceInputButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!voiceDialog.isShowing()) {
                        voiceDialog.show();
                    }
                    SpeechHelper.getInstance().startListening(voiceListener);
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.user_select_list_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, voice input stays off.
        if (args == null) {
            return;
        }
        voiceInputEnabled = args.getBoolean("user_voice_input", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the recognizer with the view; onActivityCreated sets voice input up again for a
        // new view.
        SpeechHelper.getInstance().release();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView2 = view;
        recyclerView = (RecyclerView) findViewByIdSafe(R.id.recycle_view);
        searchBar = (SearchBar) findViewByIdSafe(R.id.search_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty and gets members only if they were set earlier. Otherwise
        // setMembers fills it later.
        listAdapter = new UserListAdapter(null);
        listAdapter.setSelectOption(getOption());
        listAdapter.setValueVisible(valueVisible);
        if (members != null) {
            listAdapter.setNewData(members);
        }

        recyclerView.setAdapter(listAdapter);
        searchBar.setOnSearchListener(this);
        listAdapter.setOnItemClickListener(this);
        // The select-all header is added before the selected-member strip is set up.
        initSelectAllView();
        initSelectedMembers(view);
    }

    protected void initSelectAllView(){
        if(getOption() == null){
            return;
        }
        // The header appears only when selectAll is on, selectMode is -1 and search is shown.
        // Otherwise selectAllLayout stays null, and checkSelectAll and uncheckSelectAll do
        // nothing.
        if(getOption().selectAll && getOption().selectMode == -1 && getOption().showSearch) {
            View selectAllView = LayoutInflater.from(getActivity()).inflate(R.layout.seat_select_all_view, null);
            selectAllLayout = (CheckableRelativeLayout) selectAllView.findViewById(R.id.group);
            selectAllLayout.setCheckableChild((Checkable)selectAllView.findViewById(R.id.checkbox));
            selectAllLayout.setOnClickListener(this);
            selectAllText = (TextView)selectAllView.findViewById(R.id.text);
            listAdapter.addHeaderView(selectAllView);
        }
    }

    /**
     * Stored for an adapter created later, and applied right away if the adapter already exists.
     */
    public void setValueVisible(boolean visible) {
        valueVisible = visible;
        if (listAdapter != null) {
            listAdapter.setValueVisible(visible);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the full list and shows all of it, which drops any search filter in effect.
     */
    protected void setMembers(List<GroupRelationInfo> items) {
        members = items;
        if (listAdapter != null) {
            listAdapter.setNewData(members);
        }
    }

    public List<GroupRelationInfo> getMembers() {
        return members;
    }

    /**
     * Lowercases each name and matches the keyword as given: "Alice" becomes "alice", which
     * contains "lic". Names that are empty are skipped, and section rows whose name matches are
     * kept. With no members the list is left unchanged.
     */
    @Override
    public void onSearchTextChanged(SearchBar searchBar, String keyword) {
        if (Utility.isNotEmpty((Collection) members)) {
            List<GroupRelationInfo> result = new ArrayList<GroupRelationInfo>();
            for (GroupRelationInfo member : members) {
                String name = getItemName(member);
                if (!StringUtils.isNotEmpty(name)) {
                    continue;
                }
                if (name.toLowerCase().contains(keyword)) {
                    result.add(member);
                }
            }
            listAdapter.setNewData(result);
        }
    }

    protected String getItemName(GroupRelationInfo member) {
        return member.getName();
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        if (listAdapter != null) {
            listAdapter.setNewData(members);
        }
    }

    public void uncheckSelectAll(){//取消全选
        if(selectAllLayout == null){
            return;
        }
        selectAllLayout.setChecked(false);
        selectAllText.setText(R.string.select_all);
    }

    public void checkSelectAll(){//全选
        if(selectAllLayout == null){
            return;
        }
        selectAllLayout.setChecked(true);
        selectAllText.setText(R.string.un_select_all);
    }

    /**
     * Only reached from a click on the header, so selectAllLayout exists whenever this runs.
     */
    public boolean isSelectAllChecked(){
        return selectAllLayout.isChecked();
    }

    public void notifySelectedView(){
        selectedMemberView.setMembers(selectedMembers);
    }

    /**
     * Rebuilds selectedMembers from the full list, not the filtered one, keeping only type-0
     * members that are selected, in list order. Selections hidden by a search are still counted.
     * Nothing happens before the adapter exists.
     */
    @Override
    public void refreshSelection() {
        if(listAdapter != null){
            listAdapter.notifyDataSetChanged();
            selectedMembers.clear();
            List<GroupRelationInfo> members = getMembers();
            for(GroupRelationInfo member  : members){
                if(member.getItemType() == 0 && member.isSelected()) {
                    selectedMembers.add(member);
                }
            }
            notifySelectedView();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (voiceInputEnabled) {
            initVoiceInput();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.group) {
            // The header's checked state is flipped before the batch selector runs over the full
            // member list.
            if(isSelectAllChecked()){
               uncheckSelectAll();
                getBatchSelector().unselectAll(getMembers(),true,this);
            }else{
                checkSelectAll();
                getBatchSelector().selectAll(getMembers(),this);
            }
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SelectListener listener = getSelectListener();
        GroupRelationInfo member = listAdapter.getItem(position);
        if(member == null){
            return;
        }
        // section header rows are not selectable
        if(member.getItemType() == 1){
            return;
        }
        if (listener != null) {
            // The click position counts data rows only; adding the header count gives the list
            // position. With the select-all header, the first member is reported as 1.
            // updateSelection then reads the item again, after the listener may have changed its
            // flag.
            listener.onSelect(member, this, position + adapter.getHeaderLayoutCount());
        }
        updateSelection(listAdapter.getItem(position));
    }

    @Override
    public void onMemberItemClick(View view, int position) {
        // Tapping a chip in the strip reports -1 as position, since it has no list row. It then
        // removes the member from the strip whatever the listener did.
        GroupRelationInfo member = selectedMembers.get(position);
        if(member == null){
            return;
        }
        SelectListener listener = getSelectListener();
        if (listener != null) {
            listener.onSelect(member, this, -1);
        }
        selectedMembers.remove(member);
        notifySelectedView();
    }

    @Override
    public void onItemAdded(GroupRelationInfo item) {
        // Matches by object identity and refreshes every displayed row holding this exact object,
        // offset by the header count. Select-all is always unchecked afterwards.
        if (Utility.isNotEmpty((Collection) listAdapter.getData())) {
            for (int i = 0; i < listAdapter.getData().size(); ++i) {
                GroupRelationInfo info = listAdapter.getData().get(i);
                if (info == item) {
                    notifyItemChanged(listAdapter.getHeaderLayoutCount() + i);
                }
            }
        }
        updateSelection(item);
        uncheckSelectAll();
    }

    /**
     * A selected item joins the strip only if it is in the currently shown data and not there
     * already. An unselected or null item is removed. The strip is redrawn in every case.
     */
    private void updateSelection(GroupRelationInfo item) {
        if(item != null && item.isSelected()){
            if(!listAdapter.getData().contains(item)) {
                return;
            }
            if(!selectedMembers.contains(item)){
                selectedMembers.add(item);
            }
        }else{
            selectedMembers.remove(item);
        }
        notifySelectedView();
    }

    public void notifyItemChanged(int position) {
        listAdapter.notifyItemChanged(position);
    }

    /**
     * Needs the option, the root view and the recycler view, so it is called only after
     * onViewCreated. Type filters without the default entry switch to the class-style indexer
     * image.
     */
    public void initIndexer(ListSectionIndexer indexer) {
        int id = R.drawable.section_indexer;
        if (!UserSelectUtil.containsDefaultEntry(getOption().typeFilters)) {
            id = R.drawable.section_indexer_class;
        }
        RvSectionIndexerView sectionIndexer =
                UIAction.setRvIndexer(rootView2, R.id.indexer, id, SectionIndexerView.DEFAULT_SECTIONS, indexer, recyclerView);
        sectionIndexer.setVisibility(View.VISIBLE);
    }

    /**
     * Stops at the first regular member that is unselected and whose user type is not "18",
     * unchecking select-all. Each earlier member calls checkSelectAll, so the header ends checked
     * only when no member fails. With [A selected, B unselected], it checks at A, then unchecks at
     * B. With no members nothing changes.
     */
    @Override
    public void onSelectionUpdated() {
        super.onSelectionUpdated();
        if(Utility.isNotEmpty((Collection) members)) {
            for (GroupRelationInfo member : members) {
                if (!member.isSelected() && !"18".equals(member.getUserType()) && member.getItemType() == 0) {
                    uncheckSelectAll();
                    return;
                }
                checkSelectAll();
            }
        }
    }

    @Override
    public void onItemUpdated(GroupRelationInfo item) {
        // Matches by user id rather than identity. It copies grade info and the selected flag onto
        // the displayed object, then refreshes only the first match. selectedMembers is not
        // touched here.
        if (Utility.isNotEmpty((Collection) listAdapter.getData())) {
            for (int i = 0; i < listAdapter.getData().size(); ++i) {
                GroupRelationInfo info = listAdapter.getData().get(i);
                if (StringUtils.isEqual(info.getUserId(),item.getUserId())) {
                    info.gradeInfo = item.gradeInfo;
                    info.setSelected(item.isSelected());
                    notifyItemChanged(i + listAdapter.getHeaderLayoutCount());
                    return;
                }
            }
        }
    }

    public void loadMembers(List<GroupRelationInfo> list) {
        // The header state follows enableCheck before any rows load. bindMembers sees the list
        // before setMembers shows it, and getOption must not be null here.
        if (getOption().selectAll) {
            if (getOption().enableCheck) {
                checkSelectAll();
            } else {
                uncheckSelectAll();
            }
        }
        bindMembers(list);
        setMembers(list);
    }

    public abstract void bindMembers(List<GroupRelationInfo> members);
}
