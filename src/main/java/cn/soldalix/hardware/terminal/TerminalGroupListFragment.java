/*
 * Shows a list of smart-terminal devices or groups for one school, and the string messageType,
 * read from the injected ParameterEntity, decides which kind of list it is. onViewCreated sets
 * messageType, then onActivityCreated resolves schoolId from the local group record and calls
 * loadData, which sends one request for that type. handleResponse turns the reply into a flat
 * sections list of header and item wrappers and hands it to the adapter. bindItem and onItemClick
 * then cast each payload by the same messageType, so the request sent, the sections built and the
 * casts used must agree. A RESULT_OK return for request code 390 (add screens) or 391 (detail
 * screens) reloads the list.
 */
package cn.soldalix.hardware.terminal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import app.evrovex.EvroVexBindPlaceFragment;
import cn.soldalix.architecture.crm.GroupListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.EvroVexManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupListResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.PosCategoryList;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;
import cn.soldalix.groups.logic.transport.data.VPadSpaceResp;
import cn.soldalix.groups.logic.transport.data.VRoadGateResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.data.EvroVexResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.terminal.vcard.VCardsDetailFragment;
import cn.soldalix.hardware.terminal.vcard.NoGroupCardDetailFragment;
import cn.soldalix.hardware.terminal.vlocker.VLockerDetailsFragment;
import cn.soldalix.hardware.terminal.vpad.VPadEditFragment;
import cn.soldalix.hardware.terminal.vroadgate.AddVRoadGateFragment;
import cn.soldalix.hardware.terminal.vroadgate.VRoadGateDetailsFragment;
import cn.soldalix.hardware.terminal.vscreen.VSreenCategorySettingFragment;
import cn.soldalix.hardware.terminal.vstation.AddVStationFragment;
import cn.soldalix.hardware.terminal.vstation.VStationDetailFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门列表
 */
@SuppressWarnings({"unused", "ConstantConditions"})
@FragmentName("TerminalGroupListFragment")
public class TerminalGroupListFragment extends GroupListFragment {

    // Created in onActivityCreated only after schoolId is resolved, and just before loadData,
    // because most loadData branches call through it; if the group lookup fails it stays null and
    // nothing is loaded.
    private TerminalManager logic;
    // Parent id of the locally stored group record. Several paths pass it through Long.valueOf, so
    // it must be numeric text.
    protected String schoolId;
    // Rebuilt from scratch by each handled response and handed to the adapter as is. onItemClick
    // indexes it by adapter position, so it must stay the same list the adapter shows.
    protected List<SectionWrapper> sections;
    // The add button. It is wired and shown for every type except 1131 and 1243.
    private View newMsgView;

    // Filled from the intent extra "text" by the autowire injection that newIntent prepares;
    // onViewCreated copies it into the parent and reads messageType from it.
    @SimpleAutowire("text")
    private ParameterEntity mEntity;

    // Ids of the places listed by the 65538 response, stored as strings. They go to the bind-place
    // screen both when adding and when editing. The list is replaced only when that response has
    // places.
    private ArrayList<String> placeIds;

    public TerminalGroupListFragment() {
    }

    // Builds the activity intent for this fragment and writes the entity's fields as extras, so
    // the SimpleAutowire field mEntity is populated when the fragment starts.
    public static Intent newIntent(Context context, ParameterEntity entity) {
        Intent intent = BaseFragment.createIntent(context, TerminalGroupListFragment.class);
        AutowireUtils.injectIntentExtras(intent, TerminalGroupListFragment.class, entity);
        return intent;
    }

    // Each of these type checks calls equals on the literal, so a null messageType yields false
    // rather than throwing, and the fragment then falls through every branch.
    private boolean isMessageType1243() {
        return "1243".equals(messageType);
    }

    private boolean isMessageType1227() {
        return "1227".equals(messageType);
    }

    private boolean isMessageType1131() {
        return "1131".equals(messageType);
    }

    private boolean isMessageType1221() {
        return "1221".equals(messageType);
    }

    private boolean isMessageType1226() {
        return "1226".equals(messageType);
    }

    private boolean isMessageType1282() {
        return "1282".equals(messageType);
    }

    private boolean isMessageType1246() {
        return "1246".equals(messageType);
    }

    private boolean isMessageType1263() {
        return "1263".equals(messageType);
    }

    private boolean isMessageType1279() {
        return "1279".equals(messageType);
    }

    private boolean isMessageType1204() {
        return "1204".equals(messageType);
    }

    // Pushes the current sections list to the adapter; every handled response case ends here after
    // rebuilding the list.
    private void refreshSections() {
        adapter.setNewData(sections);
    }

    // Type 1246 needs a row layout with a hint view, which bindItem fills with the resident place
    // name through R.id.hint; every other type uses the plain key/value row.
    @Override
    protected int getItemLayoutId() {
        if (isMessageType1246()) {
            return R.layout.pref_item_key_value_hint;
        }
        return R.layout.pref_item_a;
    }

    // Section headers get the arrow layout for 1246 and 1282; the other types keep the parent's
    // default.
    @Override
    protected int getSectionLayoutId() {
        if (isMessageType1246() || isMessageType1282()) {
            return R.layout.list_section_item_arrow;
        }
        return super.getSectionLayoutId();
    }

    // Sets every header's title from item.header. Road-gate category headers show the setting
    // label on the right only when messageType is not 1282.
    @Override
    public void onItemChanged(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.onItemChanged(holder, item);
        holder.setText(R.id.section_title, item.header);
        if (item.t instanceof VRoadGateResp.VRoadGateCategory && !isMessageType1282()) {
            holder.setText(R.id.section_right, R.string.setting);
        }
    }

    // Shows the loading indicator, then sends the one request that matches messageType. Each
    // branch pairs with a case in handleResponse, which dismisses the indicator and rebuilds
    // sections. If messageType matches no branch, no request is sent.
    protected void loadData() {
        showLoadingRes(R.string.loading_data, true);
        initHandler();
        if (isMessageType1227()) {
            logic.getVBoxList(schoolId, new WeakRefResponseListener(this));
        } else if (isMessageType1226()) {
            logic.getVPosList(schoolId, new WeakRefResponseListener(this));
        } else if (isMessageType1246()) {
            logic.getVScreenSpaces(schoolId, new WeakRefResponseListener(this));
        } else if (isMessageType1131()) {
            // Type 1131 looks up the school's classes through GroupManager using groupNumber
            // rather than schoolId.
            GroupManager.getInstance(getAppContext()).getSchoolClassByGroupId(groupNumber, getCurrentUserId(),
                    false, 0L, "school_group_list", false, new WeakRefResponseListener(this));
        } else if (isMessageType1204()) {
            logic.getVPadList(schoolId, new WeakRefResponseListener(this));
        } else if (isMessageType1243()) {
            logic.getVCards(groupNumber, new WeakRefResponseListener(this));
        } else if (isMessageType1221()) {
            logic.queryVLocker(schoolId, new WeakRefResponseListener(this));
        } else if (isMessageType1279()) {
            // Type 1279 goes through a new EvroVexManager instead of logic.
            new EvroVexManager(getAppContext()).getVisionPlaces(schoolId, new WeakRefResponseListener(this));
        } else if (isMessageType1282()) {
            new TerminalManager(getAppContext()).getVRoadGateList(schoolId, new WeakRefResponseListener(this));
        } else if (isMessageType1263()) {
            String model = isMessageType1263() ? "vstation" : null;
            // Type 1263 queries the school's details with the model string "vstation" and uses
            // createWeakResponseListener instead of a WeakRefResponseListener.
            new TerminalManager(getAppContext()).hardwareCommQuerySchoolDetails(model, schoolId, createWeakResponseListener());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Looks up the local group record by groupNumber and the current user. If there is no
        // record or its parent id is empty, the method returns before wiring the add button or
        // loading anything, so the list stays empty.
        super.onActivityCreated(savedInstanceState);
        ContentQueries.GroupInfo2 gi = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
        if (gi == null) {
            return;
        }

        schoolId = gi.getPId();
        if (StringUtils.isEmpty(schoolId)) {
            return;
        }
        // Types 1131 and 1243 get no add button, so their views never route a new_msg click to
        // onClick.
        boolean showAddView = !isMessageType1131() && !isMessageType1243();
        if (showAddView) {
            newMsgView = findViewByIdSafe(R.id.new_msg);
            newMsgView.setOnClickListener(this);
            ViewUtil.showIfHidden(newMsgView);
        }
        // Must run before loadData, because every branch except 1131, 1279, 1282 and 1263 calls
        // through logic.
        logic = new TerminalManager(getActivity().getApplicationContext());
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are passed to the parent unchanged; only RESULT_OK can
        // trigger a reload.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // 390 is used when opening add screens and 391 when opening detail or edit screens;
            // both reload the whole list.
            case 390:
            case 391:
                loadData();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    // The add button opens the screen that matches messageType. Types 1227, 1226, 1246 and 1221
    // share AddTerminalFragment, and the other types have their own screens. For 1263 the callback
    // reloads for any result code, not only RESULT_OK. The search bar opens the card detail
    // screen, and only for 1131.
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.new_msg) {
            if (isMessageType1227() ||
                    isMessageType1226() ||
                    isMessageType1246() ||
                    isMessageType1221()) {
                AddTerminalFragment.start(this, groupNumber, messageType, schoolId, 390);
            } else if (isMessageType1204()) {
                // Long.valueOf throws NumberFormatException if schoolId is not numeric text.
                Intent intent = VPadEditFragment.newIntent(getActivity(), Long.valueOf(schoolId), groupName);
                startActivityForResult(intent, 390);
            } else if (isMessageType1279()) {
                Intent intent = EvroVexBindPlaceFragment.newIntent(getActivity(), groupNumber, placeIds);
                startActivityForResult(intent, 390);
            } else if (isMessageType1282()) {
                AddVRoadGateFragment.start(this, schoolId, groupNumber, 390);
            } else if (isMessageType1263()) {
                Intent intent = AddVStationFragment.start(getActivity(), schoolId);
                startActivityWithCallback(intent, 4107, new BaseFragment2.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        loadData();
                    }
                });
            }
        } else if (id == R.id.search_bar_layout) {
            if (isMessageType1131()) {
                // Passes whether groupType is "5" as the evaluation flag, and true as the last
                // argument.
                VCardsDetailFragment.start(getActivity(), groupId, groupName, messageType, parentId, "5".equals(groupType), true);
            }
        } else {
            super.onClick(v);
        }
    }

    // Returns false; loading for this screen is started from onActivityCreated through loadData
    // instead.
    @Override
    protected boolean allowLoad() {
        return false;
    }

    @Override
    protected boolean hasSubTitle() {
        return true;
    }

    // Looks up the tapped entry in sections by position, then acts by messageType. Headers are
    // ignored for 1227, 1226 and 1282, open category settings for 1246, and are filtered out by
    // type for 1221. Detail screens use code 391 so that saving reloads the list.
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SectionWrapper item = sections.get(position);
        if (isMessageType1227() || isMessageType1226()) {
            if (item.isHeader) {
                return;
            }
            TerminalResp.TerminalInfo tl = (TerminalResp.TerminalInfo) item.t;
            TerminalDetailsFragment.start(this, schoolId, groupNumber, tl, messageType, 391);
        } else if (isMessageType1246()) {
            if (item.isHeader) {
                // Stamps the category with groupNumber and the numeric schoolId before opening its
                // settings, because the category object from the response does not carry them.
                VScreenSpacesResp.Category category = (VScreenSpacesResp.Category) item.t;
                category.setGroupId(groupNumber);
                category.setSchoolId(Long.valueOf(schoolId));
                VSreenCategorySettingFragment.start(this, category);
            } else {
                // Copies the screen's fields into a TerminalInfo so the generic terminal detail
                // screen can show it. For example, placeName becomes name, and schoolId comes from
                // this fragment rather than from the screen.
                VScreenSpacesResp.Screen screen = (VScreenSpacesResp.Screen) item.t;
                TerminalResp.TerminalInfo tl = new TerminalResp.TerminalInfo();
                tl.id = screen.getId();
                tl.serialNumber = screen.getSerialNumber();
                tl.categoryId = screen.getCategoryId();
                tl.categoryName = screen.getCategoryName();
                tl.name = screen.getPlaceName();
                tl.placeId = screen.getPlaceId();
                tl.schoolId = Long.valueOf(schoolId);
                tl.extension = screen.getExtension();
                tl.residentPlaceName = screen.getResidentPlaceName();
                TerminalDetailsFragment.start(this, schoolId, groupNumber, tl, messageType, 391);
            }
        } else if (isMessageType1204()) {
            // Casts without a header check; the 16398 case adds no headers, so every entry is a
            // Vpad.
            Intent intent = VPadEditFragment.newEditIntent(getActivity(), Long.valueOf(schoolId), groupName, (VPadSpaceResp.Vpad) item.t);
            startActivityForResult(intent, 391);
        } else if (isMessageType1279()) {
            EvroVexResp.Place place = (EvroVexResp.Place) item.t;
            // Opens the bind-place screen with the tapped place's id as a string, together with
            // the full placeIds list.
            startActivityForResult(EvroVexBindPlaceFragment.newIntentWithId(getActivity(), groupNumber, String.valueOf(place.placeId), placeIds),
                    391);
        } else if (isMessageType1282()) {
            if (item.isHeader) {
                return;
            }
            VRoadGateResp.VRoadGateEntry entry = (VRoadGateResp.VRoadGateEntry) item.t;
            VRoadGateDetailsFragment.start(this, schoolId, groupNumber, entry, 391);
        } else if (isMessageType1221()) {
            // The instanceof check skips the StorageBoxCategory headers, so only boxes open
            // details. Each box's typeName was copied from its category when the list was built.
            if (item.t instanceof VLockerBoxsResp.Box) {
                VLockerBoxsResp.Box box = (VLockerBoxsResp.Box) item.t;
                VLockerDetailsFragment.start(this, schoolId, groupNumber, "1221",
                        box.getId(), box.typeName, box.boxType, 391);
            }
        } else if (isMessageType1263()) {
            // Type 1263 rows are cast without a header check; the 17171 case builds no headers.
            TerminalResp.TerminalInfo info = (TerminalResp.TerminalInfo) item.t;
            Intent intent = VStationDetailFragment.start(getActivity(), info.name, info.serialNumber);
            // Request code 36867 with a callback that reloads the list on any result.
            startActivityWithCallback(intent, 36867, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    loadData();
                }
            });
        } else {
            // Only 1243 and 1131 act in this branch; any other type reaches it and does nothing.
            boolean isVcard = isMessageType1131();
            if (isMessageType1243()) {
                GroupListResp.GroupItem gt = (GroupListResp.GroupItem) item.t;
                // The evaluation flag here needs isVcard, which is true only for 1131, inside a
                // branch taken only for 1243.
                boolean isEvaluation = isVcard && "5".equals(gt.getType());
                VCardsDetailFragment.start(getActivity(), gt.getGroupId(), gt.getName(), messageType, gt.getParentId(), isEvaluation);
            } else {
                if (isVcard) {
                    // 空的分组头不是部门
                    if (item.isHeader) {
                        return;
                    }
                    GroupInfo gt = (GroupInfo) item.t;
                    boolean isEvaluation = isVcard && "5".equals(gt.getType());
                    // Type "6" is the virtual no-group entry added by the 270 case, and it opens
                    // the no-group card screen instead of a group's cards.
                    if ("6".equals(gt.getType())) {
                        NoGroupCardDetailFragment.start2(getActivity(), gt.getGroupId(), gt.getName(), messageType, String.valueOf(gt.getParentId()), isEvaluation, false);
                        return;
                    }
                    VCardsDetailFragment.start(getActivity(), gt.getGroupId(), gt.getName(), messageType, String.valueOf(gt.getParentId()), isEvaluation);
                }
            }
        }
    }

    // Ignores responses once the fragment is detached, since each case touches the adapter and
    // resources. It dispatches on the request id, and ids it does not handle go to the parent.
    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        Object data = response.getData();
        switch (requestInfo.getRequestId()) {
            // Reads the GroupResp groups. For 1131 with groupType "5" it first adds two virtual
            // GroupInfo entries, one of type "5" for evaluation and one of type "6" for cards
            // without a group, then an empty header. parentId must parse as a long.
            case 270: {
                dismissLoading();
                GroupResp resp = (GroupResp) response.getData();
                List<GroupInfo> items = resp.getGroups();
                sections = new ArrayList<>();

                // 1131 学校部门：评价类型时先加入两个虚拟部门和一个空的分组头
                if (isMessageType1131() && "5".equals(groupType)) {
                    GroupInfo entityVirtualEvaluation = new GroupInfo();
                    entityVirtualEvaluation.setName(AppResources.getString2(R.string.smart_terminal_v_card_evaluation));
                    entityVirtualEvaluation.setParentId(Long.valueOf(parentId));
                    entityVirtualEvaluation.setType("5");
                    entityVirtualEvaluation.setGroupIdFromText(groupNumber);
                    sections.add(new SectionWrapper(entityVirtualEvaluation));

                    GroupInfo entityVirtualNoGroup = new GroupInfo();
                    entityVirtualNoGroup.setName(getString(R.string.smart_terminal_v_card_no_groups_cards));
                    entityVirtualNoGroup.setParentId(Long.valueOf(parentId));
                    entityVirtualNoGroup.setType("6");
                    entityVirtualNoGroup.setGroupIdFromText(groupNumber);
                    sections.add(new SectionWrapper(entityVirtualNoGroup));

                    // The blank header separates the virtual entries from the real groups. Tapping
                    // it does nothing, because onItemClick returns on headers for 1131.
                    SectionWrapper sectionEmpty = new SectionWrapper("");
                    sectionEmpty.isHeader = true;
                    sectionEmpty.header = "";
                    sections.add(sectionEmpty);
                }

                // With an empty or null group list, only the virtual entries, if any, are shown.
                if (Utility.isCollectionNotEmpty(items)) {
                    for (GroupInfo item : items) {
                        sections.add(new SectionWrapper(item));
                    }
                }
                refreshSections();
                break;
            }

            // Plain group items with no headers; bindItem for 1243 shows each item's name.
            case 16640: {
                dismissLoading();
                GroupListResp resp = (GroupListResp) data;
                sections = new ArrayList<>();
                List<GroupListResp.GroupItem> items = resp.getItems();
                if (Utility.isCollectionNotEmpty(items)) {
                    for (GroupListResp.GroupItem item : items) {
                        sections.add(new SectionWrapper(item));
                    }
                }
                refreshSections();
                break;
            }

            // Adds one header per box type, then that type's boxes. The format argument is a
            // single concatenated string; for example, typeName "Gate" with count 2 gives "Gate2".
            // The header wraps a blank TerminalInfo, so its payload has the same type as the rows
            // under it.
            case 16388: {
                dismissLoading();
                PosCategoryList resp = (PosCategoryList) data;
                sections = new ArrayList<>();

                if (Utility.isCollectionNotEmpty(resp.typeVBoxes)) {
                    for (PosCategoryList.TypeVBox item : resp.typeVBoxes) {
                        SectionWrapper section = new SectionWrapper(new TerminalResp.TerminalInfo());
                        section.isHeader = true;
                        section.header = AppResources.formatString(R.string.smart_terminal_device_num,
                                new Object[]{item.typeName + item.count});
                        sections.add(section);
                        if (Utility.isCollectionNotEmpty(item.vBoxes)) {
                            for (TerminalResp.TerminalInfo vBox : item.vBoxes) {
                                sections.add(new SectionWrapper(vBox));
                            }
                        }
                    }
                }
                refreshSections();
                break;
            }
            // Same layout as the box case, but built from posCategories, categoryName and vPos.
            case 16392: {
                dismissLoading();
                PosCategoryList resp = (PosCategoryList) data;
                sections = new ArrayList<>();

                if (Utility.isCollectionNotEmpty(resp.posCategories)) {
                    for (PosCategoryList.PosCategory item : resp.posCategories) {
                        SectionWrapper section = new SectionWrapper(new TerminalResp.TerminalInfo());
                        section.isHeader = true;
                        section.header = AppResources.formatString(R.string.smart_terminal_device_num,
                                new Object[]{item.categoryName + item.count});
                        sections.add(section);
                        if (Utility.isCollectionNotEmpty(item.vPos)) {
                            for (TerminalResp.TerminalInfo vPos : item.vPos) {
                                sections.add(new SectionWrapper(vPos));
                            }
                        }
                    }
                }
                refreshSections();
                break;
            }
            // A flat list of pads; null entries are skipped so that the casts in bindItem and
            // onItemClick never see null.
            case 16398: {
                dismissLoading();
                VPadSpaceResp resp = (VPadSpaceResp) data;
                sections = new ArrayList<>();

                List<VPadSpaceResp.Vpad> vpads = resp.vpads;
                if (Utility.isCollectionNotEmpty(vpads)) {
                    for (VPadSpaceResp.Vpad item : vpads) {
                        if (item == null) {
                            continue;
                        }
                        sections.add(new SectionWrapper(item));
                    }
                }
                refreshSections();
                break;
            }
            // Adds one header per category, then its screens. A null category skips its screens as
            // well. The count comes from the screens list size, and is 0 when that list is null or
            // empty. For example, category "Hall" with 4 screens gives the argument "Hall4".
            case 17152: {
                dismissLoading();
                VScreenSpacesResp resp = (VScreenSpacesResp) data;
                sections = new ArrayList<>();

                List<VScreenSpacesResp.CategoryScreens> categoryScreen = resp.getCategoryScreens();
                if (Utility.isCollectionNotEmpty(categoryScreen)) {
                    for (VScreenSpacesResp.CategoryScreens item : categoryScreen) {
                        VScreenSpacesResp.Category category = item.getCategory();
                        if (category == null) {
                            continue;
                        }
                        SectionWrapper section = new SectionWrapper(category);
                        section.isHeader = true;
                        List<VScreenSpacesResp.Screen> screens = item.getScreens();
                        boolean isNoEmptyScreen = Utility.isCollectionNotEmpty(screens);
                        section.header = AppResources.formatString(R.string.smart_terminal_device_num,
                                new Object[]{category.getName() + (isNoEmptyScreen ? screens.size() : 0)});
                        sections.add(section);
                        if (isNoEmptyScreen) {
                            for (VScreenSpacesResp.Screen screen : screens) {
                                sections.add(new SectionWrapper(screen));
                            }
                        }
                    }
                }
                refreshSections();
                break;
            }
            case 17171: {
                dismissLoading();
                List<TerminalResp.TerminalInfo> terminalInfoList = ((TerminalResp) data).terminals;
                // On an empty result, the list is cleared, so no previously shown terminals stay
                // on screen.
                if (Utility.isCollectionEmpty(terminalInfoList)) {
                    terminalInfoList = new ArrayList<>();
                }
                // A flat list with no headers; each row wraps one TerminalInfo.
                sections = new ArrayList<>();
                for (TerminalResp.TerminalInfo item : terminalInfoList) {
                    sections.add(new SectionWrapper(item));
                }
                refreshSections();
                break;
            }

            case 17415: {
                dismissLoading();
                // Builds the locker list from the response's storage box categories.
                List<VLockerBoxsResp.StorageBoxCategory> resultCates = ((VLockerBoxsResp) data).storageBoxCategories;
                // An empty category list clears the list, as with the terminal list.
                sections = new ArrayList<>();
                if (Utility.isCollectionNotEmpty(resultCates)) {
                    for (VLockerBoxsResp.StorageBoxCategory item : resultCates) {
                        SectionWrapper section = new SectionWrapper(item);
                        section.isHeader = true;
                        // The header text is the category name with no device count, unlike the
                        // other header-building cases.
                        section.header = item.name;
                        sections.add(section);
                        if (Utility.isCollectionNotEmpty(item.storageBoxes)) {
                            for (VLockerBoxsResp.Box subItem : item.storageBoxes) {
                                // Copies the category name into each box, because onItemClick
                                // passes box.typeName to the locker detail screen.
                                subItem.typeName = item.name;
                                sections.add(new SectionWrapper(subItem));
                            }
                        }
                    }
                }
                refreshSections();
                break;
            }
            // Null categories are skipped. The header count is the category's own count field, not
            // the size of vRoadGates.
            case 18177: {
                dismissLoading();
                VRoadGateResp resp = (VRoadGateResp) data;
                sections = new ArrayList<>();
                List<VRoadGateResp.VRoadGateCategory> list = resp.vRoadGateCategoryList;
                if (Utility.isCollectionNotEmpty(list)) {
                    for (VRoadGateResp.VRoadGateCategory item : list) {
                        if (item == null) {
                            continue;
                        }
                        SectionWrapper section = new SectionWrapper(item);
                        section.isHeader = true;
                        section.header = AppResources.formatString(R.string.smart_terminal_device_num,
                                new Object[]{item.categoryName + item.count});
                        sections.add(section);
                        if (Utility.isCollectionNotEmpty(item.vRoadGates)) {
                            for (VRoadGateResp.VRoadGateEntry entry : item.vRoadGates) {
                                SectionWrapper subSection = new SectionWrapper(entry);
                                sections.add(subSection);
                            }
                        }
                    }
                }
                refreshSections();
                break;
            }
            // A flat list of places with null entries skipped. placeIds is rebuilt in the same
            // pass, so it matches the shown places when the list is not empty.
            case 65538: {
                dismissLoading();
                EvroVexResp resp = (EvroVexResp) data;
                List<EvroVexResp.Place> list = resp.visionPlaces;
                sections = new ArrayList<>();
                if (Utility.isCollectionNotEmpty(list)) {
                    placeIds = new ArrayList<>();
                    for (EvroVexResp.Place item : list) {
                        if (item == null) {
                            continue;
                        }
                        SectionWrapper section = new SectionWrapper(item);
                        sections.add(section);
                        placeIds.add(String.valueOf(item.placeId));
                    }
                }
                refreshSections();
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    // Fills each row according to messageType. For several types the value is shown in the normal
    // color only when the status field is "1" and in the warning color otherwise.
    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        if (isMessageType1227() || isMessageType1226()) {
            TerminalResp.TerminalInfo info = (TerminalResp.TerminalInfo) item.t;
            holder.setText(R.id.key, info.name);
            // Type 1227 shows the serial number and 1226 shows the code; both are colored by
            // isOnline.
            holder.setText(R.id.value, isMessageType1227() ? info.serialNumber : info.code).setTextColor(R.id.value,
                    "1".equals(info.isOnline) ? AppResources.getColor3(R.color.pref_item_value_normal) : AppResources.getColor3(R.color.text_warn));
        } else if (isMessageType1246()) {
            // Screens show their place name, their resident place name as the hint, and the serial
            // number colored by extension.
            VScreenSpacesResp.Screen screen = (VScreenSpacesResp.Screen) item.t;
            holder.setText(R.id.key, screen.getPlaceName());
            holder.setText(R.id.hint, screen.getResidentPlaceName());
            holder.setText(R.id.value, screen.getSerialNumber()).setTextColor(R.id.value,
                    "1".equals(screen.getExtension()) ? AppResources.getColor3(R.color.pref_item_value_normal) : AppResources.getColor3(R.color.text_warn));
        } else if (isMessageType1243()) {
            GroupListResp.GroupItem gt = (GroupListResp.GroupItem) item.t;
            holder.setText(R.id.key, gt.getName());
        } else if (isMessageType1131()) {
            GroupInfo entity = (GroupInfo) item.t;
            holder.setText(R.id.key, entity.getName());
        } else if (isMessageType1204()) {
            VPadSpaceResp.Vpad vpad = (VPadSpaceResp.Vpad) item.t;
            holder.setText(R.id.key, vpad.getName());
        } else if (isMessageType1279()) {
            EvroVexResp.Place place = (EvroVexResp.Place) item.t;
            holder.setText(R.id.key, place.name);
        } else if (isMessageType1282()) {
            // Picks one of three texts. If errCount is 0, only the normal count is shown in the
            // normal color; otherwise, if the normal count is 0, only errCount is shown in the
            // warning color; otherwise both are shown in the warning color. For example, 3 normal
            // and 0 errors gives the first text, 0 and 2 gives the second, 3 and 2 gives the
            // third, and 0 and 0 gives the first.
            VRoadGateResp.VRoadGateEntry entry = (VRoadGateResp.VRoadGateEntry) item.t;
            holder.setText(R.id.key, entry.name);
            if (entry.errCount == 0) {
                holder.setText(R.id.value, AppResources.formatString(R.string.vroad_gate_normal_devices,
                        new Object[]{Integer.valueOf(entry.getNormalCount())}))
                        .setTextColor(R.id.value, AppResources.getColor3(R.color.pref_item_value_normal));
            } else if (entry.getNormalCount() == 0) {
                holder.setText(R.id.value, AppResources.formatString(R.string.vroad_gate_erro_devices,
                        new Object[]{Integer.valueOf(entry.errCount)}))
                        .setTextColor(R.id.value, AppResources.getColor3(R.color.text_warn));
            } else {
                holder.setText(R.id.value, AppResources.formatString(R.string.vroad_gate_normal_and_erro_devices,
                        new Object[]{Integer.valueOf(entry.getNormalCount()), Integer.valueOf(entry.errCount)}))
                        .setTextColor(R.id.value, AppResources.getColor3(R.color.text_warn));
            }
        } else if (isMessageType1221()) {
            VLockerBoxsResp.Box box = (VLockerBoxsResp.Box) item.t;
            holder.setText(R.id.key, box.getName());
            // Here "0" from getNormal selects the normal label and color; any other value,
            // including null, shows the exception label in the warning color.
            holder.setText(R.id.value, getString("0".equals(box.getNormal()) ? R.string.normal_name : R.string.exception_name));
            holder.setTextColor(R.id.value, "0".equals(box.getNormal()) ? AppResources.getColor3(R.color.pref_item_value_normal) : AppResources.getColor3(R.color.text_warn));
        } else if (isMessageType1263()) {
            // Shows the station name and serial number, colored by isOnline as with the other
            // terminal types.
            TerminalResp.TerminalInfo info = (TerminalResp.TerminalInfo) item.t;
            holder.setText(R.id.key, info.name);
            holder.setText(R.id.value, info.serialNumber);
            holder.setTextColor(R.id.value, "1".equals(info.isOnline) ?
                    AppResources.getColor3(R.color.pref_item_value_normal) : AppResources.getColor3(R.color.text_warn)
            );
        }
    }

    // Left empty; the 1131 search bar is handled through its layout click in onClick instead.
    @Override
    public void onSearchBarClick(SearchBar v) {
    }

    @Override
    public void onSearchTextChanged(SearchBar v, String text) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Copies the injected entity into the parent's field and sets messageType from it before
        // super.onViewCreated runs, so any type check made from there already sees the right type.
        messageType = (super.mEntity = mEntity).messageType;
        super.onViewCreated(view, savedInstanceState);
        setTitle(title);
        // For 1131 the search bar is made non-editable and its layout becomes a tap target, which
        // onClick routes to the card detail screen.
        if (isMessageType1131()) {
            view.findViewById(R.id.search_bar_layout).setOnClickListener(this);
            ((SearchBar) view.findViewById(R.id.search_bar)).setEditTextEnable(false);
        }
    }

    // Returns true, so the responses for this screen's requests are delivered to handleResponse.
    @Override
    protected boolean isResponseEnabled() {
        return true;
    }
}
