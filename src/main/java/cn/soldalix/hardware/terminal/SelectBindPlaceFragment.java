/*
 * List screen for choosing the place a terminal is bound to; each row shows the place name and its
 * group name. A list passed in by the caller is shown as is. Without one, the places are fetched
 * for the given school and type, and if filter ids were supplied, places whose id is among them
 * are removed on an io thread before display. Tapping a row returns the chosen Place under the
 * extra "place_name" through finishWithResult.
 */
package cn.soldalix.hardware.terminal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * 终端绑定 选择位置(场景)
 *
 */

@FragmentName("SelectBindPlaceFragment")
public class SelectBindPlaceFragment extends WithKVRecycleViewFragment<PlacesResp.Place> {

    /**
     * Null means no list was passed in, and onActivityCreated then fetches it. startWithPlaces may
     * itself pass null.
     */
    @SimpleAutowire("place_list")
    private ArrayList<PlacesResp.Place> mPlaces;
    @SimpleAutowire("title")
    protected String mTitle;
    @SimpleAutowire("school_id")
    protected String mSchoolId;
    @SimpleAutowire("type")
    private String mType;
    /**
     * Place ids to hide, compared as strings with String.valueOf(place.id).
     */
    @SimpleAutowire("filter_ids")
    private ArrayList<String> mFilterPlaceIds;

    private TerminalManager requester;

    /**
     * Filters on the io scheduler, collects the survivors into a new list, and sets it on the
     * adapter on the main thread. For example, places with ids 1, 2 and 3 and filter ["2"] show
     * places 1 and 3.
     */
    private void loadFilteredPlaces() {
        addDisposable(Observable.fromIterable(mPlaces)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .filter(new io.reactivex.functions.Predicate<PlacesResp.Place>() {
                    @Override
                    public boolean test(PlacesResp.Place place) throws Exception {
                        return !mFilterPlaceIds.contains(String.valueOf(place.id));
                    }
                }).collect(new Callable<ArrayList<PlacesResp.Place>>() {
                    @Override
                    public ArrayList<PlacesResp.Place> call() throws Exception {
                        return new ArrayList<>();
                    }
                }, new io.reactivex.functions.BiConsumer<ArrayList<PlacesResp.Place>, PlacesResp.Place>() {
                    @Override
                    public void accept(ArrayList<PlacesResp.Place> places, PlacesResp.Place place) throws Exception {
                        places.add(place);
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.BiConsumer<ArrayList<PlacesResp.Place>, Throwable>() {
                    @Override
                    public void accept(ArrayList<PlacesResp.Place> places, Throwable throwable) throws Exception {
                        adapter.setNewData(places);
                    }
                }));
    }

    @Override
    protected void handleResponse(Response response) {
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Request id whose data is the place list.
            case 16393:
                PlacesResp resp = (PlacesResp) response.getData();
                mPlaces = resp.places;
                // Filtering runs only when both the filter ids and the fetched places are
                // non-empty; otherwise the fetched list is shown unchanged.
                if (Utility.isCollectionNotEmpty((Collection) mFilterPlaceIds)
                        && Utility.isCollectionNotEmpty((Collection) mPlaces)) {
                    loadFilteredPlaces();
                } else {
                    adapter.setNewData(mPlaces);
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
        // A list from the extras skips the network request entirely.
        if (mPlaces == null) {
            initHandler();
            requester = new TerminalManager(getAppContext());
            // The listener holds this fragment weakly, and responses come back through
            // handleResponse.
            requester.getPlaceList(mSchoolId, mType, (Response.ResponseListener) new WeakRefResponseListener(this));
        } else {
            adapter.setNewData(mPlaces);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The item is taken from the adapter's current data, which may be the filtered list;
        // super.adapter is needed because the parameter has the same name.
        PlacesResp.Place place = super.adapter.getData().get(position);
        Intent intent = new Intent();
        // SelectCategoryListFragment reads this Place back from the same key.
        intent.putExtra("place_name", place);
        finishWithResult(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(mTitle);
    }

    /**
     * Sets no filter ids, so the places are never filtered on this path.
     */
    public static void startWithPlaces(Fragment fragment, String title, ArrayList<PlacesResp.Place> places, String type, String schoolId, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), SelectBindPlaceFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("place_list", places);
        intent.putExtra("type", type);
        intent.putExtra("school_id", schoolId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets no type or place list, so the fetch in onActivityCreated sends a null type.
     */
    public static void startWithFilter(Fragment fragment, String title, String schoolId, ArrayList<String> filterPlaceIds, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), SelectBindPlaceFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("title", title);
        intent.putExtra("filter_ids", filterPlaceIds);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Carries the same extras as startWithFilter but returns the Intent instead of launching it.
     */
    public static Intent createIntent(Context context, String title, String schoolId, ArrayList<String> filterPlaceIds) {
        Intent intent = BaseFragment.createIntent(context, SelectBindPlaceFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("title", title);
        intent.putExtra("filter_ids", filterPlaceIds);
        return intent;
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, PlacesResp.Place item) {
        super.bindItem(holder, item);
        // nullToEmpty keeps missing names from being set as null text.
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.name));
        holder.setText(R.id.value, StringUtils.nullToEmpty(item.groupName));
    }
}
