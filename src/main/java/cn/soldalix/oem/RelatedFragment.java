/*
 * Shows a two-column grid of media items for one group id. newInstance stores the id in the
 * arguments bundle, and onCreate reads it back. onViewCreated builds the grid and then asks the
 * lazily created CourseManager for the items through a weak response listener. handleResponse
 * later puts the media list from request id 1345 into the adapter.
 */
package cn.soldalix.oem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.MediaListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.CourseRelatedAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GridItemDecoration;

@FragmentName("RelatedFragment")
public class RelatedFragment  extends BaseFragment  {

    private RecyclerView recyclerView;

    private String groupId;
    private CourseRelatedAdapter relatedAdapter;
    private CourseManager mCourseManager;

    /**
     * Created on the first call and reused on every later call.
     */
    private CourseManager getRelatedLogic() {
        if (mCourseManager == null) {
            mCourseManager = new CourseManager(getAppContext());
        }
        return mCourseManager;
    }

    public static RelatedFragment newInstance(String groupId) {
        Bundle args = new Bundle();
        RelatedFragment fragment = new RelatedFragment();
        // The key "group_id" must match the one read back in onCreate.
        args.putString("group_id", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleResponse(Response response) {
        int type = response.getRequestInfo().getRequestId();

        // Only request id 1345 is handled here; any other id is ignored and not passed on to the
        // superclass.
        if (type == 1345) {
            Object data = response.getData();
            MediaListResp mediaListResp = (MediaListResp) data;
            // A null media list leaves the adapter's current items as they are.
            if (mediaListResp.getMedias() != null) {
                relatedAdapter.setCourseResources(mediaListResp.getMedias());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Without arguments, groupId stays null and is sent as null in the request made from
        // onViewCreated.
        if (null != args) {
            groupId = args.getString("group_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        relatedAdapter = new CourseRelatedAdapter();
        recyclerView.setAdapter(relatedAdapter);
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        int marginLeft = UiUtils.dp2px(getAppContext(), 15);
        GridItemDecoration mGridItemDecoration = new GridItemDecoration(marginLeft);
        recyclerView.addItemDecoration(mGridItemDecoration);
        // The request goes out only after the adapter is attached, so handleResponse has an
        // adapter to fill when the media list arrives.
        getRelatedLogic().requestCourseAboutInfo(groupId, createWeakResponseListener());
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.course_related_fragment;
    }
}
