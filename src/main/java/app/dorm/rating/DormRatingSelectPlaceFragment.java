/*
 * Shows a sectioned list of rating places for one group, with the places grouped under floor
 * headers, and opens the per-place rating screen when a place is tapped. onCreate reads the group
 * number, mode and time from the arguments. onActivityCreated requests the places and, in mode 2
 * only, registers a local broadcast receiver. That receiver is built with this fragment's handler
 * and the value 1, which handleMessage treats as a reload request. handleResponse fills the
 * adapter through showPlaces and records the rating method and authorization flag from the same
 * response, so those fields are set only after a load completes.
 */
package app.dorm.rating;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormRatingManager;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.ui.view.GridItemViews.ItemViewHolder2;
import cn.soldalix.groups.ui.view.GridItemViews.SectionViewHolder;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 楼层选择
 */
@FragmentName("DormRatingSelectPlaceFragemnt")
public class DormRatingSelectPlaceFragment extends BaseListFragment implements Handler.Callback {

    /**
     * Created lazily on the first successful place response and kept across reloads. showPlaces
     * writes into it without a null check, so it must exist before showPlaces runs.
     */
    public PlaceAdapter adapter;

    public String groupNumber;

    /**
     * Set only for the self method, from the meta extension, and sent on as extension_json when a
     * place is opened.
     */
    public String extensionJson;

    /**
     * Set only for the star method, from the meta extension, and sent on as ratingNumber when a
     * place is opened.
     */
    public String ratingNumber;

    /**
     * Stays rank until a response supplies a method. For self and point it becomes a colon-joined
     * compound such as self:key, which is why onItemClick tests it with startsWith rather than
     * equals.
     */
    public String methodType = "rank";

    /**
     * Comes from the data argument and defaults to 2. Mode 1 hides the title right button and adds
     * time and authorization extras on clicks. Mode 2 enables the reload receiver.
     */
    public Integer mode;

    public UIAction.CommonReceiver commonReceiver;

    /**
     * A date string from the arguments; when it is empty or missing, the subtitle shows today
     * instead.
     */
    public String time;

    /**
     * Copied from each successful response and forwarded under the book_name extra in mode 1; it
     * is null before the first load.
     */
    public Boolean hasAuth;

    protected void loadData() {
        // Each call builds a new manager and issues a fresh request, and the result arrives later
        // in handleResponse.
        DormRatingManager m = new DormRatingManager(getAppContext());
        m.getRatingPlaces(groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, when the list and activity are no
        // longer usable, so they are dropped here.
        if (!isAdded()) {
            return;
        }
        // Only the place-list request id is handled here, but every response that passes the
        // isAdded check still reaches the superclass at the end.
        if (response.getRequestInfo().getRequestId() == 69634) {
            dismissLoading();
            DormRatingData d = (DormRatingData) response.getData();
            // A code of 1 marks success; on any other result the list, method and authorization
            // keep their previous values.
            if (d != null && d.getCode() == 1) {
                List<DormRatingData.Place> places = d.places;
                if (places != null) {
                    if (adapter == null) {
                        adapter = new PlaceAdapter(getActivity());
                        listView.setAdapter(adapter);
                    }
                    showPlaces(places);
                }
                // The method meta is parsed even when the place list itself is null.
                parseMethodMeta(d.methodMetaData);
                hasAuth = d.hasAuth;
            }
        }
        super.handleResponse(response);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 1 is the reload request. The isAdded check stops a load after detach, and returning
        // false leaves the message to the handler's own processing.
        if (msg.what == 1) {
            if (!isAdded()) {
                return false;
            }
            loadData();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        loadData();
        // The null check keeps a repeated onActivityCreated from building a second receiver.
        // onDestroyView unregisters under the same mode 2 condition used here.
        if (commonReceiver == null) {
            commonReceiver = new UIAction.CommonReceiver(this, new Handler(this), 1
                    , "cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
            IntentFilter f = new IntentFilter();
            f.addAction("cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
            if (mode == 2) {
                LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(commonReceiver, f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A list item with the item id and the title right button both open the project rating
        // screen for the same group.
        if (id == R.id.item || id == R.id.title_right_btn) {
            startActivity(DormRatingSelectProjectFragment.newIntent(getActivity(), groupNumber));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        // A missing data argument makes mode 2 the default.
        mode = bundle.getInt("data", 2);
        time = bundle.getString("time");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This mirrors the registration condition, so only a registered receiver is unregistered.
        // Clearing the field lets onActivityCreated register a fresh receiver after the view is
        // recreated.
        if (commonReceiver != null && mode == 2) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(commonReceiver);
            commonReceiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Positions below the header count belong to list header views, not to adapter items.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        DormRatingData.Place item = ((DormRatingData.Place) parent.getItemAtPosition(position));
        if (item == null) {
            return;
        }

        // Every click carries the place's group id, name and place id, the current method type and
        // the group number.
        Intent i = DormPlaceRatingFragment.newIntent(getActivity(), item.groupId, item.name, methodType,
                groupNumber, item.id);
        if (mode == 1) {
            i.putExtra("data", 1);
            i.putExtra("time", time);
            i.putExtra("book_name", hasAuth);
        }
        // Star needs the rating number. Self variants, stored as self:key, need the extension
        // JSON. Point and rank pass nothing extra.
        if ("star".equals(methodType)) {
            i.putExtra("ratingNumber", ratingNumber);
        } else if (methodType.startsWith("self")) {
            i.putExtra("extension_json", extensionJson);
        }
        startActivity(i);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title right button opens the project screen, and it is not shown in mode 1.
        if (mode != 1) {
            UIAction.setTitleRightButton(view, R.string.vs_select_evaluate_mode_category_btn_title, this);
        }
        // The subtitle shows the date from the time argument, or today's date when none was
        // passed.
        final Date date = StringUtils.isEmpty(time) ? new Date() : DateUtils.parseDate(time);
        UIAction.setSubTitle(this, DateUtils.formatDate(getActivity(), date));
    }

    @Override
    protected int getTitleResId() {
        return R.string.new_dorm_rating_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }


    /**
     * Meta is ignored unless its type names the dormitory rating method. Example: obj point with
     * key 10 and no extension gives point:10: (a trailing colon). Obj self with key k gives self:k
     * and keeps the extension separately. Star stores the extension as ratingNumber. Any other obj
     * is used as is.
     */
    private void parseMethodMeta(MetaData metaData) {
        if (metaData == null) {
            return;
        }
        if ("m_dormitory_rating_method".equals(metaData.getMetaType())) {
            String type = metaData.getObj();
            methodType = type;
            if ("self".equals(methodType)) {
                extensionJson = metaData.getExtension();
                methodType = String.format("%s:%s", type, metaData.getKey());
            } else if ("point".equals(methodType)) {
                String key = metaData.getKey();
                methodType = String.format("%s:%s:%s", type, StringUtils.nullToEmpty(key),
                        StringUtils.nullToEmpty(metaData.getExtension()));
            } else if ("star".equals(methodType)) {
                ratingNumber = metaData.getExtension();
            }
        }
    }

    /**
     * 按楼层分组，每组前插入一个分区标题项
     */
    private void showPlaces(List<DormRatingData.Place> places) {
        // Places without a floor name are left out of the grouped list. Because a HashMap is used,
        // floor sections come out in hash order, not response order.
        Map<String, List<DormRatingData.Place>> xPlaces = new HashMap<>();
        if (Utility.isNotEmpty((Collection) places)) {
            for (DormRatingData.Place place : places) {
                final String floorName = place.floorName;
                if (StringUtils.isEmpty(floorName)) {
                    continue;
                }
                List<DormRatingData.Place> floorPlaces = xPlaces.get(floorName);
                if (floorPlaces == null) {
                    floorPlaces = new ArrayList<>();
                    if (!xPlaces.containsKey(floorName)) {
                        xPlaces.put(floorName, floorPlaces);
                    }
                }
                floorPlaces.add(place);
            }
        }
        // If no place had a floor name, the original list is shown unchanged and without headers.
        // Example: A and B on floor 1 and C on floor 2 become header 1, A, B, header 2, C, with
        // the two groups in map order.
        if (Utility.isNotEmpty(xPlaces)) {
            Set<Map.Entry<String, List<DormRatingData.Place>>> placesSet = xPlaces.entrySet();
            List<DormRatingData.Place> xxPlaces = new ArrayList<>();
            for (Map.Entry<String, List<DormRatingData.Place>> placeSet : placesSet) {
                String key = placeSet.getKey();
                List<DormRatingData.Place> value = placeSet.getValue();
                // Each header is a synthetic Place flagged isSection, which getItemViewType maps
                // to view type 0.
                DormRatingData.Place xPlace = new DormRatingData.Place();
                xPlace.name = key;
                xPlace.isSection = true;
                xxPlaces.add(xPlace);
                xxPlaces.addAll(value);
            }
            places = xxPlaces;
        }
        adapter.setItems(places);
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses two view types, 0 for floor headers and 1 for places. Each inflated view's tag holds
     * the holder for its type, so bind calls skip findViewById.
     */
    public class PlaceAdapter extends SectionListAdapter {
        private LayoutInflater inflater;

        public PlaceAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            setDividerAfterLast(false);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public View createView(int position, View view, ViewGroup parent, int viewType) {
            DormRatingData.Place place = (DormRatingData.Place) getItem(position);
            if (viewType == 0) {
                SectionViewHolder sectionViewHolder;
                if (view == null) {
                    view = inflater.inflate(R.layout.list_section_item, parent, false);
                    sectionViewHolder = new SectionViewHolder();
                    sectionViewHolder.bindView(view);
                    view.setTag(sectionViewHolder);
                } else {
                    sectionViewHolder = (SectionViewHolder) view.getTag();
                }
                sectionViewHolder.titleView.setText(StringUtils.nullToEmpty(place.name));
            } else if (viewType == 1) {
                ItemViewHolder2 holder2;
                if (view == null) {
                    view = inflater.inflate(R.layout.pref_item_a, parent, false);
                    holder2 = new ItemViewHolder2();
                    holder2.keyView = (TextView) view.findViewById(R.id.key);
                    holder2.valueView = (TextView) view.findViewById(R.id.value);
                    view.setTag(holder2);
                } else {
                    holder2 = (ItemViewHolder2) view.getTag();
                }

                // Example: name Room 3 with floorNum 2 shows Room 3(2), while an empty floorNum
                // shows the name alone.
                StringBuilder builder = new StringBuilder(StringUtils.nullToEmpty(place.name));
                if (StringUtils.isNotEmpty(place.floorNum)) {
                    builder.append("(");
                    builder.append(place.floorNum);
                    builder.append(")");
                }
                holder2.keyView.setText(builder.toString());
                holder2.valueView.setText(StringUtils.nullToEmpty(place.description));
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            DormRatingData.Place place = (DormRatingData.Place) getItem(position);
            Boolean isSection = place.isSection;
            // A null isSection counts as an ordinary place row.
            return isSection != null && isSection ? 0 : 1;
        }

        @Override
        protected int getItemBackground(int position, boolean next) {
            // The last row always gets the no-divider background, whatever the superclass would
            // choose for it.
            if (position == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getItemBackground(position, next);
        }
    }
}
