/*
 * Lets the user pick the place of a live lesson from the place list of its parent class. newIntent
 * passes the school id, the title and the group number as extras, and a tap on a row ends the
 * screen with that place's id and name as the result.
 */
package cn.soldalix.architecture.live;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.hardware.terminal.SelectBindPlaceFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Chooses the place of a live lesson among the places of the group's school, and returns its
 * "id" and "name".
 */
@FragmentName("LivePlaceChooser")
public class LivePlaceChooser extends SelectBindPlaceFragment {

    public static Intent newIntent(Context context, String schoolId, String groupNumber) {
        Intent intent = BaseFragment.createIntent(context, LivePlaceChooser.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("title", context.getString(R.string.live_place_choose_title));
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PlacesResp.Place place = (PlacesResp.Place) adapter.getData().get(position);
        Intent intent = new Intent();
        // A place with a null id is returned as 0, so the "id" extra is always a long.
        intent.putExtra("id", place.id == null ? 0L : place.id.longValue());
        intent.putExtra("name", place.name);
        finishWithResult(intent);
    }
}
