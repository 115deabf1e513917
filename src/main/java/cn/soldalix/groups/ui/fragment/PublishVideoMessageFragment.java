/*
 * Lets the user pick one local video from a list, set optional start and end times, a recipient
 * range and a visibility setting, and then publish the video as a message to one group. Pressing
 * OK either submits the file as it is or first compresses it through a bound Transcode service. In
 * that case probing fills mediaInfo, the media-info callback starts the transcode, and the
 * progress callbacks post codes 1, 2 and 3 to handler; code 2 calls submit. submit builds the
 * message with buildMessage and hands it to a MediaUploader. onAllUploaded then sends the message
 * through MessageManager, and handleResponse finishes the screen when a response with request id
 * 1026 arrives.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ContentRequestApi;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.GroupSelection2;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.SelectableItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.mediaio.mediaio.MediaInfoCallback;
import cn.mediaio.mediaio.ProgressCallback;
import cn.mediaio.mediaio.transcode.MediaInfo;
import cn.mediaio.mediaio.transcode.Transcode;
import cn.mediaio.mediaio.transcode.TranscodeBinderInterface;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@FragmentName("PublishVideoMessageFragment")
public class PublishVideoMessageFragment extends PublishMediaFragment implements View.OnClickListener,
        PickerBase.PickerEventListener, MediaUploader.UploadCallback, LayoutCallback {

    /**
     * Group type code read from the arguments. Types "5" and "9" hide the visibility row and
     * footer, and make visibility count groups instead of relations. Types "1" and "2" get no
     * recipient-range header and no range data in the message.
     */
    private String groupType; // 群类型
    /**
     * Created by submit and cancelled in onDestroyView.
     */
    private MediaUploader uploadTask;
    private String groupId;
    private String groupNumber; // 群编号
    private String groupName; // 群名称
    /**
     * Sent as the message type and used as part of the key for the saved visibility setting. Types
     * "1001" and "1235" default to private when nothing is saved.
     */
    private String messageType; // 消息类型
    private TextView visualRangeDesc;
    private ImageView visualRangeIcon;
    private View visualRangeView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView rangeText;
    /**
     * One picker serves both time rows. isPickingStart, set by the row click, tells onConfirm
     * whether the chosen date becomes startDate or endDate.
     */
    private DateHourPicker datePicker;
    private Date startDate;
    private Date endDate;
    private boolean isPickingStart;
    /**
     * Set only when showVisualRange runs to its end; its null branch and its early returns for an
     * empty selection leave the previous value. A null value or "visual_public" means the message
     * is sent without a private type.
     */
    private SelectableItem visualInfo;
    /**
     * Recipient ranges parsed from the JSON extras returned by the vscreen selection screen. Each
     * one stays null when its extra is absent.
     */
    private GroupSelection2 classRange;
    private GroupSelection2 groupRange;
    private GroupSelection2 placeRange;
    private Button okButton;
    /**
     * Video to publish. A list tap sets it. It is replaced by the compressed copy once transcoding
     * writes that copy, or when a non-empty copy already exists in the video directory.
     */
    private File videoFile;

    /**
     * Holds the input and output paths for the current compression. startCompress creates it fresh
     * each time, and the service callbacks fill it and read from it.
     */
    private MediaInfo mediaInfo;

    /**
     * serviceConnection is created when binding and unbound in onDestroyView. transcodeService is
     * non-null only between connect and disconnect, and OK does nothing while it is null.
     */
    private TranscodeConnection serviceConnection;
    private TranscodeBinderInterface transcodeService;
    private DetectKeyboardRelativeLayout keyboardLayout;

    /**
     * isTranscoding stops the probe callback from starting a second transcode for the same file.
     * isTranscodeDone makes the 100% progress report act only once. startCompress resets both
     * flags.
     */
    private boolean isTranscoding;
    private boolean isTranscodeDone;

    /**
     * Data-layer message being published, written with its full name because android.os.Message is
     * imported for handler use.
     */
    private cn.soldalix.groups.logic.transport.data.Message message; // 发布的视频消息
    /**
     * Set once every attachment has uploaded; after that, submit does not create another uploader.
     */
    private boolean isPublished;
    /**
     * Installs the transcode service's callbacks when binding completes. Both callbacks act on the
     * fragment's mediaInfo and its two transcode flags.
     */
    public class TranscodeConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            transcodeService = (TranscodeBinderInterface) iBinder;
            transcodeService.setMediaInfoCallback(new MediaInfoCallback() {
                @Override
                public void probe(int gotMediaInfo, String mediaInfoText) {
                    // Probe results are ignored while no compression has been started, since only
                    // startCompress creates mediaInfo.
                    if (mediaInfo != null) {
                        mediaInfo.loadMediaInfo(gotMediaInfo, mediaInfoText);
                        // Only result code 15 together with a positive width and height starts
                        // transcoding; other codes just load the partial info.
                        if (gotMediaInfo == 15) {
                            if (mediaInfo.getWidth() > 0 && mediaInfo.getHeight() > 0) {
                                if (!isTranscoding) {
                                    isTranscoding = true;
                                    transcodeService.doFFmpegTranscode(mediaInfo);
                                }
                            }
                        }
                    }
                }
            });
            transcodeService.setProgressCallback(new ProgressCallback() {
                @Override
                public void progress(int progress) {
                    // Progress maps to handler codes: a negative value is failure (1), exactly 100
                    // is finished (2, or 1 if no output file exists), and anything else is shown
                    // as a percentage (3). Posting through handler moves the UI work onto the
                    // thread that created the fragment.
                    if (progress < 0) {
                        handler.sendEmptyMessage(1);
                    } else if (progress == 100 && !isTranscodeDone) {
                        isTranscoding = false;
                        isTranscodeDone = true;
                        File outFile = new File(mediaInfo.getOutVideoPath());
                        // A missing output file after 100% is treated as a failure.
                        if (outFile.exists()) {
                            videoFile = outFile;
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        // This is android.os.Message, which shadows the message field inside this
                        // callback. obj carries the boxed progress int that handleMessage reads
                        // back.
                        Message message = new Message();
                        message.what = 3;
                        message.obj = progress;
                        handler.sendMessage(message);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Once this reference is null, OK returns early and onDestroyView skips
            // exitFFmpegTranscode.
            transcodeService = null;
        }
    }

    /**
     * Reads the group and message identifiers from the arguments. getArguments() must be non-null,
     * or the first getString throws.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        messageType = bundle.getString("message_type");
        groupType = bundle.getString("group_type");
    }

    /**
     * Teardown order: cancel the upload, stop any running transcode, unbind, then drop queued
     * handler messages so pending compression results are not handled after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        if (serviceConnection != null) {
            if (transcodeService != null) {
                transcodeService.exitFFmpegTranscode();
            }
            // Unbinding whenever a connection object exists matches the unconditional bind in
            // onActivityCreated.
            getActivity().unbindService(serviceConnection);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Binds the transcode service, restores the saved visibility setting, and asks the server for
     * publish status; handleResponse uses that reply to show or hide OK.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindTranscodeService();
        // Restoring runs after onViewCreated has found the row. For message types "1001" and
        // "1235" with nothing saved, a private setting is created and saved, so later opens start
        // from it.
        if (visualRangeView != null) {
            SelectableItem item = UserPreferences.getVisualRang(getActivity(),
                    getCurrentUserId(), groupNumber, messageType);
            if ((item == null) && ("1001".equals(messageType)
                    || "1235".equals(messageType))) {
                item = new SelectableItem();
                item.setType("visual_private");
                item.setName(getString(R.string.message_visual_private));
                UserPreferences.setVisualRang(getActivity(), getCurrentUserId(), groupNumber, messageType, item);
            }
            showVisualRange(item);
        }
        initHandler();
        new ContentRequestApi(getAppContext()).requestPublishStatus(groupNumber, getCurrentUserId(),
                createWeakResponseListener());
    }

    /**
     * Only an OK result for request 206, the visibility screen started from onClick, is handled
     * here; its "text" extra is a SelectableItem as JSON. Every other result goes to the
     * superclass, and nothing happens once the fragment is detached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode != 206) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (data == null) {
                return;
            }
            String text = data.getStringExtra("text");
            if (StringUtils.isEmpty(text)) {
                return;
            }
            showVisualRange(SelectableItem.fromJson(text));
        }
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean onPanelSwitch(int id) {
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pub_video_list_view;
    }

    /**
     * Hides the composer controls that do not apply to video, sets up the title bar, and adds the
     * header rows above the video list.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.options).setVisibility(View.GONE);
        view.findViewById(R.id.pick_image).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);

        visualRangeDesc = (TextView) view.findViewById(R.id.visual_range_desc);
        visualRangeIcon= (ImageView) view.findViewById(R.id.visual_rang_ico);
        visualRangeView = view.findViewById(R.id.visual_range);
        visualRangeView.setOnClickListener(this);
        // Group types "5" and "9" hide the visibility row and the footer, but showVisualRange
        // still updates the hidden views for them.
        if("5".equals(groupType)
                || "9".equals(groupType)) {
            visualRangeView.setVisibility(View.GONE);
            view.findViewById(R.id.footer).setVisibility(View.GONE);
        } else {
            visualRangeView.setVisibility(View.VISIBLE);
        }
        UIAction.setTitle(this, R.string.publish_video_message_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        okButton = UIAction.setRightTextButton(view, R.string.ok, this);

        ListView listView = getListView();
        // Single choice mode keeps at most one video checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(groupName));
        // The headers added here shift list positions, and onItemClick skips them by comparing
        // against the header count.
        if (!"1".equals(groupType) &&
                !"2".equals(groupType)) {
            addRangeHeader();
        }
        addTimeHeaders();

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        keyboardLayout.setCallback(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if(id == R.id.title_right_btn) {
            // On OK, an existing file is required. Nothing happens while the transcode service is
            // unbound, even for files small enough to send uncompressed.
            if (videoFile == null || !videoFile.exists()) {
                showToastRes(R.string.publish_video_empty_tip);
                return;
            }
            if (transcodeService == null) {
                return;
            }

            // The compressed copy uses the same file name inside MGApp.getVideoDir(), so a picked
            // clip.mp4 is looked up as clip.mp4 there, and a non-empty copy is reused without
            // compressing again.
            String outPath = MGApp.getVideoDir() + "/" + videoFile.getName();
            File outFile = new File(outPath);
            if (outFile.exists()) {
                if (outFile.length() > 0) {
                    videoFile = outFile;
                    submit();
                } else {
                    // An empty file at that path is deleted, and then the size rule below applies
                    // as if no copy existed.
                    outFile.delete();
                    //不压缩发送
                    if (5242880L >= videoFile.length()) {
                        submit();
                    } else {
                       showLoadingRes(R.string.compress_loading, false);
                        startCompress(videoFile, videoFile.getName());
                    }
                }
            } else {
                if (5242880L >= videoFile.length()) {
                    submit();
                } else {
                    showLoadingRes(R.string.compress_loading, false);
                    startCompress(videoFile, videoFile.getName());
                }
            }
        } else if (id == R.id.item) {
            // The ids already chosen in each range are passed to the selection screen; each list
            // stays null when its range has no data.
            ArrayList<String> notIds = null;
            if (classRange != null && Utility.isNotEmpty((Collection) classRange.data)) {
                notIds = Utility.toIdList(classRange.data);
            }
            ArrayList<String> noGtIds = null;
            if (groupRange != null && Utility.isNotEmpty((Collection) groupRange.data)) {
                noGtIds = Utility.toIdList(groupRange.data);
            }

            ArrayList<String> noCsIds = null;
            if (placeRange != null && Utility.isNotEmpty((Collection) placeRange.data)) {
                noCsIds = Utility.toIdList(placeRange.data);
            }
            Intent intent = SelectPublishToVscreenFragment
                    .newIntent(getActivity(), messageType, groupNumber, notIds, noGtIds, noCsIds);
            // The callback replaces all three ranges from the result, and a missing extra resets
            // that range to null. For example, 2 classes, 0 groups and 3 places give a total of 5,
            // shown with select_obj_fmt, while a total of 0 shows the all-recipients text.
            startActivityWithCallback(intent, 1, new BaseFragment.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    Gson gson = JsonUtils.getGson();
                    classRange = parseRange(data, gson, "class_is_open_anonymous");
                    groupRange = parseRange(data, gson, "end_class_initiative ");
                    placeRange = parseRange(data, gson, "in_class_select_stu_push ");
                    int total = countRange(classRange, 0);
                    total = countRange(groupRange, total);
                    total = countRange(placeRange, total);
                    if (total == 0) {
                        rangeText.setText(R.string.publish_vscreen_rang_all);
                    } else {
                        rangeText.setText(getString(R.string.select_obj_fmt, total));
                    }
                }
            });
        } else if (id == R.id.visual_range) {
            Intent intent = NormalActivity.createVisualRangeIntent(getActivity(),   groupId, groupNumber, groupName, groupType, messageType);
            startActivityForResult(intent, 206);
        } else if (id == R.id.pub_video_item) {
            // The start picker opens at the saved start, or at the current time if none is saved.
            isPickingStart = true;
            datePicker.setTitleText(getString(R.string.meeting_start_time));
            if (startDate != null) {
                datePicker.setDate(startDate);
            } else {
                datePicker.setDate(new Date());
            }
            datePicker.show();
        } else if (id == R.id.pub_time_item) {
            // The end picker needs a start first. It opens at the saved end, or else at the start.
            isPickingStart = false;
            if (startDate == null) {
                showToastRes(R.string.meeting_start_time_toast);
                return;
            }
            Date fromDate = (endDate != null ? endDate : startDate);
            datePicker.setTitleText(getString(R.string.meeting_end_time));
            datePicker.setDate(fromDate);
            datePicker.show();
        } else {
            super.onClick(view);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The callbacks are installed only
     * when onServiceConnected fires, which happens asynchronously after this call.
     */
    private void bindTranscodeService() {
        serviceConnection = new TranscodeConnection();
        Intent intent = new Intent(getActivity(), Transcode.class);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Positions include the header rows, so taps below the header count are ignored. With the
     * range header and both time headers, position 3 is the first video; without the range header,
     * it is position 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView l = (ListView) parent;
            int count = l.getHeaderViewsCount();
            if (position - count < 0) {
                return;
            }
        }
        MediaQuery.Loader.MediaItem item = (MediaQuery.Loader.MediaItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        File file = new File(item.getPath());
        if (!file.exists()) {
            return;
        }
        videoFile = file;
        // An empty file is still kept as videoFile, but it is shown without a size and not passed
        // to setSelectedPaths. OK would then treat it by the size rule like any small file.
        if (file.length() <= 0) {
            okButton.setText(getString(R.string.ok));
            return;
        } else {
            String size = Utility.formatFileSize(file.length());
            okButton.setText(getString(R.string.ok_with_size, size));
        }

        // A one-item list holding only the tapped item's id is passed to setSelectedPaths.
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(item.getId());
        setSelectedPaths(ids);
    }

    /**
     * Renders a visibility setting. Null shows the public text, "visual_public" shows the item's
     * own name, and "visual_private" shows a private tip. Any other type shows a count from its
     * selection, with an icon chosen by whether the type is "private_part_publish".
     */
    private void showVisualRange(SelectableItem visualInfo) {
        if (visualInfo == null) {
            visualRangeDesc.setText(getString(R.string.message_visual_public));
            visualRangeIcon.setImageResource(R.drawable.bg_message_open);
            return;
        } else {
            String type = visualInfo.getType();
            if ("visual_public".equals(type)) {
                visualRangeDesc.setText(visualInfo.getName());
                visualRangeIcon.setImageResource(R.drawable.bg_message_open);
            } else if ("visual_private".equals(type)) {
                visualRangeDesc.setText(getString(R.string.message_visual_private_tip));
                visualRangeIcon.setImageResource(R.drawable.bg_message_private);
            } else {
                GroupSelection selection = visualInfo.getSelection();
                if (selection == null) {
                    return;
                }
                if("5".equals(groupType)
                        || "9".equals(groupType)) {
                    List<GroupInfo> groups = selection.getGroups();
                    if (groups == null || groups.isEmpty()) {
                        return;
                    }
                    visualRangeDesc.setText(getString(R.string.group_count_fmt, groups.size()));
                } else {
                    List<GroupRelationInfo> chats = selection.getRelations();
                    if (chats == null || chats.isEmpty()) {
                        return;
                    }
                    // Relations with a group number count as groups and the rest as members, but
                    // members are counted only when at least one group exists. For example, 5
                    // relations with 2 group numbers give 2 groups and 3 members, while 5
                    // relations with none give the plain count of 5.
                    int groupNum = 0;
                    for(GroupRelationInfo chat : chats) {
                        if(StringUtils.isEmpty(chat.getGroupNumber())){
                        } else {
                            groupNum++;
                        }
                    }
                    int parseNum = 0;
                    if (groupNum > 0) {
                        parseNum = chats.size() - groupNum;
                    }
                    if(parseNum > 0 && groupNum > 0){
                        visualRangeDesc.setText(getString(R.string.group_and_mem_info_count_fmt, groupNum, parseNum));
                    } else if(parseNum == 0 && groupNum > 0){
                        visualRangeDesc.setText(getString(R.string.group_oney_info_count_fmt, groupNum));
                    } else if(groupNum == 0){
                        visualRangeDesc.setText(getString(R.string.group_info_count_fmt, chats.size()));
                    }
                }

                if ("private_part_publish".equals(visualInfo.getType())) {
                    visualRangeIcon.setImageResource(R.drawable.bg_message_see);
                } else {
                    visualRangeIcon.setImageResource(R.drawable.bg_message_see_no);
                }
            }
        }
        // Stored only when none of the early returns above is taken.
        this.visualInfo = visualInfo;
    }

    /**
     * Adds a non-selectable header row whose value text, rangeText, the range selection callback
     * updates later. The row's item view routes clicks to the shared onClick.
     */
    private void addRangeHeader() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, getListView(), false);
        View item = headerView.findViewById(R.id.item);
        TextView key = (TextView) item.findViewById(R.id.key);
        key.setText(R.string.publish_marquee_message_to);
        rangeText = (TextView) item.findViewById(R.id.value);
        rangeText.setText(R.string.publish_vscreen_rang_all);
        item.setOnClickListener(this);
        UIAction.setItemBackground(headerView, R.drawable.bg_pref_item_divider_full);
        getListView().addHeaderView(headerView, getListView(), false);
    }

    /**
     * Adds two non-selectable header rows for start and end time, keeping their value views for
     * onConfirm to fill.
     */
    private void addTimeHeaders() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pub_video_msg, getListView(), false);
        View startTimeItem = headerView.findViewById(R.id.pub_video_item);
        TextView startTimeTitle = (TextView) startTimeItem.findViewById(R.id.key);
        startTimeTitle.setText(R.string.meeting_start_time);
        startTimeView = (TextView) startTimeItem.findViewById(R.id.value);
        UIAction.setValueHint(startTimeItem, R.string.v_screen_time_hint);
        startTimeItem.setOnClickListener(this);
        UIAction.setItemBackground(headerView, R.drawable.bg_pref_item_divider_full);
        getListView().addHeaderView(headerView, getListView(), false);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.publish_video_time, getListView(), false);
        View endTimeItem = headerView.findViewById(R.id.pub_time_item);
        TextView endTimeTitle = (TextView) endTimeItem.findViewById(R.id.key);
        endTimeTitle.setText(R.string.meeting_end_time);
        endTimeView = (TextView) endTimeItem.findViewById(R.id.value);
        UIAction.setValueHint(endTimeItem, R.string.v_screen_time_hint);
        endTimeItem.setOnClickListener(this);
        UIAction.setItemBackground(headerView, R.drawable.bg_pref_item_divider_full);
        getListView().addHeaderView(headerView, getListView(), false);
    }

    /**
     * Checks the picked date against the other bound before storing it; a rejected date leaves the
     * picker open and shows a toast.
     */
    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        if (isPickingStart) {
            // A start after the chosen end, or earlier than now, is refused; with the end at
            // 10:00, picking 11:00 as start shows the start-before-end toast. A start equal to the
            // end passes here but is rejected later in buildMessage.
            if (endDate != null && endDate.before(date)) {
                showToastRes(R.string.meeting_start_before_end_toast);
                return;
            }
            if (new Date().after(date)) {
                showToastRes(R.string.meeting_start_before_now_toast);
                return;
            }
            datePicker.hide();
            startDate = date;
            startTimeView.setText(DateUtils.formatDisplayTime(getActivity(), startDate.getTime()));
            endTimeView.setHint(R.string.hint_should);
        } else {
            // The end may equal the start here; buildMessage rejects that case when publishing.
            if (startDate != null) {
                if (date.before(startDate)) {
                    showToastRes(R.string.meeting_end_before_start_toast);
                    return;
                }
            }
            datePicker.hide();
            endDate = date;
            endTimeView.setText(DateUtils.formatDisplayTime(getActivity(), endDate.getTime()));
        }
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void setSelectedAt(int index) {
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    /**
     * Request 1026 dismisses the loading view and finishes with an empty result intent. For
     * request 5635 the response code decides the OK button: 1 restores it, 16 hides it, and any
     * other code leaves it as it is.
     */
    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1026: {
                dismissLoading();
                finishWithResult(new Intent());
                break;
            }
            case 5635: {
                BaseResp2 baseResp2 = (BaseResp2) response.getData();
                // A missing body leaves the button unchanged.
                if (baseResp2 == null) {
                    return;
                }
                if (baseResp2.getCode() == 1) {
                    UIAction.setRightTextButton(getView(), R.string.ok, this);
                } else if (baseResp2.getCode() == 16) {
                    ViewUtil.hideViews(getView(), new int[] {R.id.title_right_btn});
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts only the probe; the transcode itself begins from the media-info callback once probing
     * reports usable dimensions. The output keeps the input's file name inside the video
     * directory. Resetting both flags lets a new compression run after an earlier one has
     * finished. Callers must make sure transcodeService is non-null, as onClick does.
     */
    private void startCompress(File videoFile, String outName) {
        String outPath = MGApp.getVideoDir() + "/" + outName;
        mediaInfo = new MediaInfo();
        mediaInfo.setVideoPath(videoFile.getAbsolutePath());
        mediaInfo.setOutVideoPath(outPath); //outdir+filename
        isTranscodeDone = false;
        isTranscoding = false;
        transcodeService.doFFmpegProbe(mediaInfo);
    }

    /**
     * Returns null when the extra is absent; otherwise the extra is parsed as GroupSelection2 JSON
     * with the given Gson.
     */
    private GroupSelection2 parseRange(Intent data, Gson gson, String name) {
        GroupSelection2 range = null;
        if (data.hasExtra(name)) {
            range = gson.fromJson(data.getStringExtra(name), GroupSelection2.class);
        }
        return range;
    }

    /**
     * Adds the size of the range's data to a running total and leaves the total unchanged for a
     * null or empty range, so the calls can be chained starting from 0.
     */
    private int countRange(GroupSelection2 groupSelection, int startCount) {
        int total = startCount;
        if (groupSelection != null && Utility.isNotEmpty((Collection) groupSelection.data)) {
            total += groupSelection.data.size();
        }
        return total;
    }

    /**
     * Builds the message and creates a MediaUploader for its attachment with this fragment as
     * callback. buildMessage has already shown a toast for any validation failure, so a null
     * result simply stops here.
     */
    private void submit() {
        message = buildMessage();
        if (message == null) {
            return;
        }

        initHandler();
        showProgress(R.string.please_wait);
        // 上传附件
        List<Media> medias = message.getMedias();
        if (Utility.isNotEmpty((Collection<?>) medias) && !isPublished) {
            uploadTask = new MediaUploader(getActivity(), message, 0, this);
        }
    }

    /**
     * Returns null after a toast when the times are incomplete or out of order, or when the video
     * is missing. Otherwise it fills a content-type "3" message with one file attachment, the
     * recipient range and its display text, the visibility receivers, and the start and end times.
     */
    private cn.soldalix.groups.logic.transport.data.Message buildMessage() {
        // Times are optional, but a start needs a strictly later end; a start of 10:00 with an end
        // of 10:00 is refused.
        if (startDate != null) {
            if (endDate == null) {
                showToastRes(R.string.meeting_end_time_toast);
                return null;
            }
            if (startDate.equals(endDate) || endDate.before(startDate)) {
                showToastRes(R.string.meeting_end_before_start_toast);
                return null;
            }
        }
        if (videoFile == null || !videoFile.exists()) {
            showToastRes(R.string.publish_video_empty_tip);
            return null;
        }
        cn.soldalix.groups.logic.transport.data.Message message = new cn.soldalix.groups.logic.transport.data.Message();
        message.setMessageType(messageType);
        message.setGroupNumber(groupNumber);
        message.setLocalId(MessageManager.getMessage());
        Utility.fillMessageGroup(getActivity(), message, groupNumber, getCurrentUserId());

        message.setContentType("3");
        Utility.prepareMessage(message);
        List<Media> mediaList = new ArrayList<Media>();
        Media media = new Media();
        media.setType("file");
        media.setLocalPath(videoFile.getPath());
        media.setName(videoFile.getName());
        media.setSize(String.valueOf(videoFile.length()));
        mediaList.add(media);
        message.setMedias(mediaList);
        // Group types "1" and "2" carry no recipient range. For other types, any range that is not
        // select-all makes the message private, with receivers from places, classes and groups in
        // that order and an extension text listing their names; otherwise the extension text says
        // all.
        if (!"1".equals(groupType) && !"2".equals(groupType)) {
            if ((placeRange != null && !placeRange.selectAll) ||
                    (groupRange != null && !groupRange.selectAll) ||
                    (classRange != null && !classRange.selectAll)) {

                message.setPrivateType("1");
                List<PraiseInfo> recipients = CollectionUtils.newArrayList();
                if (placeRange != null) {
                    recipients.addAll(toRecipients(placeRange.data, "place"));
                }
                if (classRange != null) {
                    recipients.addAll(toRecipients(classRange.data, "class"));
                }
                if (groupRange != null) {
                    recipients.addAll(toRecipients(groupRange.data, "group"));
                }
                message.setReceivers(recipients);

                String rangeStr = joinRecipientNames(recipients);
                ActivityInfo ai = new ActivityInfo();
                ai.setRangeText(getString(R.string.publish_v_screen_rang_fmt,rangeStr));
                message.setExtension(ai.toJson());

            } else {
                ActivityInfo ai = new ActivityInfo();
                ai.setRangeText(getString(R.string.publish_v_screen_rang_fmt, getString(R.string.publish_vscreen_rang_all)));
                message.setExtension(ai.toJson());
            }
        }
        // The visibility step runs after the range step and overrides it. Public clears the
        // private type set above, while any other setting sets it again. The receivers are
        // replaced only for "private_part_publish" with a non-null selection.
        if (visualInfo == null || "visual_public".equals(visualInfo.getType())) {
            message.setPrivateType(null);
        } else {
            message.setPrivateType("1");
            List<PraiseInfo> blocks = new ArrayList<PraiseInfo>();
            if ("private_part_publish".equals(visualInfo.getType())) {
                GroupSelection selection = visualInfo.getSelection();
                if (selection != null) {
                    PraiseInfo block;
                    if ("5".equals(groupType)
                            || "9".equals(groupType)) {
                        List<GroupInfo> groups = selection.getGroups();
                        if (groups != null && !groups.isEmpty()) {
                            for (GroupInfo g : groups) {
                                block = new PraiseInfo();
                                blocks.add(block);
                                // Ids must be numeric strings, because Long.parseLong throws
                                // NumberFormatException otherwise. A group whose type is "2" is
                                // sent as "class", and any other group as "group".
                                block.setId(Long.parseLong(g.getGroupId()));
                                block.setName(g.getName());
                                block.setSendType("cc");
                                block.setType("2".equals(g.getGroupType()) ? "class" : "group");
                            }
                        }
                    } else {
                        List<GroupRelationInfo> chats = selection.getRelations();
                        if (chats != null && !chats.isEmpty()) {
                            for (GroupRelationInfo c : chats) {
                                block = new PraiseInfo();
                                blocks.add(block);
                                block.setId(Long.parseLong(c.getRelationId()));
                                block.setName(c.getName());
                                block.setAvatar(c.getAvatar());
                                block.setSendType("cc");
                                block.setType(c.getType());
                            }
                        }
                    }
                    message.setReceivers(blocks);
                }
            }
        }

        // Both times are sent whenever a start exists; the check at the top has already ensured
        // that endDate is set in that case.
        if (startDate != null) {
            List<MsgTime> msgTimeList = new ArrayList<MsgTime>();
            MsgTime mt = new MsgTime();
            mt.setType("start");
            mt .setTime(DateUtils.formatServerTime(getActivity(), startDate));
            msgTimeList.add(mt);
            mt = new MsgTime();
            mt.setType("end");
            mt .setTime(DateUtils.formatServerTime(getActivity(), endDate));
            msgTimeList.add(mt);
            message.setTimes(msgTimeList);
        }
        return message;
    }

    /**
     * Maps each group to a receiver with send type "cc" and the given type. A null or empty list
     * gives an empty list, never null.
     */
    @NonNull
    private List<PraiseInfo> toRecipients(List<GroupInfo> groups, String type) {
        List<PraiseInfo> recipients = CollectionUtils.newArrayList();
        if (Utility.isNotEmpty((Collection<?>) groups)) {
            PraiseInfo block;
            for (GroupBaseInfo g : groups) {
                block = new PraiseInfo();
                recipients.add(block);
                block.setId(g.getId());
                block.setName(g.getName());
                block.setSendType("cc");
                block.setType(type);
            }
        }
        return recipients;
    }

    /**
     * Joins the names with the "、" separator and removes the trailing one: names A and B give
     * "A、B", and an empty list gives an empty string.
     */
    private String joinRecipientNames(List<PraiseInfo> recipients) {
        StringBuilder sb = new StringBuilder();
        if (Utility.isNotEmpty((Collection<?>) recipients)) {
            for (PraiseInfo blocks : recipients) {
                sb.append(blocks.getName());
                sb.append("、");//顿号
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            if (sb.length() == 0) {
                sb.append("");
            }
        }

        return sb.toString();
    }

    /**
     * Handles compression results on the thread that created the fragment: 1 is failure, 2 is
     * success followed by submit, and 3 is a progress update with the percentage in obj. Returning
     * false lets the Handler fall back to its own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissLoading();
                    showToastRes(R.string.compress_fail);
                    break;
                case 2:
                    dismissLoading();
                    showToastRes(R.string.compress_success);
                    submit();
                    break;
                case 3:
                    int progress = (Integer) msg.obj;
                    // For progress 42, this gives the compress_loading text followed by （42%).
                    String msgString = getString(R.string.compress_loading) + "（" + progress + "%)";
                    showCancelableMessage(msgString);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Called after every attachment has uploaded. It marks the message as published and sends it
     * through MessageManager with a weak response listener.
     */
    @Override
    public void onAllUploaded(cn.soldalix.groups.logic.transport.data.Message message, int resId) {
        isPublished = true;
        MessageManager.getInstance(getAppContext())
                .sendMessage(message, getCurrentUserId(), createWeakResponseListener());
    }

    @Override
    public void onUploadFailed(cn.soldalix.groups.logic.transport.data.Message message, int progress) {
    }

    @Override
    public void onProgress(int progress) {
    }
}
