/*
 * Shows the details of one test arrangement: two header rows with the test name and time range,
 * followed by a list of categories. onCreate reads the message id, group number and message type
 * from the arguments. onViewCreated adds the header rows, and onActivityCreated then builds a
 * PrefItemAdapter with this fragment as its view-type, title and description provider. It first
 * binds any cached response and then requests fresh details. Response 1300 passes through
 * bindCategoryResp, which flattens the two-level category tree into the adapter. Item clicks open
 * a detail screen, an image viewer or a table screen, depending on the message type and the item's
 * fields.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 考试安排
 */
@FragmentName("TestingArrangeFragment")
public class TestingArrangeFragment extends cn.soldalix.groups.ui.fragment.BaseListFragment4 implements cn.soldalix.groups.ui.adapter.PrefItemAdapter.ItemViewTypeProvider, cn.soldalix.groups.ui.adapter.PrefItemAdapter.ItemTitle, cn.soldalix.groups.ui.adapter.PrefItemAdapter.ItemDescription {

    /**
     * msgId and groupNumber key both the cache lookup and the detail request; msgType selects
     * click and description behavior.
     */
    private String groupNumber;

    private String msgId;

    private String msgType;

    /**
     * Created in onActivityCreated; bindCategoryResp fills it and the three provider methods read
     * from it.
     */
    private cn.soldalix.groups.ui.adapter.PrefItemAdapter adapter;

    /**
     * Value views of the two header rows, assigned in addHeaderViews before any binding.
     */
    private TextView testNameText;

    private TextView testTimeText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // Without arguments these fields stay null and are passed as null to the cache key and
            // the request.
            msgId = b.getString("msg_id");
            groupNumber = b.getString("group_number");
            msgType = b.getString("msg_type");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new cn.soldalix.groups.ui.adapter.PrefItemAdapter(getActivity());
        adapter.setViewTypeProvider(this);
        adapter.setItemLayoutId(R.layout.pref_item_a);
        adapter.setTitleProvider(this);
        adapter.setDescriptionProvider(this);
        // setAdapter comes after the headers were added in onViewCreated, which older ListView
        // versions require.
        listView.setAdapter(adapter);

        // The cache key uses the same user, group number and message id as the request below, with
        // its other parts left null.
        String cacheKey = cn.soldalix.groups.logic.CategoryRequest.buildCacheKey(getCurrentUserId(), groupNumber, null, null, null, msgId, null, null);
        CategoryResp categoryResp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), cacheKey, CategoryResp.class);
        if (categoryResp != null) {
            // A cached copy, when present, fills the screen before the network answer arrives; the
            // answer then binds again over it.
            bindCategoryResp(categoryResp);
        }

        initHandler();
        getMessageRequester().queryTestingArrangeDetail(getCurrentUserId(), groupNumber, msgId, 0L, new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Headers are added here because listView exists by now and the adapter is not yet set.
        addHeaderViews();
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        if(l instanceof ListView){
            // Positions include the two header rows: position 0 or 1 gives a negative value and
            // the click is ignored, and position 2 is the first adapter item.
            int vpsition = position - ((ListView) l).getHeaderViewsCount();
            if(vpsition < 0){
                return;
            }
        }

        // getItemAtPosition takes the raw position, because the list view itself accounts for its
        // headers.
        CategoryResp.Category category = (CategoryResp.Category) l.getItemAtPosition(position);
        String value = category.getValue();
        String data = category.getData();
        // Branches are tried in order: message type 5 wins over any value or data, then a
        // non-empty value, then non-null data; an item matching none does nothing.
        if(cn.soldalix.groups.utils.StringUtils.isNotEmpty(msgType) && "5".equals(msgType)) {//showInfo
            //点击进去详情
            startActivity(ShowInfoDetailFragment.createIntent(getActivity(),getString(R.string.show_info_detail), null, String.valueOf(category.getId()),
                    !cn.soldalix.groups.logic.transport.data.GroupSession.isManager()));
        }else if(cn.soldalix.groups.utils.StringUtils.isNotEmpty(value)) {
            // 跳转到图片显示
            ViewImage image = new ViewImage();
            ArrayList<ViewImage> arrayList = new ArrayList<ViewImage>();
            // The value becomes the remote image address, shown as a one-image gallery starting at
            // index 0.
            image.setRemoteUri(value);
            arrayList.add(image);
            startActivity(ViewImages.createIntentFromList(getActivity(), arrayList, 0));
        } else if(data != null) {
            // 跳转到table，传入id
            startActivity(NormalActivity.createIntent(getActivity(), String.valueOf(category.getId()), groupNumber, category.getName(),
                    (HashMap) null, cn.soldalix.groups.ui.fragment.TestingArrangeTableFragment.class));
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.testing_arrage_title;
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached, when getActivity and getString are
        // no longer usable.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // bindCategoryResp renders request 1300 only when its code is 1.
            case 1300:
                CategoryResp categoryResp = (CategoryResp) response.getData();
                bindCategoryResp(categoryResp);
                break;

            default:
                // Other request ids go to the parent handler.
                super.handleResponse(response);
                break;
        }
    }

    private cn.soldalix.groups.logic.CategoryRequest getMessageRequester() {
        if (messageRequester == null) {
            // Built once on first use with the application context, so the requester does not keep
            // the activity.
            messageRequester = new cn.soldalix.groups.logic.CategoryRequest(getActivity().getApplicationContext());
        }
        return messageRequester;
    }
    private cn.soldalix.groups.logic.CategoryRequest messageRequester;

    /**
     * 绑定categoryResp
     * @param categoryResp 服务返回的对象
     */
    private void bindCategoryResp(CategoryResp categoryResp) {
        // A null response or one with another code leaves the header texts and the list untouched.
        if(categoryResp != null && categoryResp.getCode() == 1) {
            testNameText.setText(cn.soldalix.groups.utils.StringUtils.nullToEmpty(categoryResp.getTitle()));
            String startDate = cn.soldalix.groups.utils.StringUtils.nullToEmpty(categoryResp.getStartDate());
            Date date = cn.soldalix.groups.utils.DateUtils.parseDate(getActivity(), startDate);
            // If the start date does not parse, the raw text is shown; the end date is handled the
            // same way.
            String startDateStr = date != null ? cn.soldalix.groups.utils.DateUtils.formatDate(getActivity(), date) : startDate;
            String endDate = cn.soldalix.groups.utils.StringUtils.nullToEmpty(categoryResp.getEndDate());
            date = cn.soldalix.groups.utils.DateUtils.parseDate(getActivity(), endDate);
            String endDateStr = date != null ? cn.soldalix.groups.utils.DateUtils.formatDate(getActivity(), date) : endDate;

            testTimeText.setText(getString(R.string.testing_arrage_test_time_extent,startDateStr, endDateStr));
            // The list is replaced only when at least one top category arrives, so an empty answer
            // keeps the items shown from the cache.
            if (categoryResp.getDatas2() != null && !categoryResp.getDatas2().isEmpty()) {
                ArrayList<CategoryResp.Category> categories = new ArrayList<CategoryResp.Category>();
                List<CategoryResp.Category> list = categoryResp.getDatas2();
                if (list != null && !list.isEmpty()) {
                    // Each top category becomes a heading item holding only its name and id,
                    // followed by its children: A with a1, a2 and B with b1 give A, a1, a2, B, b1.
                    for (CategoryResp.Category category : list) {
                        CategoryResp.Category topCategory = new CategoryResp.Category();
                        topCategory.setName(category.getName());
                        topCategory.setId(category.getId());
                        categories.add(topCategory);
                        categories.addAll(category.getDatas());
                    }
                    adapter.setItems(categories);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void addHeaderViews() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Both header rows reuse the list item layout with the arrow hidden; the key shows the
        // label and the value view is kept for binding.
        View h = inflater.inflate(R.layout.pref_item_a, listView, false);
        h.findViewById(R.id.arrow).setVisibility(View.GONE);
        TextView text = (TextView) h.findViewById(R.id.key);
        testNameText = (TextView) h.findViewById(R.id.value);
        text.setText(getString(R.string.testing_arrage_test_name));
        listView.addHeaderView(h);

        h = inflater.inflate(R.layout.pref_item_a, listView, false);
        h.findViewById(R.id.arrow).setVisibility(View.GONE);
        text = (TextView) h.findViewById(R.id.key);
        text.setText(R.string.testing_arrage_test_time);
        testTimeText = (TextView) h.findViewById(R.id.value);
        // Only the second row drops the divider background.
        h.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
        listView.addHeaderView(h);
    }

    @Override
    public String getDescription(int position) {
        // position is an adapter position and does not count the header rows.
        CategoryResp.Category category = (CategoryResp.Category) adapter.getItem(position);
        // For type 5 every item gets the same label; otherwise a value means images, data means a
        // table, and neither gives an empty description.
        if(cn.soldalix.groups.utils.StringUtils.isNotEmpty(msgType) &&"5".equals(msgType)) {
            return getString(R.string.show_info);
        }
        if(!cn.soldalix.groups.utils.StringUtils.isEmpty(category.getValue())) {
            return getString(R.string.select_images_title);
        }
        if(!cn.soldalix.groups.utils.StringUtils.isEmpty(category.getData())) {
            return getString(R.string.testing_arrange_table);
        }
        return "";
    }

    @Override
    public int getViewType(int position) {
        CategoryResp.Category category = (CategoryResp.Category) adapter.getItem(position);
        // Items with an extension use view type 1, all others 0.
        if(category.getExtension() != null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String getTitle(int position) {
        CategoryResp.Category category = (CategoryResp.Category) adapter.getItem(position);
        return cn.soldalix.groups.utils.StringUtils.nullToEmpty(category.getName());
    }

}
