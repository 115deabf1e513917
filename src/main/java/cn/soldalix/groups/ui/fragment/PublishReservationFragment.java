/*
 * Builds and publishes a place-reservation message on top of the generic message-publishing
 * fragment. The reservation details arrive as fragment arguments in onCreate. Once the view exists
 * they are shown in two optional items. When the base class builds the message, they are packed
 * into a CalendarEvent JSON and attached to it. A successful reply to request 1026 sends a local
 * broadcast and finishes the hosting activity; every other reply goes to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CalendarEvent;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("PublishReserveMessage")
public class PublishReservationFragment extends PublishMessageFragment{

    /**
     * The reservation fields are private and only set from the arguments in onCreate, so they hold
     * the values the screen was opened with.
     */
    private String startTime;
    private String endTime;
    private String selectDate;
    private String placeName;
    private long placeId;
    private String showTime;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout parameters from a container are applied to the
        // root.
        return inflater.inflate(R.layout.publish_reservation_message, null);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when getActivity() would be null;
        // returning early avoids using it.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1026) {
            dismissLoading();
            MessageListResp mlr = (MessageListResp) response.getData();
            // A null body or any code other than 1 counts as failure: the message is shown and the
            // screen stays open.
            if (mlr == null || mlr.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }

            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getAppContext());
            // Screens registered for this action are told to close before this activity finishes
            // itself.
            Intent intent = new Intent("cn.soldalix.school.action.CLOSE_FRAGMENT");
            manager.sendBroadcast(intent);
            getActivity().finish();
        } else {
            super.handleResponse(response);
        }

    }

    @Override
    protected int getTitleResId() {
        return R.string.place_reservation;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.reservation_desc;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.reservation_desc_none_toast;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected Message buildMessage(boolean saveToDb) {
        // The base message supplies the typed content; the reservation details are layered on top,
        // and the same content text is copied into the event's description.
        Message message = super.buildMessage(saveToDb);
        message.setType("121201");
        CalendarEvent calendarEvent=new CalendarEvent();
        calendarEvent.setDate(selectDate);
        calendarEvent.setStart(startTime);
        calendarEvent.setEnd(endTime);
        // placeId is stored as its decimal string, so 42 becomes "42"; a missing argument gives
        // getLong's default of 0, stored as "0".
        calendarEvent.setPlaceId(String.valueOf(placeId));
        calendarEvent.setPlaceName(placeName);
        calendarEvent.setDescription(message.getContent());
        message.setMsgJson(calendarEvent.toJson());
        return message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, since the bundle is dereferenced
        // without a null check; missing string keys simply leave the fields null.
        Bundle bundle=getArguments();
        startTime = bundle.getString("start_time");
        endTime = bundle.getString("end_time");
        selectDate = bundle.getString("select_date");
        placeId = bundle.getLong("place_id");
        placeName = bundle.getString("place_name");
        showTime = bundle.getString("show_time");
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The place item shows placeName as its text, while the time item only shows showTime as a
        // hint.
        UIAction.setOptionalItem(view, R.id.item_select_place, R.string.reservation_place, this,
                false).setText(placeName);
        UIAction.setOptionalItem(view, R.id.item_select_time, R.string.reservation_time, this, false)
                .setHint(showTime);
        // messageBar may be null here; when present, its visual-range and tag controls are hidden.
        if (messageBar!=null){
            messageBar.setVisualRangeVisibility(View.GONE);
            messageBar.setTagVisibility(View.GONE);

        }
    }
}
