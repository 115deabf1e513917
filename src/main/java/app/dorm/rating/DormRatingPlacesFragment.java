/*
 * Shows the rating places of one group as a list split into floor sections, and returns the place
 * the user taps to the calling screen. onActivityCreated shows a loading state and asks
 * DormRatingManager for the places. handleResponse picks out the reply with request id 69634,
 * creates the adapter on first use and passes the places to showPlaces, which groups them by floor
 * name. A local broadcast of the save-evaluates action reaches handleMessage through a Handler
 * bound to this fragment and triggers a fresh load, so the list follows saved evaluations.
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
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentName("DormRatingPlacesFragment")
public class DormRatingPlacesFragment extends BaseListFragment implements Handler.Callback{
    /**
     * Read from the arguments under the same "group_number" key that newIntent writes. It is used
     * both for the places request and for the project screen opened from onClick.
     */
    public  String groupNumber;
    /**
     * Created lazily by handleResponse the first time places arrive; showPlaces assumes it is
     * already set.
     */
    public PlaceAdapter adapter;
    /**
     * Null until onActivityCreated registers it, and null again after onDestroy unregisters it, so
     * the null check keeps it registered only once.
     */
    public UIAction.CommonReceiver commonReceiver;

    /**
     * The group number travels as the "group_number" extra, which onCreate reads back from the
     * arguments.
     */
    public static Intent newIntent(Context context, String groupNumber){
        Intent intent = NormalActivity.createIntent(context, DormRatingPlacesFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
    }
    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, and without this check getActivity
        // and listView could not be used.
        if (!isAdded()) {
            return;
        }

        // Only the places reply is handled here. Every reply, this one included, still goes on to
        // the base class at the end.
        if(response.getRequestInfo().getRequestId() == 69634) {
            hideLoading();
            DormRatingData data = (DormRatingData) response.getData();
            // A null body, a code other than 1 or a null places list leaves the current list
            // unchanged; only the loading state is hidden.
            if (data != null && 1 == data.getCode()) {
                if(data.places != null){
                    if(adapter == null) {
                        adapter = new PlaceAdapter(getActivity());
                        listView.setAdapter(adapter);
                    }

                    showPlaces(data.places);
                }
            }
        }

        super.handleResponse(response);
    }
    @Override
    public boolean handleMessage(Message msg) {
        // The value 1 matches the one given to CommonReceiver in onActivityCreated. Returning
        // false lets the Handler's own handleMessage run as well.
        if (msg.what == 1) {
            if (!isAdded()) {
                return false;
            }
            loadPlaces();
        }
        return false;
    }

    /**
     * A new manager is built on each call, and the reply is picked up by handleResponse through
     * its request id.
     */
    protected void loadPlaces(){
        DormRatingManager manager = new DormRatingManager(getAppContext());
        manager.loadRatingPlaces(groupNumber, new WeakRefResponseListener(this));
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();

        loadPlaces();
        // The null check keeps a repeated onActivityCreated from registering another receiver on
        // top of the one held in the field.
        if(commonReceiver == null){
            commonReceiver = new UIAction.CommonReceiver(this, new Handler(this),
                    1, "cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(commonReceiver, intentFilter);
        }
    }
    @Override
    public void onDestroy() {
        if (commonReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(commonReceiver);
            commonReceiver = null;
        }
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both a tapped view with id item and the title's right button open the project selection
        // screen for the same group; other ids go to the base class.
        if (id == R.id.item || id == R.id.title_right_btn) {
            startActivity(DormRatingSelectProjectFragment.newIntent(getActivity(), groupNumber));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            // Taps on header views give a negative offset and are ignored.
            int pos = position - lv.getHeaderViewsCount();
            if (pos < 0) {
                return;
            }
        }
        // The lookup uses the raw position, because getItemAtPosition on a ListView already counts
        // the header rows.
        DormRatingData.Place place = (DormRatingData.Place)parent.getItemAtPosition(position);
        if (place == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("data", place);
        // The chosen place goes back to the caller as the "data" extra. Putting an object into an
        // Intent requires it to be Parcelable or Serializable.
        finishWithResult(intent);

    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subtitle shows today's date, formatted when the view is created.
        UIAction.setSubTitleText(this, DateUtils.formatDate(getActivity(), new Date()));
    }

    @Override
    protected int getTitleResId() {

        return R.string.select_dorm_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * Groups places by floor name in a HashMap, so floor sections come out in no fixed order,
     * while places within a floor keep their server order. Places with an empty floor name are
     * dropped once any floor exists. For example, A on 1F, B on 2F, C on 1F and D with no floor
     * give a 1F section row followed by A and C, and a 2F section row followed by B; D is left
     * out.
     */
    private void showPlaces(List<DormRatingData.Place> places) {
        Map<String, List<DormRatingData.Place>> dataMap = new HashMap<>();
        if (Utility.isCollectionNotEmpty(places)) {
            for (DormRatingData.Place p : places) {
                String floor = p.floorName;
                if (StringUtils.isEmpty(floor)) {
                    continue;
                }
                List<DormRatingData.Place> t = dataMap.get(floor);
                if (t == null) {
                    t = new ArrayList<>();
                    if(!dataMap.containsKey(floor)){
                        dataMap.put(floor, t);
                    }
                }
                t.add(p);
            }
        }

        // When no place had a floor name, the list passed in is shown unchanged and without
        // section rows.
        if (Utility.isMapNotEmpty(dataMap)) {
            Set<Map.Entry<String, List<DormRatingData.Place>>> entrySet = dataMap.entrySet();
            List<DormRatingData.Place> result = new ArrayList<>();
            for (Map.Entry<String, List<DormRatingData.Place>> en : entrySet) {
                String key = en.getKey();
                List<DormRatingData.Place> list = en.getValue();
                // A synthetic Place serves as the section header. Only name and isSection are set,
                // and the adapter draws it with the section layout.
                DormRatingData.Place name = new DormRatingData.Place();
                name.name = key;
                name.isSection = true;
                result.add(name);
                result.addAll(list);
            }

            places = result;
        }
        adapter.setItems(places);
        adapter.notifyDataSetChanged();
    }


    /**
     * Renders two row types, chosen by getItemViewType from the isSection flag, and reuses each
     * row's view holder through the view tag.
     */
    public class PlaceAdapter extends SectionListAdapter {
        private LayoutInflater mInflater;

        public PlaceAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            setDividerAfterLast(false);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int viewType) {
            View view = convertView;
            DormRatingData.Place place = (DormRatingData.Place)getItem(position);
            switch (viewType) {
                case 0://section
                    SectionViewHolder holder0;
                    if (view == null) {
                        view = mInflater.inflate(R.layout.list_section_item, parent, false);
                        holder0 = new SectionViewHolder();
                        holder0.findViews(view);
                        view.setTag(holder0);
                    } else {
                        holder0 = (SectionViewHolder) view.getTag();
                    }
                    holder0.titleView.setText(StringUtils.emptyIfNull(place.name));
                    break;
                case 1:// place
                    ItemViewHolder2 holder2;
                    if (view == null) {
                        view = mInflater.inflate(R.layout.pref_item_a, parent, false);
                        holder2 = new ItemViewHolder2();
                        holder2.keyView = (TextView) view.findViewById(R.id.key);
                        holder2.valueView = (TextView) view.findViewById(R.id.value);
                        view.findViewById(R.id.arrow).setVisibility(View.GONE);
                        view.setTag(holder2);
                    } else {
                        holder2 = (ItemViewHolder2) view.getTag();
                    }

                    // The floor number, when present, is appended in parentheses: name 101 with
                    // floorNum 3 gives "101(3)".
                    StringBuilder sb = new StringBuilder(StringUtils.emptyIfNull(place.name));
                    if (StringUtils.isNotEmpty(place.floorNum)) {
                        sb.append("(");
                        sb.append(place.floorNum);
                        sb.append(")");
                    }
                    holder2.keyView.setText(sb.toString());
                    holder2.valueView.setText(StringUtils.emptyIfNull(place.description));

                    break;
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            DormRatingData.Place place = (DormRatingData.Place)getItem(position);
            // isSection is a Boolean, and null counts as a normal place row.
            Boolean flag = place.isSection;
            if (flag != null && flag) {
                return 0;
            }
            return 1;
        }

        @Override
        protected int getItemBackground(int position, boolean onlyOne) {
            // The last row gets a background without a divider, in line with
            // setDividerAfterLast(false) in the constructor.
            if (position == this.getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getItemBackground(position, onlyOne);
        }
    }
}
