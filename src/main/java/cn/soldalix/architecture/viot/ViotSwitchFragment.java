/*
 * Shows devices grouped by category in a sectioned list and sends control requests when the user
 * changes them. bindData turns each non-empty category into a header wrapper followed by one
 * wrapper per device, builds the mode and timer pickers from category map entries "262" and "263",
 * and keeps "264" as an ordered temperature list. bindItem draws each row; rows whose category
 * type is "2" and that are not parents also get mode, swing, temperature and off-timer controls.
 * Checkbox, picker and +/- events change the VIot held in view tags and post it through viotLogic,
 * which only exists after onActivityCreated. When response 17670 arrives, each parent switch's
 * state is recomputed from its children and the list is redrawn.
 */
package cn.soldalix.architecture.viot;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ViotRequestService;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.data.VIotsResp.VIot;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSectionAdapterFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开关
 *
 */
@FragmentName("VIotSwitchFragment")
public class ViotSwitchFragment extends WithSectionAdapterFragment<SectionWrapper> implements
        CompoundButton.OnCheckedChangeListener, OptionsDialog.OnItemSelectedListener {

    /**
     * Created in onActivityCreated; every control request goes through it, so toggles and picker
     * choices need that callback to have run first.
     */
    private ViotRequestService viotLogic;

    /**
     * Categories from the last bindData call; they hold the same VIot objects that sectionItems
     * wraps, so handleResponse's changes to parents show up in the list.
     */
    private List<VIotsResp.VIotCategory> viotGroups;

    /**
     * Option lists by key: "262" modes, "263" off-timer choices, "264" temperatures. bindData
     * replaces the whole map and may set it to null, which bindItem checks for.
     */
    private Map<String, CategoryResp> categoryMap = new HashMap<String, CategoryResp>();

    /**
     * Built only when bindData finds a non-empty "262" or "263" list, and kept from an earlier
     * call otherwise; while null, clicks on the mode or timer row open nothing.
     */
    protected OptionsDialog modePicker;
    protected OptionsDialog timerPicker;

    /**
     * Device of the mode or timer row clicked last; onItemSelected writes the picked value into
     * it.
     */
    protected VIotsResp.VIot selectedViot;

    /**
     * Ordered "264" values; the +/- buttons move by position in this list and find the current
     * position by exact string match with the device's temperature.
     */
    private ArrayList<CategoryResp.Category> temperatureOptions;
    /**
     * Flat adapter data: one header wrapper per non-empty category, then one wrapper per device in
     * that category, parents included.
     */
    private List<SectionWrapper> sectionItems;

    public static ViotSwitchFragment newInstance() {
        Bundle args = new Bundle();
        ViotSwitchFragment fragment = new ViotSwitchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.onItemChanged(holder, item);
        // Header wrappers carry the category name set in bindData.
        holder.setText(R.id.section_title, item.header);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment has left its activity; the list is not touched
        // then.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResp2 resp = (BaseResp2) response.getData();
        switch (requestId) {
            // A parent becomes "1" if any non-parent device in its category is "1", otherwise "0".
            // Example: children "0","1","0" give [false,true,false], so the parent is "1"; a
            // category holding only a parent gives an empty list and "0".
            case 17670:
                dismissLoading();
                adapter.getData();
                //刷新总开关状态
                if (Utility.isCollectionNotEmpty(viotGroups)) {
                    for (VIotsResp.VIotCategory category : viotGroups) {
                        if (category == null || Utility.isCollectionEmpty(category.getViots())) {
                            continue;
                        }
                        VIotsResp.VIot parent = null;
                        List<VIotsResp.VIot> viots = category.getViots();
                        List<Boolean> iSopenList = new ArrayList<>();
                        for (VIot viot : viots) {
                            // Parents are left out of the tally; if a category holds more than
                            // one, only the last one found is updated.
                            if ("1".equals(viot.getIsParent())) {
                                parent = viot;
                                continue;
                            }
                            iSopenList.add("1".equals(viot.getIsopen()));
                        }
                        if (parent != null) {
                            parent.setIsopen(iSopenList.contains(true) ? "1" : "0");
                        }
                    }
                }
                // Needed because parent isopen values may have changed without any adapter
                // notification.
                adapter.notifyDataSetChanged();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds viotLogic, then loads whatever bindData has already prepared. If bindData ran
        // before the view existed, this is where its rows reach the adapter.
        viotLogic = new ViotRequestService(getAppContext());
        initHandler();
        if (adapter != null) {
            if (Utility.isCollectionEmpty(sectionItems)) {
                refreshEmptyView();
                hideEmptyView();
            }
            adapter.setNewData(sectionItems);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // bindItem put the row's VIot in this tag, so the change applies to the shared device
        // object.
        VIotsResp.VIot viot = (VIotsResp.VIot) buttonView.getTag();
        List<VIotsResp.VIot> viotList = new ArrayList<>();
        String isopen = UIAction.getCheckedString((Checkable) buttonView);
        viot.setIsopen(isopen);
        // A parent's viots is its whole category list from bindData, itself included, so the loop
        // skips parents. Every child takes the parent's new state. A child in mode "2" has its
        // temperature reset to "21", as does a single device in mode "2".
        if ("1".equals(viot.getIsParent())) {//总开关
            List<VIotsResp.VIot> viots = viot.viots;
            if (Utility.isCollectionNotEmpty(viots)) {
                for (VIotsResp.VIot viot1 : viots) {
                    if ("1".equals(viot1.getIsParent())) {
                        continue;//过滤掉自身
                    }
                    VIotsResp.VIot.VIotAirConditioningSet viotAirCoditioningSet = viot1.viotAirCoditioningSet;
                    if (viotAirCoditioningSet != null && "2".equals(viotAirCoditioningSet.model)) {
                        viot1.viotAirCoditioningSet.temperature = 21 + "";
                    }
                    viot1.setIsopen(isopen);
                    viotList.add(viot1);
                }
            }
        } else {
            VIotsResp.VIot.VIotAirConditioningSet viotAirCoditioningSet = viot.viotAirCoditioningSet;
            if (viotAirCoditioningSet != null && "2".equals(viotAirCoditioningSet.model)) {
                viot.viotAirCoditioningSet.temperature = 21 + "";
            }
            viotList.add(viot);
        }
        // Empty when a parent has no children besides itself; no request is sent then.
        if (viotList.isEmpty()) {
            return;
        }
        VIotRequestBody vIotBody = new VIotRequestBody();
        vIotBody.vIots = viotList;
        // The request carries a single placeId, taken from the first device in the batch.
        vIotBody.placeId = viotList.get(0).getPlaceId();
        showProgress(R.string.submitting_data);
        viotLogic.postViotControl(vIotBody, new WeakRefResponseListener(
                this));
        // bindItem sets this tag only on non-parent rows of category type "2" and clears it on all
        // others. Only those rows have their four control rows toggled with the new checked state,
        // before any response comes back.
        BaseRVHolderWrapper holder = (BaseRVHolderWrapper) buttonView.getTag(R.id.tag_id);
        if (holder != null) {
            holder.setGone(R.id.item_wind_ckb, isChecked);
            holder.setGone(R.id.item_ac_mode, isChecked);
            holder.setGone(R.id.item_temperature_mode, isChecked);
            holder.setGone(R.id.item_ac_off, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both pickers only record the device here; the value is applied in onItemSelected. A
        // picker is not shown again if it is already open.
        if (id == R.id.item_ac_mode) {
            selectedViot = (VIot) v.getTag();
            if (modePicker != null && !modePicker.isShowing()) {
                modePicker.show();
            }
        } else if (id == R.id.item_ac_off) {
            selectedViot = (VIot) v.getTag();
            if (timerPicker != null && !timerPicker.isShowing()) {
                timerPicker.show();
            }
        } else if (id == R.id.reduce) {
            // Finds the current temperature's index and steps to the previous entry. No match (-1)
            // or the first entry (0) does nothing. Example: list "16".."30" with current "16"
            // gives index 0, so nothing is sent.
            VIotsResp.VIot viot = (VIot) v.getTag(R.id.tag_obj);
            if (viot.viotAirCoditioningSet != null && Utility.isCollectionNotEmpty(temperatureOptions)) {
                int index = -1;
                for (int i = 0; i < temperatureOptions.size(); i++) {
                    if (temperatureOptions.get(i).getValue().equals(viot.viotAirCoditioningSet.temperature)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1 && index != 0) {
                    CategoryResp.Category category = temperatureOptions.get(index - 1);
                    viot.viotAirCoditioningSet.temperature = category.getValue();
                    submitViot(viot);
                }

            }
        } else if (id == R.id.add) {
            VIotsResp.VIot viot = (VIot) v.getTag(R.id.tag_obj);
            if (viot.viotAirCoditioningSet != null && Utility.isCollectionNotEmpty(temperatureOptions)) {
                int index = -1;
                for (int i = 0; i < temperatureOptions.size(); i++) {
                    if (temperatureOptions.get(i).getValue().equals(viot.viotAirCoditioningSet.temperature)) {
                        index = i;
                        break;
                    }
                }
                // In mode "2" the step wraps from the last entry to the first. Example: list
                // "20","21","22" with current "22" gives index 2, so the next value is index 0,
                // "20". The return stops the non-wrapping step below from sending a second
                // request.
                if (index != -1 && index < temperatureOptions.size() && "2".equals(viot.viotAirCoditioningSet.model)) {
                    CategoryResp.Category category = temperatureOptions.get(index != temperatureOptions.size() - 1 ? index + 1 : 0);
                    viot.viotAirCoditioningSet.temperature = category.getValue();
                    submitViot(viot);
                    return;
                }
                // In other modes the value stops at the last entry, and nothing is sent there.
                if (index != -1 && index < temperatureOptions.size() - 1) {
                    CategoryResp.Category category = temperatureOptions.get(index + 1);
                    viot.viotAirCoditioningSet.temperature = category.getValue();
                    submitViot(viot);
                }

            }
        }
        // Runs for every click id, including the ones handled above.
        super.onClick(v);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.bindItem(holder, item);
        VIot viot = (VIot) item.t;
        holder.setText(R.id.key, StringUtils.nullToEmpty(viot.getName()));
        boolean isChecked = false;
        CheckBox cb = holder.getView(R.id.chk_is_work_on);
        // The listener is detached while setChecked runs, so recycled rows being redrawn do not
        // fire onCheckedChanged and send a request. It is reattached afterwards.
        cb.setOnCheckedChangeListener(null);
        cb.setTag(viot);
        isChecked = "1".equals(viot.getIsopen());
        cb.setChecked(isChecked);
        cb.setOnCheckedChangeListener(this);
        // Cleared first so only rows that set it again below react in onCheckedChanged; the four
        // control rows are reset because views are recycled between device types.
        cb.setTag(R.id.tag_id, null);
        holder.setGone(R.id.item_wind_ckb, false);
        holder.setGone(R.id.item_ac_mode, false);
        holder.setGone(R.id.item_temperature_mode, false);
        holder.setGone(R.id.item_ac_off, false);
        // Parent rows get their category type from bindData; they return here and show no
        // controls.
        if ("2".equals(viot.getCategoryType())) {//空调
            if ("1".equals(viot.getIsParent())) {//总开关
                return;
            }
            cb.setTag(R.id.tag_id, holder);
            // Defaults are written into the shared VIot (model "0", temperature "26", swingWind
            // "1"), so later requests for this device carry them.
            if (viot.viotAirCoditioningSet == null) {
                viot.viotAirCoditioningSet = new VIotsResp.VIot.VIotAirConditioningSet();
                viot.viotAirCoditioningSet.model = "0";
                viot.viotAirCoditioningSet.temperature = "26";
                viot.viotAirCoditioningSet.swingWind = "1";
            }
            // "0" is the value the timer label below looks up in the "263" list when no close time
            // applies.
            if (StringUtils.isEmpty(viot.timingCloseHour)) {
                viot.timingCloseHour = "0";
            }
            //模式
            ViewUtil.setShown(holder.getView(R.id.item_ac_mode), isChecked);
            holder.getView(R.id.item_ac_mode).setTag(viot);
            TextView viotMode = UIAction.setOptionalItem(holder.itemView, R.id.item_ac_mode, R.string.viot_model, this, false);
            // The label shows the name of the "262" entry whose value equals the model, or stays
            // blank if none matches.
            CategoryResp categoryResp = categoryMap != null ? categoryMap.get("262") : null;
            if (categoryResp != null && Utility.isCollectionNotEmpty(categoryResp.getCategorys())) {
                String modeName = "";
                for (CategoryResp.Category category : categoryResp.getCategorys()) {
                    if (viot.viotAirCoditioningSet.model.equals(category.getValue())) {
                        modeName = category.getName();
                        break;
                    }
                }
                viotMode.setText(StringUtils.nullToEmpty(modeName));
            }
            // Model "1" forces isChecked to false, so the wind, temperature and timer rows are
            // passed false; the mode row was set from the switch state before this. Model "2" sets
            // temperatureChecked, which is used to pass false for the minus button.
            boolean temperatureChecked = false;
            if ("1".equals(viot.viotAirCoditioningSet.model)) {
                temperatureChecked = false;
                isChecked = false;
            } else {
                temperatureChecked = "2".equals(viot.viotAirCoditioningSet.model);
            }
            //风向
            View wind = holder.getView(R.id.item_wind_ckb);
            ViewUtil.setShown(wind, isChecked);
            ((TextView) wind.findViewById(R.id.key)).setText(R.string.viot_air_wind_switch);
            CheckBox windB = (CheckBox) wind.findViewById(R.id.chk_is_work_on);
            windB.setTag(viot);
            boolean swingChecked = "1".equals(viot.viotAirCoditioningSet.swingWind);
            windB.setOnCheckedChangeListener(null);
            windB.setChecked(swingChecked);
            // Each bind attaches a new listener that writes swingWind into the tagged device and
            // submits right away. It is attached only after setChecked, for the same reason as the
            // main switch.
            windB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                    VIot viot = (VIot) buttonView.getTag();
                    viot.viotAirCoditioningSet.swingWind = UIAction.getCheckedString((Checkable) buttonView);
                    submitViot(viot);
                }
            });
            //温度
            View temperatureView = holder.getView(R.id.item_temperature_mode);
            ViewUtil.setShown(temperatureView, isChecked);
            TextView temperature = (TextView) temperatureView.findViewById(R.id.temperature_value);
            temperature.setText(viot.viotAirCoditioningSet.temperature);
            TextView reduce = (TextView) temperatureView.findViewById(R.id.reduce);
            reduce.setOnClickListener(this);
            // onClick reads the device back from tag_obj; the new temperature appears once the
            // list is redrawn.
            reduce.setTag(R.id.tag_obj, viot);
            reduce.setTag(R.id.tab_layout, temperature);
            ViewUtil.setShown(reduce, !temperatureChecked);

            TextView add = (TextView) temperatureView.findViewById(R.id.add);
            add.setOnClickListener(this);
            add.setTag(R.id.tag_obj, viot);
            add.setTag(R.id.tab_layout, temperature);
            //定时
            ViewUtil.setShown(holder.getView(R.id.item_ac_off), isChecked);
            holder.getView(R.id.item_ac_off).setTag(viot);
            TextView viotOff = UIAction.setOptionalItem(holder.itemView, R.id.item_ac_off, R.string.viot_air_off, this, false);
            CategoryResp categoryResp1 = categoryMap != null ? categoryMap.get("263") : null;
            String closeTime = viot.closeTime;
            // With no close time, or a timer hour of "0", the label is the name of the "263" entry
            // matching timingCloseHour, and the method returns. Otherwise the stored closeTime is
            // parsed and shown as a formatted time.
            if ((StringUtils.isEmpty(closeTime) || "0".equals(viot.timingCloseHour))
                    && categoryResp1 != null && Utility.isCollectionNotEmpty(categoryResp1.getCategorys())) {
                for (CategoryResp.Category category : categoryResp1.getCategorys()) {
                    if (viot.timingCloseHour.equals(category.getValue())) {
                        viotOff.setText(StringUtils.nullToEmpty(category.getName()));
                        break;
                    }
                }
                return;
            }
            viotOff.setText(StringUtils.nullToEmpty(DateUtils.formatDisplayTime(null, DateUtils.parseDateTime(null, closeTime))));

        }
    }

    /**
     * Stores the data, builds pickers and options, and rebuilds sectionItems. The pickers are made
     * with getActivity(), so this expects the fragment to be attached. The adapter is only fed
     * here if it already exists; otherwise onActivityCreated feeds it.
     */
    public void bindData(List<VIotsResp.VIotCategory> bindData, Map<String, CategoryResp> categoryMap) {
        this.viotGroups = bindData;
        this.categoryMap = categoryMap;
        if (this.categoryMap != null) {
            CategoryResp modeCategory = this.categoryMap.get("262");//表示空调模式
            if (modeCategory != null) {
                if (Utility.isCollectionNotEmpty(modeCategory.getCategorys())) {
                    modePicker = new OptionsDialog(
                            getActivity());
                    modePicker.setOnItemSelectedListener(this);
                    ArrayList<CategoryResp.Category> categories = modeCategory.getCategorys();
                    // Each option keeps its Category as tag; onItemSelected reads the value from
                    // it.
                    for (int i = 0, size = categories.size(); i < size; i++) {
                        CategoryResp.Category category = categories.get(i);
                        String text = category.getName();
                        modePicker.addItem(i, text, category);
                    }
                }
            }
            CategoryResp modeCategory2 = this.categoryMap.get("263");//表示空调定时关机
            if (modeCategory2 != null) {
                if (Utility.isCollectionNotEmpty(modeCategory2.getCategorys())) {
                    timerPicker = new OptionsDialog(
                            getActivity());
                    timerPicker.setOnItemSelectedListener(this);
                    ArrayList<CategoryResp.Category> categories = modeCategory2.getCategorys();
                    for (int i = 0, size = categories.size(); i < size; i++) {
                        CategoryResp.Category category = categories.get(i);
                        String text = category.getName();
                        timerPicker.addItem(i, text, category);
                    }
                }
            }
            CategoryResp modeCategory3 = this.categoryMap.get("264");//表示空调温度
            if (modeCategory3 != null) {
                if (Utility.isCollectionNotEmpty(modeCategory3.getCategorys())) {
                    temperatureOptions = modeCategory3.getCategorys();
                }
            }
        }
        sectionItems = new ArrayList<>();
        if (Utility.isCollectionNotEmpty(viotGroups)) {
            for (VIotsResp.VIotCategory category : viotGroups) {
                if (category == null || Utility.isCollectionEmpty(category.getViots())) {
                    continue;
                }
                SectionWrapper wrapper = new SectionWrapper<>(category);
                wrapper.isHeader = true;
                wrapper.header = category.getName4();
                sectionItems.add(wrapper);
                List<VIotsResp.VIot> viots = category.getViots();
                for (VIotsResp.VIot viot : viots) {
                    // The parent gets the whole category list, itself included, and the category's
                    // extension2 as its type. onCheckedChanged uses both to push its state to its
                    // children.
                    if ("1".equals(viot.getIsParent())) {
                        viot.viots = viots;
                        viot.setCategoryType(category.getExtension2());
                    }
                    sectionItems.add(new SectionWrapper(viot));
                }
            }
        }
        // Without an adapter yet, onActivityCreated calls setNewData with these items later.
        if (adapter != null) {
            adapter.setNewData(sectionItems);
        }
    }

    @Override
    public void onItemSelected(OptionsDialog picker, OptionsDialog.OptionItem optionItem) {
        // selectedViot is set only by the mode and timer row clicks in onClick.
        if (selectedViot == null) {
            return;
        }
        // The mode and timer rows are tagged only in bindItem's air-conditioning branch, which has
        // already filled viotAirCoditioningSet and timingCloseHour.
        if (picker.equals(modePicker)) {
            CategoryResp.Category category = (CategoryResp.Category) optionItem.getTag();
            //处理模式
            String model = category.getValue();
            // Choosing mode "2" also resets the temperature to "21", as the main switch does.
            if ("2".equals(model)) {
                selectedViot.viotAirCoditioningSet.temperature = 21 + "";
            }
            selectedViot.viotAirCoditioningSet.model = model;
            //提交修改
            submitViot(selectedViot);
        } else if (picker.equals(timerPicker)) {
            CategoryResp.Category category = (CategoryResp.Category) optionItem.getTag();//当前选中的定时关机时间
            // Values "2" and "5" set closeTime to now plus that many hours; for example, "2"
            // chosen at 14:30 stores 16:30. Any other value changes only timingCloseHour and keeps
            // the previous closeTime.
            selectedViot.timingCloseHour = category.getValue();
            Calendar calendar = Calendar.getInstance();
            if ("2".equals(category.getValue())) {
                calendar.add(Calendar.HOUR_OF_DAY, 2);
                selectedViot.closeTime = DateUtils.formatDateTime(null, calendar.getTime());
            } else if ("5".equals(category.getValue())) {
                calendar.add(Calendar.HOUR_OF_DAY, 5);
                selectedViot.closeTime = DateUtils.formatDateTime(null, calendar.getTime());
            }
            submitViot(selectedViot);
        }
    }

    /**
     * Sends one device with its own placeId. The parameter has the same name as the selectedViot
     * field and hides it.
     */
    private void submitViot(VIotsResp.VIot selectedViot) {
        List<VIotsResp.VIot> viotList = new ArrayList<>();
        viotList.add(selectedViot);
        VIotRequestBody vIotBody = new VIotRequestBody();
        vIotBody.vIots = viotList;
        vIotBody.placeId = viotList.get(0).getPlaceId();
        showProgress(R.string.submitting_data);
        viotLogic.postViotControl(vIotBody, new WeakRefResponseListener(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_recyleview;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_viot_switch;
    }
}
