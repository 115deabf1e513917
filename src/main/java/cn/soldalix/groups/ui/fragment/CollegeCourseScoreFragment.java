/*
 * Shows a category's scores as a sectioned list of name and value rows. Cached data is shown first
 * and a network refresh follows. onCreate reads the category id, title and extra URL from the
 * arguments. onActivityCreated shows any valid cache and then requests fresh data, passing the
 * cache timestamp. handleResponse (request id 3074) replaces the rows through showScores. The
 * adapter draws items of type "2" as section titles and every other item as a key and value row.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.transport.data.NameValueList;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("CollegeCourseScoreFragment")
public class CollegeCourseScoreFragment extends BaseListFragment4 {
	private String extraUrl;
    private String categoryId;
    private String title;

    /**
     * Created on demand by getAdapter, so onViewCreated and showScores share one instance
     * whichever runs first.
     */
    private CourseScoreAdapter adapter;
    private CourseCollegeManager courseApi;

    private CourseScoreAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CourseScoreAdapter(getActivity());
        }
        return adapter;
    }

    private CourseCollegeManager getCourseApi() {
        if (courseApi == null) {
            // Built with the application context, so the manager does not hold this activity.
            courseApi = new CourseCollegeManager(getActivity().getApplicationContext());
        }
        return courseApi;
    }

    /**
     * Replaces all rows and redraws. Both the cache path and the response path use it.
     */
    public void showScores(List<NameValueList.NameValueItem> items) {
        CourseScoreAdapter adapter = getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached, and this check drops it then.
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        if (r.getRequestId() != 3074) {
            super.handleResponse(response);
            return;
        }

        NameValueList respCourseInfo = (NameValueList)response.getData();
        // A failed or empty result is dropped quietly, which keeps whatever rows the cache
        // supplied.
        if (respCourseInfo == null || respCourseInfo.getCode() != 1) {
            return;
        }
        List<NameValueList.NameValueItem> items = respCourseInfo.getDatas();
        if (items == null || items.isEmpty()) {
            return;
        }

        showScores(items);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();

        // The key combines the user, the category and "college_score", the same section name later
        // passed to the load.
        String key = CourseCollegeManager.joinKeyParts(userId, categoryId, "college_score");
        NameValueList courseInfo = (NameValueList) Utility.getContentFromCache(getActivity(),
                userId, key, NameValueList.class);
        // times is the cached timestamp, or 0 when there is no valid cache or its timestamp is
        // null. A cache with a null ts therefore sends 0.
        Long times = 0L;
        if (courseInfo != null && courseInfo.getCode() == 1) {
            times = courseInfo.getTs();
            if (times == null) {
                times = 0L;
            }
            showScores(courseInfo.getDatas());
        }
        showProgressDialog();
        getCourseApi().loadCourseScoreList(userId, categoryId, extraUrl,"college_score", times, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        categoryId = args.getString("category_id");
        // finish() does not end this method, so title and extraUrl are still read. The arguments
        // must be present, or reading them fails.
        if (StringUtils.isEmpty(categoryId)) {
            getActivity().finish();
        }
        title = args.getString("title");
        extraUrl = args.getString("extra_url");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, StringUtils.nullToEmpty(title));
        listView.setAdapter(getAdapter());
    }

    public class CourseScoreAdapter extends SectionListAdapter {
        private LayoutInflater mInflater;

        public CourseScoreAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // Turns off the divider after the last row.
            setDividerAfterLast(false);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int section) {
            final NameValueList.NameValueItem item = (NameValueList.NameValueItem) getItem(position);
            GridItemViews.SectionViewHolder holder;
            GridItemViews.ItemViewHolder2 holder1;
            // Section 0 uses the section-title layout and section 1 the key and value row. Each
            // stores its holder in the view tag, so reused views skip findViewById.
            switch (section) {
                case 0:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new GridItemViews.SectionViewHolder();
                        holder.titleView = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (GridItemViews.SectionViewHolder) convertView.getTag();
                    }
                    holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
                    break;

                case 1:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.pref_item, parent, false);

                        holder1 = new GridItemViews.ItemViewHolder2();
                        holder1.container = convertView.findViewById(R.id.item);
                        holder1.keyView = (TextView) convertView.findViewById(R.id.key);
                        holder1.valueView = (TextView) convertView.findViewById(R.id.value);
                        // Right gravity is set only when the row is first inflated and stays with
                        // the view when it is reused.
                        holder1.valueView.setGravity(Gravity.RIGHT);

                        convertView.setTag(holder1);
                    } else {
                        holder1 = (GridItemViews.ItemViewHolder2) convertView.getTag();
                    }

                    holder1.keyView.setText(StringUtils.nullToEmpty(item.getName()));
                    holder1.valueView.setText(StringUtils.nullToEmpty(item.getValue()));
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            final NameValueList.NameValueItem item = (NameValueList.NameValueItem) getItem(position);
            // Type "2" maps to section 0, a title. Any other type, null included, maps to 1, a key
            // and value row, because "2".equals(null) is false.
            return "2".equals(item.getType()) ? 0 : 1;
        }
    }
}
