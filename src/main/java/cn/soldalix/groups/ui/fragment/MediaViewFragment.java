/*
 * Shows a message's images in a full-screen pager, adding a time label, a delete button and a menu
 * to save or share the current image. onViewCreated wires the views first. onActivityCreated then
 * reads the message, group, type and mode from the arguments, and in mode 0 loads that message's
 * photo rows into mMediaList. The current pager index picks an entry from both this list and the
 * inherited images list, so the two must stay in the same order. A confirmed delete marks the
 * current Media and hands the whole list to MessageManager. The reply removes the image from both
 * lists and closes the screen once none remain.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ShareLoginHelper;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;

import java.util.ArrayList;
import java.util.Date;

@FragmentName("ViewImagesWithDeleteFragment")
public class MediaViewFragment extends ViewImagesFragment {
    /**
     * Application context, set in onActivityCreated; used for date formatting and by
     * MessageManager.
     */
    protected Context mContext;
    /**
     * Filled only in mode 0, ordered by aId ascending; it must line up index for index with the
     * inherited images list.
     */
    private ArrayList<Media> mMediaList;

    private String mGroupNumber;
    private String mMsgId;
    private String mMessageType;

    /**
     * From the "identifier" argument. Mode 0 loads media rows and allows deletion. Mode 1 shows
     * the time reformatted from the display date. Any non-zero mode hides the delete button.
     */
    private int mMode = -1;
    private Button mDeleteButton;
    private TextView mTimeView;

    private MgAlertDialog mDialog;
    /**
     * Built from the group number only when still unset, so a value from an earlier
     * onActivityCreated call is kept.
     */
    private Uri mUri;
    private ImageButton mMoreButton;

    private PopupWindow mPopupWindow;
    private ShareLoginHelper mShareManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getAppContext();
        Bundle bundle = getArguments();
        // Without arguments nothing is loaded and the time label stays empty.
        if (bundle != null) {
            String mediaId = bundle.getString("mediaId");
            mMsgId = bundle.getString("msg_id");
            mGroupNumber = bundle.getString("group_number");
            mMessageType = bundle.getString("message_type");
            mMode = bundle.getInt("identifier", -1);
            if (mUri == null) {
                mUri = MessageManager.buildGroupUri(mGroupNumber);
            }
            loadMediaList();
            updateTimeText();
        }
        setTitleBarVisible(true);
        // Clears full-screen flags on the window so the title bar set visible just above is not
        // hidden.
        UiUtils.clearFullScreen(getActivity().getWindow());
    }

    private void loadMediaList() {
        if (mMode == 0) {
            Cursor cursor = null;
            MediaQueryResult result;
            try {
                ContentResolver cr = getActivity().getContentResolver();
                // Selects this message's photo rows for the current user, ordered by aId; the
                // projection order fixes the column indices that readMediaCursor reads.
                cursor = cr.query(ContentUris2.MediaTable.CONTENT_URI, ATTACHMENT_PROJECTION2,
                        "msgId=? AND type=? AND userId=?",
                        new String[]{mMsgId, "photo", getCurrentUserId()}, "aId ASC");
                result = readMediaCursor(cursor);
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                ContentQueries.closeCursor(cursor);
            }

            // A null result means no matching rows, so the list keeps its earlier value, which is
            // null on first load.
            if (result != null) {
                mMediaList = result.getMedias();
            }
        } else {
            mDeleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        updateTimeText();
    }

    private void updateTimeText() {
        // Reads the time of the image at the pager's current index. Mode 0 shows it as stored;
        // mode 1 parses it as a display date and formats it again; other modes leave the label
        // unchanged.
        if (images != null) {
            ViewImage m = images.get(viewPager.getCurrentItem());
            String time = m.getCreateTime();
            if (mMode == 0) {
                mTimeView.setText(time);
            } else if (1 == mMode) {
                mTimeView.setText(DateUtils.formatDisplayDate(DateUtils.parseDisplayDate(mContext, time)));
            }
        }
    }

    /**
     * Left empty so the inherited page indicator is not updated; the time label is refreshed from
     * onPageSelected instead.
     */
    @Override
    public void updatePageIndicator(int pos) {

    }

    @Override
    public boolean shouldSkipNotchPadding() {
        return true;
    }

    private void showDeleteConfirm() {
        // The dialog object is created once, but its title, message and buttons are set again each
        // time it is shown.
        if (mDialog == null) {
            mDialog = new MgAlertDialog(getActivity());
        }
        mDialog.setTitle(R.string.warn_hint);
        mDialog.setMessageResId(R.string.confirm_delete);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only mode 0 deletes. An empty or missing list returns without marking anything.
                // Otherwise the current item gets status "d" and the whole list, including that
                // mark, goes to deleteMedias, whose reply comes back through handleResponse.
                if (mMode == 0) {
                    if (mMediaList == null || mMediaList.isEmpty()) {
                        return;
                    }
                    Media m = mMediaList.get(viewPager.getCurrentItem());
                    m.setStatus("d");

                    showLoadingRes(R.string.submitting_data, false);
                    MessageManager.getInstance(mContext).deleteMedias(mGroupNumber, mMsgId, getCurrentUserId(), mMessageType, mMediaList,
                            deleteCurrentImage(), new WeakRefResponseListener(MediaViewFragment.this), mUri);
                } else if (1 == mMode) {
                }
            }
        });
        mDialog.show();
    }

    /**
     * Qualified with the Attachment table; the trailing numbers are the cursor indices that
     * readMediaCursor reads each column at.
     */
    protected final static String[] ATTACHMENT_PROJECTION2 = {
            "Attachment.aId", //0
            "Attachment.msgId", //1
            "Attachment.status", //2
            "Attachment.rUri", //3
            "Attachment.type", //4
            "Attachment.cTime" //5
    };

    /**
     * Returns null for a null or empty cursor; otherwise one Media per row in cursor order. cTime
     * must be a numeric string of epoch milliseconds, because Long.parseLong throws on anything
     * else; a null cTime leaves the create time unset. position ends at the row count minus one,
     * so 3 rows give 2.
     */
    private MediaQueryResult readMediaCursor(Cursor cursor) {
        MediaQueryResult result = null;
        if (cursor != null && cursor.getCount() > 0) {
            result = new MediaQueryResult();
            ArrayList<Media> medias = new ArrayList<Media>();
            int position = -1;
            while (cursor.moveToNext()) {
                position++;
                long aId = cursor.getLong(0);
                long msgId = cursor.getLong(1);
                String status = cursor.getString(2);
                String remoteUri = cursor.getString(3);
                String type = cursor.getString(4);
                String createTime = cursor.getString(5);

                Media media = new Media();
                media.setId(aId);
                media.setMsgId(msgId);
                media.setStatus(status);
                media.setFileId(remoteUri);
                media.setType(type);
                if (createTime != null) {
                    media.setCreateTime(DateUtils.formatDateTime(mContext, new Date(Long.parseLong(createTime))));
                }
                medias.add(media);
            }
            result.setMedias(medias);
            result.setPosition(position);
        }
        return result;
    }

    /**
     * Holder for the rows read by readMediaCursor; only the media list is read back.
     */
    private static class MediaQueryResult {
        private ArrayList<Media> medias;

        public void setPosition(int position) {
            // The position is not kept.
        }

        public ArrayList<Media> getMedias() {
            return medias;
        }

        public void setMedias(ArrayList<Media> medias) {
            this.medias = medias;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; the cases below add this screen's buttons
        // and menu items.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.delete:
                showDeleteConfirm();
                break;
            case R.id.title_right_img_btn:
                showMorePopup(v);
                break;
            case R.id.save_picture:
                saveCurrentImage();
                // The popup is closed after saving, because the menu items live inside it.
                mPopupWindow.dismiss();
                break;
            case R.id.share_picture:
                if (mShareManager == null) {
                    mShareManager = new ShareLoginHelper(getActivity());
                }
                // A null image returns before the popup is dismissed. Otherwise its remote URI is
                // resolved to a full URL and shared with no callback.
                ViewImage m = images.get(viewPager.getCurrentItem());
                if (m == null) return;
                String shareUrl = ApiUrls.resolveFileUrl(m.getRemoteUri());
                ShareLoginHelper.ShareParams params = new ShareLoginHelper.ShareParams();
                params.setImageUrl(shareUrl);
                mShareManager.share(getActivity(), params, null);
                mPopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies arriving after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Delete reply: the list entry is removed at the current index before
            // removeCurrentImage runs, so both lists drop the same position. With no images left
            // the screen finishes.
            case 1027:
                if (mMediaList != null) {
                    mMediaList.remove(viewPager.getCurrentItem());
                }
                removeCurrentImage();
                if (images == null || images.isEmpty()) {
                    finishSelf();
                }
                dismissLoading();
                break;
            // Same removal for this reply, but the screen finishes with an empty result intent
            // instead.
            case 1118:
                removeCurrentImage();
                if (images == null || images.isEmpty()) {
                    finishWithResult(new Intent());
                }
                dismissLoading();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    private int deleteCurrentImage() {
        // Always returns 1, the value passed to deleteMedias.
        return 1;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_images_with_delete, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Wired for every mode here; loadMediaList hides it again for any non-zero mode.
        mDeleteButton = (Button) view.findViewById(R.id.delete);
        mDeleteButton.setOnClickListener(this);

        mTimeView = (TextView) view.findViewById(R.id.time);
        UIAction.setTitleText(this, R.string.smart_album);
        UIAction.hideRightTitleButton(view);
        // The returned button is kept as the anchor that the more-menu popup drops down from.
        mMoreButton = UIAction.setRightTitleImageButton(view, R.drawable.ic_gallery_more, this);
    }

    private void showMorePopup(View v) {
        // The popup is inflated once and reused; its two items route back to onClick. A second tap
        // while it is showing does nothing.
        if (mPopupWindow == null)
        {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_gallery,null,false);
            mPopupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            View savePicture = popupView.findViewById(R.id.save_picture);
            savePicture.setOnClickListener(this);
            View sharePicture = popupView.findViewById(R.id.share_picture);
            sharePicture.setOnClickListener(this);
            mPopupWindow.setFocusable(true);
        }
        if (mPopupWindow.isShowing()) {
            return;
        }
        mPopupWindow.showAsDropDown(mMoreButton);
    }
}
