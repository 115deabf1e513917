/*
 * Shows a group's images as a paged, pull-to-refresh list whose items can be opened full screen or
 * given a new title. refreshData and onLoadMoreRequested both call MessageManager.loadGroupImages,
 * the first with a null page value and the second with nextPageSize. handleResponse takes the
 * reply as request 1025, replaces or appends the list depending on the request's callback code,
 * and stores the page and has-next values for the next load. Tapping an image opens the viewer for
 * result code 0, and an OK result removes that item; tapping the title control opens a reused
 * dialog whose OK sends the new title, answered as request 1117. selectedPosition, selectedMedia
 * and newTitle carry the chosen item and the typed text from the click to these later callbacks.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MediaPage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 时光轴
 */
@FragmentName("TimelineFragment")
public class TimelineFragment extends SimpleAdapterFragment<Media> implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private String groupId;
    private String groupNumber;
    private String messageType;
    /**
     * Both are set from each 1025 reply: moreCount holds the has-next-page value and nextPageSize
     * the current-page value, each zero when missing. onLoadMoreRequested reads them.
     */
    private Integer moreCount;
    private Integer nextPageSize;
    /**
     * Set on each child click. onActivityResult removes the item at selectedPosition, and the 1117
     * reply renames selectedMedia.
     */
    private int selectedPosition;
    private Media selectedMedia;
    /**
     * Created on the first showEditDialog and reused; editText is the field inside it.
     */
    private AlertDialogExt editDialog;
    private EditText editText;
    /**
     * Holds the text from the dialog's OK click until the 1117 reply writes it into selectedMedia.
     */
    private String newTitle;

    public TimelineFragment() {
    }

    /**
     * Shows the spinner and requests with a null page value, unlike onLoadMoreRequested, which
     * passes nextPageSize.
     */
    private void refreshData() {
        refreshLayout.setRefreshing(true);
        MessageManager.getInstance(getAppContext()).loadGroupImages(groupId,groupNumber,(Integer) null, createWeakResponseListener());
    }

    /**
     * First load; onViewCreated has already set refreshLayout by this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshData();
    }

    /**
     * Only RESULT_OK results are handled here. Request code 0 is the one openImageViewer uses, and
     * it removes the item at selectedPosition; every other code goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        } else if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 0:
                // 删除图片
                adapter.remove(selectedPosition);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments, groupId, groupNumber and messageType stay null.
        if (null != bundle) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            messageType = bundle.getString("message_type");
        }
    }

    /**
     * bindItem registers the image and modify_title children for clicks. The position and item are
     * stored before dispatching, and a null item stops here.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        selectedPosition = position;
        selectedMedia = this.adapter.getItem(selectedPosition);
        if (selectedMedia == null){
            return;
        }
        switch (view.getId()) {
            case R.id.image:
                openImageViewer(selectedMedia);
                break;
            case R.id.modify_title:
                showEditDialog(selectedMedia);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the spinner, then requests the next page only when nextPageSize is positive and
     * moreCount equals Constants.EnableState.enabled.
     */
    @Override
    public void onLoadMoreRequested() {
        refreshLayout.setRefreshing(true);
        if (nextPageSize > 0) {
            if (moreCount != null && moreCount.equals(Constants.EnableState.enabled)) {
                MessageManager.getInstance(getAppContext()).loadGroupImages(groupId,groupNumber,nextPageSize, createWeakResponseListener());
            }
        }

    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Sets refreshLayout, which refreshData and onLoadMoreRequested use, and connects load-more to
     * the adapter and recyclerView supplied by the base class.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.link_text);
        refreshLayout.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    /**
     * Passes a one-image list starting at index 0, the media id and message id as strings,
     * deletion turned on, and extras for group, message type and identifier 1. Request code 0
     * links the result to onActivityResult.
     */
    private void openImageViewer(Media selectedMedia) {
        ViewImage viewImage = new ViewImage();
        viewImage.setRemoteUri(selectedMedia.getFileId());
        viewImage.setCreateTime(selectedMedia.getCreateTime());
        ArrayList<ViewImage> organizationList = new ArrayList<>();
        organizationList.add(viewImage);
        Intent intent = ViewImages.createMediaIntent(getContext(), organizationList, 0, String.valueOf(selectedMedia.getId()), String.valueOf(selectedMedia.getMsgId()));
        ViewImages.setDeletedEnabled(intent, true);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", selectedMedia.getMsgType());
        intent.putExtra("identifier",1);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void handleResponse(Response response) {
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();

        switch (requestId) {
            // Hides the spinner. On code 1, a callback code above zero appends the medias when the
            // list is non-empty; otherwise the list replaces the adapter's data. A has-next-page
            // value of 1 then calls loadMoreComplete, while 0 or a missing value calls
            // loadMoreEnd.
            case 1025: {
                refreshLayout.setRefreshing(false);
                MediaPage data = (MediaPage) response.getData();
                if (data != null && data.getCode() == 1) {
                    MessageManager.CodeCallback callback = (MessageManager.CodeCallback) r.getData();
                    List<Media> list = data.getMedias();
                    if (callback.getCode() != null && callback.getCode() > 0) {
                        if (Utility.isCollectionNotEmpty((Collection) list)) {
                            adapter.addData(list);
                        }
                    } else {
                        adapter.setNewData(list);
                    }
                    nextPageSize = NullDefaults.integerOrZero(data.getCurrentPage());
                    moreCount = NullDefaults.integerOrZero(data.getHasNextPage());
                    if (moreCount > 0) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }
            break;
            // On code 1, sets the new file name on selectedMedia and redraws; either way shows a
            // toast, closes the dialog and clears the progress indicator. With no break, the
            // response then also reaches super.handleResponse.
            case 1117: {
                BaseResp2 baseResp = (BaseResp2)response.getData();
                if (baseResp != null && 1 == baseResp.getCode()) {
                    selectedMedia.setFileName(newTitle);
                    adapter.notifyDataSetChanged();
                    ToastUtil.showShort(getActivity(),R.string.text_update_success);
                }else {
                    ToastUtil.showShort(getActivity(),R.string.text_update_fail);
                }
                editDialog.dismiss();
                dismissLoading();
            }
            default:
                super.handleResponse(response);
        }
    }

    /**
     * The dialog, its field, the focus request and the keyboard shown after 100 ms are set up only
     * on the first call. Each call fills the field with the item's file name, or empty text when
     * there is none, and sets a new OK listener bound to this media.
     */
    private void showEditDialog(final Media media){
        if (editDialog == null) {
            editDialog = UIAction.createCustomDialog(((Context) getActivity()));
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.timeline_item_dialog,null);
            editText = (EditText) contentView.findViewById(R.id.edit_text);
            editText.requestFocus();
            editText.postDelayed(new Runnable() {
                public void run() {
                    UiUtils.showSoftInput(editText.getContext(), editText);
                }
            }, 100L);
            editDialog.setView(contentView);
        }
        String oldTitle = media.getFileName();
        if(!StringUtils.isEmpty(oldTitle)){
            editText.setText(oldTitle);
        } else {
            editText.setText("");
        }
        editDialog.setTitle(getString(R.string.edit_title));
        editDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),  null);
        // Stores the typed text in newTitle for the 1117 reply, then sends it with the media's
        // message id and id and the current user id.
        editDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress(R.string.submitting_data);
                newTitle = editText.getText().toString();
                MessageManager.getInstance(getAppContext()).sendRoleMessage(groupNumber,
                        media.getMsgId(),getCurrentUserId(),messageType, media.getId(), newTitle,1, createWeakResponseListener(), MessageManager.buildGroupUri(groupNumber));
            }
        });
        editDialog.show();
    }

    /**
     * Registers both child views for clicks. An empty file name shows the write_something text
     * instead.
     */
    @Override
    public void bindItem(final BaseRVHolderWrapper holder, final Media item) {
        TextView title = (TextView) holder.getView(R.id.title);
        holder.addOnClickListener(R.id.modify_title);
        String titleStr = item.getFileName();
        title.setText(titleStr);
        if (StringUtils.isEmpty(titleStr)){
            title.setText(getResources().getString(R.string.write_something));
        }
        String createTime = item.getCreateTime();
        // The time is cleared, then set only when the creation time is present and parses to a date.
        holder.setText(R.id.time, "");
        if (StringUtils.isNotEmpty(createTime)) {
            Date date = DateUtils.parseDate(getAppContext(), createTime);
            if (date != null) {
                holder.setText(R.id.time, DateUtils.formatTime(date.getTime()));
            }
        }
        ImageView imageView = (ImageView) holder.getView(R.id.image);
        // The image address is resolved from the item's file id.
        ImageLoaderUtils.displayWithoutDefault(imageView, ApiUrls.resolveFileUrl(item.getFileId()));
        holder.addOnClickListener(R.id.image);
    }

    /**
     * Layout for the whole fragment, used by the base class.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.timeline;
    }

    /**
     * Layout the base class inflates for each list item.
     */
    @Override
    protected int getItemLayoutId() {
        return R.layout.timeline_item;
    }
}
