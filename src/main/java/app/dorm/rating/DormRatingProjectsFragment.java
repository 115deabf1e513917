/*
 * Lists the rating items for one place and returns the item the user taps to the calling screen as
 * JSON. onActivityCreated first checks that the group is stored locally for the current user and
 * finishes the screen otherwise, then loads the items through DormRatingManager. handleResponse
 * takes the reply with request id 69636, keeps the record's rating method, and marks chosen child
 * categories from stored ratings. It then hands the items to showRatingItems, which puts ungrouped
 * items first and then one section per parent name. A local broadcast of the save-evaluates action
 * comes back through handleMessage and reloads the items.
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
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@FragmentName("DormRatingProjectsFragment")
public class DormRatingProjectsFragment extends BaseListFragment implements Handler.Callback{
    /**
     * Only checked against the local group table in onActivityCreated; the request itself uses
     * placeId.
     */
    private  String groupNumber;
    /**
     * Optional argument. showList turns it into the adapter's count, using 0 when it is empty.
     */
    private String ratingNumber;
    private ProjectAdapter adapter;
    private UIAction.CommonReceiver commonReceiver;

    /**
     * Copied from the loaded rating record. It decides whether markSelectedChild and checkMaxPoint
     * do anything, so it has to be set before they run.
     */
    private String ratingMethod;
    private String placeId;

    /**
     * Only group_number is written here, so ratingNumber and placeId are present in the arguments
     * only if the caller adds them.
     */
    public static Intent newIntent(Context context, String groupNumber){
        Intent intent = NormalActivity.createIntent(context, DormRatingProjectsFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        ratingNumber = args.getString("ratingNumber");
        placeId = args.getString("placeId");

    }

    /**
     * Shows the loading state itself, so both the first load and broadcast reloads display it; the
     * reply arrives in handleResponse.
     */
    protected void loadProjects(){
        showLoading();
        DormRatingManager manager = new DormRatingManager(getAppContext());
        manager.loadItemsFromPlace(placeId, new WeakRefResponseListener(this));
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If the group is not in the local content store for this user, the screen closes before
        // any request is sent or receiver is set up.
        String userId = getUserId();
        if (ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI,
                groupNumber, userId) == null) {
            finishSelf();
            return;
        }
        loadProjects();
        // The null check stops a repeated onActivityCreated from registering a second receiver.
        // onDestroyView clears the field after unregistering.
        if(commonReceiver == null){
            commonReceiver = new UIAction.CommonReceiver(this, new Handler(this),
                    1, "cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(commonReceiver, intentFilter);
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both title buttons act as back. Any other id is ignored and is not passed to the base
        // class.
        if (id == R.id.title_left_img_btn || id == R.id.title_right_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            int pos = position - lv.getHeaderViewsCount();
            if (pos < 0) {
                return;
            }
        }

         // The raw position is used because getItemAtPosition on a ListView already counts
         // headers.
         RatingItem ratingItem = (RatingItem) parent.getItemAtPosition(position);
        if (ratingItem == null) {
            return;
        }
        Intent intent = new Intent();
        // The item is returned serialized by toJson under the "data" extra, not as an object.
        intent.putExtra("data", ratingItem.toJson());
        finishWithResult(intent);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, DateUtils.formatDate(getActivity(), new Date()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered here rather than in onDestroy, so the receiver lives only as long as the
        // view; the next onActivityCreated registers it again.
        if(commonReceiver != null){
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(commonReceiver);
            commonReceiver = null;
        }
    }
    @Override
    public boolean handleMessage(Message msg) {
        // 1 is the value handed to CommonReceiver together with this fragment's Handler.
        if (msg.what == 1) {
            if (!isAdded()) {
                return false;
            }
            loadProjects();
        }
        return false;
    }

    @Override
    protected int getTitleResId() {

        return R.string.dorm_select_project;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        // Other request ids go to the base class; this one is handled fully here.
        if(response.getRequestInfo().getRequestId() == 69636) {
            dismissLoading();
            DormRatingData data = (DormRatingData) response.getData();
            // A failed or empty reply shows the server message. A null record or an empty item
            // list returns without touching the list, but the loading state is already dismissed.
            if (data != null && 1 == data.getCode()) {
                DormRatingData.RatingRecord record = data.ratingRecord;
                if(record == null){
                    return;
                }
                // Stored before checkMaxPoint and showRatingItems run, since both read it.
                ratingMethod = record.ratingMethod;
                markSelectedCategories(record.ratingItems);
                // This is the same list that was just marked, read again from the record.
                List<RatingItem> ratingItems = data.ratingRecord.ratingItems;
                if(Utility.isCollectionEmpty(ratingItems)){
                    return;
                }
                // Only the first item's rule is checked.
                checkMaxPoint(ratingItems.get(0).rule);

                showRatingItems(data);


            }else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        }else {
            super.handleResponse(response);
        }
    }

    /**
     * For each item whose dormitoryRating carries ratingJson, the score is copied over. Then at
     * most one child is selected: the first whose id occurs in that JSON not within a longer number. Items
     * without ratingJson are not marked.
     */
    private void markSelectedCategories(List<RatingItem> ratingItems){
        if(!Utility.isCollectionNotEmpty(ratingItems)){
            return;
        }

        for(RatingItem ri : ratingItems){
            RatingItem rating = ri.dormitoryRating;
            String json17 = null;
            if(rating != null && rating.ratingJson != null){
                json17 = rating.ratingJson;
                ri.setScore(rating.getScoreValue());
            }
            List<CategoryResp.Category> childs = ri.getChilds();
            if(!Utility.isCollectionNotEmpty(childs) || json17 == null){
                continue;
            }

            for(CategoryResp.Category category : childs){
                // The lookarounds stop a match inside a longer number: id 12 matches in "[12,3]"
                // but not in "[112]". Pattern.quote makes the id text literal.
                String idPattern = "(?<!\\d)" + Pattern.quote(category.getId().toString()) + "(?!\\d)";
                if(Pattern.compile(idPattern).matcher(json17).find()){
                    // The break keeps at most one child selected per item.
                    category.setIsSelect(1);
                    break;
                }
            }

        }

    }

    private void showRatingItems(DormRatingData data) {
        // LinkedHashMap keeps sections in the order in which their parent names first appear.
        Map<String, List<RatingItem>> dataMap = new LinkedHashMap<>();
        List<RatingItem> noFilterItems = new ArrayList<>();
        for (RatingItem ri : data.ratingRecord.ratingItems) {
            markSelectedChild(ri);
            String parentName = ri.parentName;
            String parentId = String.valueOf(ri.parentId);
            // String.valueOf gives a non-null string here, so only the "0" comparison and the
            // empty name decide. Such top-level items go before every section and have no header.
            if(parentId != null && parentId.equals("0") && StringUtils.isEmpty(parentName)){
                noFilterItems.add(ri);
                continue;
            }
            // A null parentName is a valid key here; its section header then shows an empty title.
            List<RatingItem> t = dataMap.get(parentName);
            if (t == null) {
                t = new ArrayList<>();
                dataMap.put(parentName, t);
            }
            t.add(ri);
        }
        // With no parent names at all, only the top-level items are shown. ratingItems was checked
        // non-empty earlier, so at least one item is there.
        if(dataMap.isEmpty()){
            if(!noFilterItems.isEmpty()){
                showList(noFilterItems);
            }
            return;
        }

        // For example, X with parent 0 and no name, Y and W under Clean, and Z under Safety give
        // X, a Clean header, Y, W, a Safety header, Z.
        List<Object> result = new LinkedList<>();
        if(Utility.isCollectionNotEmpty(noFilterItems)){
            result.addAll(noFilterItems);
        }
        for (Map.Entry<String, List<RatingItem>> dormitoryRatingItemEntry : dataMap.entrySet()) {
            String name = dormitoryRatingItemEntry.getKey();
            // Section headers are bare Category objects holding only a name, and the adapter tells
            // them apart from rating items by their type.
            CategoryResp.Category categorySection = new CategoryResp.Category();
            categorySection.setName(name);
            result.add(categorySection);
            result.addAll(dormitoryRatingItemEntry.getValue());
        }

        showList(result);
    }

    /**
     * Only applies to the "self" rating method. The whole ratingJson string must equal a child's
     * id for that child to be selected, so "7" selects child 7 but "[7]" selects none. The first
     * match wins.
     */
    private void markSelectedChild(RatingItem ri){
        if(!"self".equals(ratingMethod)){
            return;
        }

        String ratingJson = ri.ratingJson;
        if (StringUtils.isEmpty(ratingJson)) {
            return;
        }

        String[] values = {ratingJson};
        CategoryResp.Category category = ri.category;
        if (category == null) {
            return;
        }
        List<CategoryResp.Category> categories = category.getChilds();
        if (Utility.isCollectionNotEmpty(categories)) {
            for (String value : values) {
                for (CategoryResp.Category c : categories) {
                    if (value.equals(String.valueOf(c.getId()))) {
                        c.setIsSelect(1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The first call creates and attaches the adapter with the current ratingMethod and
     * ratingNumber; later calls only swap the items. A non-numeric ratingNumber makes
     * Integer.valueOf throw NumberFormatException.
     */
    protected void showList(List items) {
        if(adapter == null){
            adapter = new ProjectAdapter(getActivity(), ratingMethod, StringUtils.isEmpty(ratingNumber)?0:Integer.valueOf(ratingNumber));
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns at once unless the rating method is "point".
     */
    protected void checkMaxPoint(RatingItem rule) {
        if (!"point".equals(ratingMethod)) {
            return;
        }
        Integer maxPoint = rule.maxPoint;
    }

    /**
     * Draws section rows from Category items and rating rows from RatingItem items.
     * getItemViewType picks the layout, and the last row gets a background without a divider.
     */
    public class ProjectAdapter extends SectionListAdapter {
        private LayoutInflater mInflater;

        public ProjectAdapter(Context context, String ratingMethod, int needChooseNum) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int viewType) {
            View view = convertView;
            switch (viewType) {
                case 0://section
                    // Section rows keep no holder, so the title view is looked up on every bind.
                    if(view == null){
                        view = mInflater.inflate(R.layout.list_section_item, parent, false);
                    }

                    CategoryResp.Category category = (CategoryResp.Category)getItem(position);
                    ((TextView)view.findViewById(R.id.section_title)).setText(category != null? StringUtils.emptyIfNull(category.getName()) : "");
                    break;
                case 1:// project
                    ItemHolder holder;
                    if (view == null) {
                        view = mInflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new ItemHolder();
                        view.setTag(holder);
                        holder.titleView = (TextView) view.findViewById(R.id.key);
                        view.findViewById(R.id.arrow).setVisibility(View.GONE);
                    } else {
                        holder = (ItemHolder) view.getTag();
                    }

                    RatingItem ratingItem = (RatingItem)getItem(position);
                    // A null item leaves a reused row showing its previous text.
                    if(ratingItem == null){
                        return view;
                    }
                    holder.titleView.setText(StringUtils.emptyIfNull(ratingItem.getName()));

                    break;
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            Object o = getItem(position);
            // Anything that is not a Category, including a null item, is drawn as a rating row.
            return o instanceof CategoryResp.Category ?0:1;
        }

        @Override
        protected int getItemBackground(int position, boolean onlyOne) {
            if (position == this.getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getItemBackground(position, onlyOne);
        }

        class ItemHolder {
            TextView titleView;
        }
    }
}
