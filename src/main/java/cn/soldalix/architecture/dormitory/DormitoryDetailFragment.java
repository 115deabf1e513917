/*
 * Shows the dormitory places of one entry in the school list, grouped under floor header rows. Its
 * initial rows come from the JSON passed in the arguments. Tapping a place opens either attendance
 * publishing (action type 1) or the place's member list. When the member list returns, the whole
 * school list is requested again (reply 36865), and the entry whose cId matches this fragment's is
 * shown again.
 */
package cn.soldalix.architecture.dormitory;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.transport.data.DormitoryResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.RVSectionAndContentFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ListGrouper;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("DormitoryDetailFragment")
public class DormitoryDetailFragment extends RVSectionAndContentFragment<DormitoryResp.DormitoryPlace> {
    @SimpleAutowire("text")
    String text;

    @SimpleAutowire("action_type")
    int type;

    /**
     * Compared with each entry's cId in a refreshed school list to find this tab's places.
     */
    @SimpleAutowire("placeId")
    Long cId;
    /**
     * Created lazily on the first return from the member list and reused afterwards.
     */
    private DormitoryManager requestHelper;


    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        int what = response.getRequestInfo().getRequestId();
        switch (what) {
            // Only the first entry whose cId equals this fragment's is shown. If there is no
            // match, or cId is null, the current rows stay.
            case 36865:
                dismissLoading();
                DormitoryResp data = (DormitoryResp) response.getData();
                List<DormitoryResp.DormitoryPlace> dormitoryPlaceList = data.dormitoryPlaceList;
                if (Utility.isCollectionNotEmpty(dormitoryPlaceList)) {
                    for (DormitoryResp.DormitoryPlace place : dormitoryPlaceList) {
                        if (cId != null && cId.equals(place.cId)) {
                            showPlaces(place.placeList);
                            break;
                        }
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First rows come from the JSON argument; showPlaces ignores a null parse result.
        showPlaces(Utility.fromJsonList(text, DormitoryResp.DormitoryPlace.class));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        DormitoryResp.DormitoryPlace dormitoryPlace = (DormitoryResp.DormitoryPlace) adapter.getItem(position);
        Integer placeId;
        // Rows with any itemType, such as the floor headers built in showPlaces, do nothing when
        // tapped.
        if (dormitoryPlace.itemType != null) {
            return;
        }
        placeId = dormitoryPlace.id;
        String floorName = dormitoryPlace.floorName;
        String dormitoryName = dormitoryPlace.name;
        // Type 1 opens attendance publishing for the place; any other value opens the place's
        // member list, with a reload on return.
        if (1 == type) {
            startActivity(DormitoryAttendanceFragment.
                    newIntent(getActivity(), dormitoryPlace.cid, dormitoryPlace.schoolId, placeId, floorName, dormitoryName));
        } else {
            //进入宿舍，查询该宿舍的人员
            Intent i = PersonsInDormitoryFragment.newIntent(getActivity(), dormitoryPlace.cid, dormitoryPlace.schoolId, placeId, floorName, dormitoryName);
            startActivityWithCallback(i, 1111, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int code, int resultCode, Intent result) {
                    if (requestHelper == null) {
                        requestHelper = DormitoryManager.getInstance(getActivity().getApplicationContext());
                    }
                    initHandler();
                    showLoadingRes(R.string.please_wait, true);
                    // Uses the parent id when present and otherwise the group id, the same key
                    // DormitorySchoolListFragment uses for this request.
                    requestHelper.getSchoolList(getCurrentUserId(), GroupSession.getParentId() != null
                            ? GroupSession.getParentId() : GroupSession.getGroupId2(),
                            new WeakRefResponseListener(DormitoryDetailFragment.this));
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utility.hideTitleBar(view, getActivity());
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper holder, DormitoryResp.DormitoryPlace obj) {
        // Header rows carry the floor name in name, so the section title shows the floor.
        holder.setText(R.id.section_title, obj.name);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, DormitoryResp.DormitoryPlace obj) {
        // The key combines the place name and floor number through dom_fmt; the value shows the
        // count.
        holder.setText(R.id.key, getString(R.string.dom_fmt, obj.name, obj.floorNum));
        holder.setText(R.id.value, String.valueOf(obj.count));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    public static DormitoryDetailFragment newInstance(String classes, Long cId, int type) {
        Bundle b = new Bundle();
        b.putString("text", classes);
        b.putLong("placeId", cId);
        b.putInt("action_type", type);
        DormitoryDetailFragment f = new DormitoryDetailFragment();
        f.setArguments(b);
        return f;
    }


    /**
     * Groups places by floorName and emits, for each floor, a header row with itemType 1 and the
     * floor as its name, followed by that floor's places. Places A and B on floor 1F therefore
     * give a 1F header, then A, then B. The flattened list replaces the adapter data.
     */
    protected void showPlaces(List<DormitoryResp.DormitoryPlace> places) {
        if (places == null) {
            return;
        }
        ListGrouper grouper = new ListGrouper<>();

        grouper.setItems(places);
        grouper.setKeyExtractor(new ListGrouper.KeyExtractor<String, DormitoryResp.DormitoryPlace>() {
            @Override
            public String extractKey(DormitoryResp.DormitoryPlace item) {
                return item.floorName;
            }
        });
        grouper.setCollector(new ListGrouper.GroupCollector<String, DormitoryResp.DormitoryPlace>() {
            @Override
            public void collect(String groupKey, List<DormitoryResp.DormitoryPlace> groupItems, List<DormitoryResp.DormitoryPlace> result) {
                DormitoryResp.DormitoryPlace place = new DormitoryResp.DormitoryPlace();
                place.itemType = 1;
                place.name = groupKey;
                result.add(place);

                result.addAll(groupItems);
            }
        });

        List<DormitoryResp.DormitoryPlace> groups = grouper.group();
        adapter.setDataList(groups);
    }
}
