/*
 * Loads one person's courses in a group and shows them as rows with a cover and a name. onCreate
 * copies the arguments into fields, and onViewCreated sets the title and wires the list.
 * onActivityCreated sends request 2838 through CourseManager, and handleResponse refills the
 * shared courses list that CourseAdapter reads. A tap either returns the course or opens its
 * detail, depending on whether the activity was started for a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses of a person ("contact_id") in a group ("group_number"). Started for a result, the
 * course picked goes back as CourseItem JSON under "text"; otherwise it opens.
 */
@FragmentName("CourseListFragment")
public class CourseListFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupNumber;
    private String contactId;
    private String contactName;
    /**
     * Read from the from_me argument with a default of false. It only chooses between the named
     * title and the plain title.
     */
    private boolean fromMe;
    /**
     * Backing list of CourseAdapter. It is refilled in place on each successful response, so the
     * adapter keeps the same reference.
     */
    private final List<GroupInfo> courses = new ArrayList<GroupInfo>();
    private CourseAdapter adapter;
    /**
     * Shown only when a successful response leaves the list empty.
     */
    private View emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every field stays null or false. The request then goes out for the
        // current user with a null group number.
        if (args != null) {
            groupNumber = args.getString("group_number");
            contactId = args.getString("contact_id");
            contactName = args.getString("contact_name");
            fromMe = args.getBoolean("from_me", false);
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_course_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opened from a person's card, the title names that person.
        if (fromMe && !StringUtils.isEmpty(contactName)) {
            UIAction.setTitleText(this, getString(R.string.my_course_list_of_fmt, contactName));
        } else {
            UIAction.setTitleText(this, R.string.my_course_list_title);
        }
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(android.R.id.empty);
        adapter = new CourseAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        showLoading(R.string.loading_data);
        // A missing or empty contact_id falls back to the signed-in user, so the screen lists the
        // user's own courses.
        String userId = StringUtils.isEmpty(contactId) ? getCurrentUserId() : contactId;
        // The reply comes back through the weak listener as request 2838, the id that
        // handleResponse matches.
        new CourseManager(getAppContext()).requestMyCourseList(userId, groupNumber, null, null, false, 0,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Other request ids go to the base class, and the loading indicator is left as it is.
        if (response.getRequestInfo().getRequestId() != 2838) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        GroupResp resp = (GroupResp) response.getData();
        // On failure the rows and the empty view from the previous load are kept.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // Clearing first means a null groups list gives an empty list and the empty view, not
        // stale rows.
        courses.clear();
        if (resp.getGroups() != null) {
            courses.addAll(resp.getGroups());
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupInfo course = adapter.getItem(position);
        // getCallingActivity is non-null only when the activity was started with
        // startActivityForResult, so only then is the pick handed back.
        if (getActivity().getCallingActivity() != null) {
            // Only id, name, type and logo are copied into the JSON; any other course data is left
            // out of the result.
            JsonObject item = new JsonObject();
            item.addProperty("id", course.getGroupId());
            item.addProperty("name", course.getName());
            item.addProperty("type", course.getType());
            item.addProperty("logo", course.getLogo());
            Intent data = new Intent();
            data.putExtra("text", JsonUtils.getGson().toJson(item));
            finishWithResult(data);
        } else {
            // Otherwise the course's detail screen opens on top, and this list stays on the back
            // stack.
            startActivity(NormalActivity.createCourseDetailIntent(getActivity(), course.getGroupId(), course.getLogo()));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The image and the text left title buttons both act as back.
        if (id == R.id.title_left_img_btn || id == R.id.title_left_btn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Reads the fragment's courses list directly, so notifyDataSetChanged after each refill keeps
     * the rows in step.
     */
    private class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public GroupInfo getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because the rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only a missing one is inflated; cover and name are set
            // on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_list_item, parent, false);
            }
            GroupInfo course = getItem(position);
            ImageLoaderUtils.displayCourseCover((ImageView) convertView.findViewById(R.id.icon), course.getLogo());
            ((TextView) convertView.findViewById(R.id.name)).setText(StringUtils.nullToEmpty(course.getName()));
            return convertView;
        }
    }
}
