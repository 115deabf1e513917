/*
 * Lists the rating items for one group, under headers named after each item's parent, and opens
 * the per-item rating screen when an item is tapped. onActivityCreated first looks the group up
 * for the current user and finishes the screen if it is not found. Otherwise it requests the
 * rating sets and registers a local broadcast receiver, built with this fragment's handler and the
 * value 1, which handleMessage treats as a reload request. handleResponse passes the items to
 * showRatingItems and the method meta to parseMethodMeta. onItemClick forwards what those set,
 * along with the item's point range.
 */
package app.dorm.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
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
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.ui.view.GridItemViews.ItemViewHolder;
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
 * 项目打分
 */
@FragmentName("DormRatingSelectProjectFragment")
public class DormRatingSelectProjectFragment extends BaseListFragment implements Handler.Callback {

    /**
     * Created on the first showRatingItems call and then reused with new items.
     */
    private ProjectAdapter adapter;
    private String groupNumber;
    private UIAction.CommonReceiver commonReceiver;

    /**
     * Null until a response carries method meta. For self and point it becomes a colon-joined
     * compound.
     */
    private String methodType;
    private String ratingNumber;
    /**
     * Holds the last meta seen so onItemClick can forward its extension. It is replaced, possibly
     * with null, by every response that carries rating sets.
     */
    private MetaData methodMeta;

    /**
     * 创建打开本页面的intent
     *
     * @param context     context
     * @param groupNumber groupNumber
     * @return intent
     */
    public static Intent newIntent(Context context, String groupNumber) {
        // The group number is stored under group_number, the same key onCreate reads from the
        // arguments.
        Intent intent = NormalActivity.createIntent(context, DormRatingSelectProjectFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    protected void loadData() {
        initHandler();
        DormRatingManager drm = new DormRatingManager(getAppContext());
        drm.getRatingSets(groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Only the rating-sets request id is handled here. All other responses go to the
        // superclass, but this one does not.
        if (response.getRequestInfo().getRequestId() == 69633) {
            dismissLoading();
            DormRatingData d = (DormRatingData) response.getData();
            // No success code is checked; any non-null payload that contains sets is shown.
            if (d == null) {
                return;
            }
            DormRatingData.RatingSets ratingSets = d.sets;
            // Items and method meta are updated only when sets are present.
            if (ratingSets != null) {
                showRatingItems(ratingSets.ratingItems);
                parseMethodMeta(d.sets.methodMeta);
            }
            Boolean hasAuth = d.hasAuth;
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 1 is the reload request, and the isAdded check stops a load after detach.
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
        String currentUserId = getCurrentUserId();
        // A group that cannot be found for the current user closes the screen before any request
        // is sent or receiver registered.
        if (ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                ContentUris2.GroupUris.CONTENT_URI, groupNumber, currentUserId) == null) {
            finishSelf();
        } else {
            loadData();
            // The receiver is always registered here once it is built, and onDestroyView removes
            // it.
            if (commonReceiver == null) {
                commonReceiver = new UIAction.CommonReceiver(this, new Handler(this), 1
                        , "cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
                IntentFilter f = new IntentFilter();
                f.addAction("cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
                LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(commonReceiver, f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title's left image button and right button both act as back. Other clicks are
        // ignored and are not passed to the superclass.
        if (id == R.id.title_left_img_btn || id == R.id.title_right_btn) {
            final Activity activity = getActivity();
            activity.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field lets onActivityCreated register a new receiver once the view is
        // recreated.
        if (commonReceiver != null) {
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

        RatingItem ratingItem = ((RatingItem) parent.getItemAtPosition(position));
        if (ratingItem == null) {
            return;
        }
        // Section headers are bare RatingItems with no id, so this check also stops taps on
        // headers.
        if (ratingItem.id == null) {
            return;
        }
        // String.valueOf turns a null parentId into the text null instead of throwing.
        Intent i = DormProjectRatingFragment.newIntent(getActivity()
                , String.valueOf(ratingItem.id), ratingItem.getName(), groupNumber, methodType
                , String.valueOf(ratingItem.parentId), ratingItem);
        // ratingNumber is always attached and is null unless the method is star. The min and max
        // points come from the item's rule when it has one.
        i.putExtra("ratingNumber", ratingNumber);
        RatingItem rule = ratingItem.rule;
        if (rule != null) {
            i.putExtra("max", rule.maxPoint);
            i.putExtra("min", rule.minPoint);
        }
        // The raw meta extension is forwarded whatever the method type is.
        if (methodMeta != null) {
            String extensionJson = methodMeta.getExtension();
            i.putExtra("extension_json", extensionJson);
        }
        startActivity(i);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleRightButton(view, R.string.dorm_rating_from_dorm, this);
        // The subtitle always shows today's date.
        UIAction.setSubTitle(this, DateUtils.formatDate(getActivity(), new Date()));
    }

    /**
     * 按上级项目分组，每组前插入一个分区标题项
     */
    protected void showRatingItems(List<RatingItem> ratingItems) {
        // Items with no parent name are left out of the grouped list, and because a HashMap is
        // used, groups come out in hash order.
        Map<String, List<RatingItem>> xRatingItems = new HashMap<>();
        if (Utility.isNotEmpty((Collection) ratingItems)) {
            for (RatingItem ratingItem : ratingItems) {
                final String parentName = ratingItem.parentName;
                if (StringUtils.isEmpty(parentName)) {
                    continue;
                }
                List<RatingItem> items = xRatingItems.get(parentName);
                if (items == null) {
                    items = new ArrayList<>();
                    if (!xRatingItems.containsKey(parentName)) {
                        xRatingItems.put(parentName, items);
                    }
                }
                items.add(ratingItem);
            }
        }
        // If no item had a parent name, the original list is shown without headers. Example: X and
        // Y under parent P and Z under Q become header P, X, Y, header Q, Z, with the two groups
        // in map order.
        if (Utility.isNotEmpty(xRatingItems)) {
            Set<Map.Entry<String, List<RatingItem>>> projectSet = xRatingItems.entrySet();
            List<RatingItem> items = new ArrayList<>();
            for (Map.Entry<String, List<RatingItem>> project : projectSet) {
                String key = project.getKey();
                List<RatingItem> value = project.getValue();
                // A header carries only the parent name, and getItemViewType treats a named item
                // with a null parent id as a header.
                RatingItem item = new RatingItem();
                item.setName(key);
                items.add(item);
                items.addAll(value);
            }
            ratingItems = items;
        }
        // The adapter is attached to the list only once; later calls swap in the new items and
        // notify.
        if (adapter == null) {
            adapter = new ProjectAdapter(getActivity());
            adapter.setItems(ratingItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(ratingItems);
            adapter.notifyDataSetChanged();
        }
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
     * View type 0 is a section header, and any other type is a rating row.
     */
    class ProjectAdapter extends SectionListAdapter {

        private LayoutInflater inflater;

        public ProjectAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public View createView(int position, View view, ViewGroup parent, int viewType) {
            RatingItem ratingItem = (RatingItem) getItem(position);
            if (viewType != 0) {
                ItemViewHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.pref_item_a, parent, false);
                    holder = new ItemViewHolder();
                    view.setTag(holder);
                    holder.keyView = (TextView) view.findViewById(R.id.key);
                    holder.valueView = (TextView) view.findViewById(R.id.value);
                    holder.valueView.setGravity(Gravity.RIGHT);
                } else {
                    holder = (ItemViewHolder) view.getTag();
                }
                // A null item leaves the recycled row with whatever text it showed last.
                if (ratingItem == null) {
                    return view;
                }
                holder.keyView.setText(StringUtils.nullToEmpty(ratingItem.getName()));
                holder.valueView.setText(StringUtils.nullToEmpty(ratingItem.getDescription()));
            } else {
                if (view == null) {
                    view = inflater.inflate(R.layout.list_section_item, parent, false);
                }
                // Header views keep no holder, so the title view is looked up on every bind.
                TextView section_title = (TextView) view.findViewById(R.id.section_title);
                section_title.setText(ratingItem.getName());
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            RatingItem ratingItem = (RatingItem) getItem(position);
            // A row is a header only when it has a name and no parent id; unnamed items always
            // render as rating rows.
            boolean unnamed = StringUtils.isEmpty(ratingItem.getName());
            return unnamed == false && ratingItem.getParentId() == null
                    ? 0 : 1;
        }

        @Override
        protected int getItemBackground(int position, boolean next) {
            // The last row always gets the no-divider background.
            if (position == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getItemBackground(position, next);
        }
    }

    /**
     * The meta is stored before the null check, so a response without meta clears methodMeta while
     * methodType and ratingNumber keep their old values. Example: obj self with extension e gives
     * self:e. Obj point with key 10 and no extension gives point:10:. Star stores the extension as
     * ratingNumber.
     */
    private void parseMethodMeta(MetaData metaData) {
        methodMeta = metaData;
        if (methodMeta == null) {
            return;
        }
        if ("m_dormitory_rating_method".equals(metaData.getMetaType())) {
            String type = metaData.getObj();
            methodType = type;
            if ("self".equals(methodType)) {
                metaData.getExtension();
                String extension = metaData.getExtension();
                methodType = String.format("%s:%s", type, extension);
            } else if ("point".equals(methodType)) {
                String key = metaData.getKey();
                methodType = String.format("%s:%s:%s", type, StringUtils.nullToEmpty(key),
                        StringUtils.nullToEmpty(metaData.getExtension()));
            } else if ("star".equals(methodType)) {
                ratingNumber = metaData.getExtension();
            }
        }
    }
}
