/*
 * Lists the users returned by listUserFaces2 in a two-column grid below a hint header, each cell
 * showing a name and whether a face is registered. Tapping a cell's capture area works only once
 * the agreement checkbox is ticked. If the SMS interval has expired, SmsConfirm must succeed
 * first. Then the camera permission is requested for the remembered item. onPermissionsGranted
 * opens the preview for an existing face or the capture screen otherwise, both with request code
 * 1, and an OK result clears and reloads the list.
 */
package cn.soldalix.architecture.brushface;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FaceDetectManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.FaceDetectResp;
import cn.soldalix.groups.logic.transport.data.FaceDetectResp.FaceDetectItem;
import cn.soldalix.groups.logic.transport.data.FaceDetectResp.FaceInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SmsConfirm;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.RecyclerViewFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 用户人脸列表
 */
@FragmentName("UserFacesListFragment")
public class UserFacesListFragment extends RecyclerViewFragment implements BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Built by createAdapter, which onViewCreated calls before the adapter is attached or the list
     * is loaded.
     */
    private SimpleAdapter<FaceDetectItem> adapter;

    // 人脸协议是否勾选
    private boolean agreementChecked;

    /**
     * The item whose capture area was tapped. It is kept here because the permission result
     * arrives later in onPermissionsGranted, and it is not cleared after use.
     */
    private FaceDetectItem selectedFace;
    private CheckBox agreementCheck;

    /**
     * Each cell registers capture_layout as a child click target, and onItemChildClick receives
     * those taps.
     */
    public void createAdapter() {
        adapter = new SimpleAdapter<FaceDetectItem>(R.layout.item_user_face_info, null) {

            @Override
            protected void convert(BaseRVHolderWrapper holder, FaceDetectItem item) {
                super.convert(holder, item);
                holder.addOnClickListener(R.id.capture_layout);
                // The school name is joined through text_join_string only when it is non-empty and
                // CommUtils.isTypeFour accepts the user type. For example, an item with a name and
                // an empty school name shows just the name, and an item with no name shows an
                // empty string.
                boolean haveSchoolName = StringUtils.isNotEmpty(item.schoolName);
                if (StringUtils.isNotEmpty(item.name)) {
                    holder.setText(R.id.user_name_text_view, haveSchoolName && CommUtils.isTypeFour(item.userType) ?
                            AppResources.formatString(R.string.text_join_string, item.name, item.schoolName) : item.name);
                } else {
                    holder.setText(R.id.user_name_text_view, "");
                }
                ImageView face = (ImageView) holder.getView(R.id.face_image_view);
                face.setImageDrawable(null);
                // Only the first face entry decides the icon. face_success shows when its face
                // string is non-empty; a null or empty list, or an empty face string, shows
                // face_add.
                List<FaceInfo> list = item.faces;
                if (list == null || list.isEmpty()) {
                    face.setImageResource(R.drawable.face_add);
                } else {
                    if (StringUtils.isNotEmpty(item.faces.get(0).face)) {
                        face.setImageResource(R.drawable.face_success);
                    } else {
                        face.setImageResource(R.drawable.face_add);
                    }
                }
            }
        };
    }

    public static void start(Context context) {
        Intent intent = createIntent(context, UserFacesListFragment.class);
        context.startActivity(intent);
    }

    private void loadFaceList() {
        showLoadingRes(R.string.loading_data, true);
        // initHandler runs before the request, as in the capture fragment. The reply is handled in
        // handleResponse under 15361.
        initHandler();
        FaceDetectManager detectManager = new FaceDetectManager(getAppContext());
        detectManager.listUserFaces2(new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 15361: {
                dismissLoading();
                FaceDetectResp resp = (FaceDetectResp) response.getData();
                // A null reply or a code other than 1 shows the response message and leaves the
                // current list as it is. A successful reply whose detects is null also keeps the
                // current data.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                List<FaceDetectItem> list = resp.detects;
                if (list != null) {
                    adapter.setNewData(list);
                }
            }
            break;
            // Replies with other request ids are passed to the base class.
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 申请权限,重新录入人脸
     */
    private void requestCameraForItem(int layoutPos) {
        // layoutPos is used directly as an index into adapter.getData(), so it must be a data
        // index, not a position that counts the header.
        selectedFace = adapter.getData().get(layoutPos);
        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.setFinishOnCancel(false);
        permissionManager.requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
    }

    private void confirmThenCapture(final int layoutPos) {
        // When UserPreferences reports that the SMS interval has expired for the current user,
        // SmsConfirm must succeed before the camera is requested; otherwise the request happens at
        // once.
        boolean expired = UserPreferences.isSmsIntervalExpired(getCurrentUserId());
        if (expired) {
            Intent i = new Intent(getActivity(), SmsConfirm.class);
            startActivityWithCallback(i, 0xE001, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // -1 is Activity.RESULT_OK, so a cancelled SmsConfirm does nothing. A "text"
                    // extra of false closes this whole screen, and true goes on to the permission
                    // request for the same position.
                    if (resultCode != -1) return;

                    if (requestCode == 0xE001) {
                        boolean success = data.getBooleanExtra("text", false);
                        if (!success) {
                            finishSelf();
                        } else {
                            requestCameraForItem(layoutPos);
                        }
                    }
                }
            });
        } else {
            requestCameraForItem(layoutPos);
        }

    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Does nothing unless an item was selected and has a userId. With an existing face it
        // opens the preview (which allows recapture); with no registered face it goes straight to capture.
        if (Manifest.permission.CAMERA.equals(perms.get(0))) {
            if (selectedFace != null) {
                Long id = selectedFace.userId;
                if (id != null) {
                    String userId = String.valueOf(id);
                    List<FaceInfo> list = selectedFace.faces;
                    if (list != null && !list.isEmpty()) {
                        FaceInfo child = selectedFace.faces.get(0);
                        if (StringUtils.isNotEmpty(child.face)) {
                            // Both destinations use request code 1, so onActivityResult treats a
                            // finished preview and a finished capture the same way.
                            UserFacePreviewFragment.start(this, userId, child.face, 1);
                        } else {
                            DetectFaceCameraPreviewFragment.start(this, userId, 1);
                        }
                    } else {
                        DetectFaceCameraPreviewFragment.start(this, userId, 1);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1: {
                // Clearing before reloading removes the old face states while the new list is
                // loading.
                adapter.setNewData(null);
                loadFaceList();
            }
            break;
        }
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int layoutPos) {
        // agreementChecked follows the checkbox through the listener set in onViewCreated. Until
        // it is ticked, every tap only shows a toast.
        if (!agreementChecked) {
            showToastText(R.string.face_agreement_toast);
            return;
        }
        confirmThenCapture(layoutPos);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.settings_act_face_register);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        createAdapter();
        final int margin = getResources().getDimensionPixelSize(R.dimen.chat_bubble_left_margin_left);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // position 0 is the header
                if (pos == 0) {
                    return;
                }
                // Each item after the header gets a left and top margin, and even positions also
                // get a right margin. For example, position 1 gets left and top, and position 2
                // gets left, top and right.
                outRect.left = margin;
                outRect.top = margin;
                if (pos % 2 == 0) {
                    outRect.right = margin;
                }
            }
        });

        recyclerView.setLayoutManager(manager);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The header reuses a preference row with its arrow hidden and its value text centered to
        // show the update hint.
        View hv = inflater.inflate(R.layout.pref_item_a, recyclerView, false);
        hv.findViewById(R.id.arrow).setVisibility(View.GONE);
        TextView tv = (TextView) hv.findViewById(R.id.value);
        tv.setGravity(Gravity.CENTER);
        UIAction.setBackgroundResourceKeepPadding(hv, R.drawable.bg_content);
        tv.setText(R.string.update_header_hint);
        adapter.addHeaderView(hv);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
        loadFaceList();
        agreementCheck = (CheckBox) view.findViewById(R.id.check);
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreementChecked = isChecked;
            }
        });

        TextView text = (TextView) view.findViewById(R.id.key);
        // LinkMovementMethod is needed for the ClickableSpans below to receive taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        String content = getString(R.string.face_agreement_fmt);
        SpannableString spannableText = new SpannableString(content);
        text.setVisibility(View.VISIBLE);
        ClickableSpan spanFaceAgreement = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                startActivity(ViewWebPage.createIntent(getActivity(), getString(R.string.face_agreement), "https://h5.service.example/#/userInfo/faceAgreement"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.link_text));
                ds.setUnderlineText(false);
            }
        };
        // Offsets 4 to 14 and 16 to 21 index into the text of face_agreement_fmt, so they must be
        // changed whenever that string changes. The first span opens the face agreement page, and
        // the second opens the privacy policy from ApiUrls; both are drawn in link_text without an
        // underline.
        spannableText.setSpan(spanFaceAgreement, 4, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan privacy = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                startActivity(ViewWebPage.createIntent(getActivity(), getString(R.string.user_agreenment_or_privacy_policy), ApiUrls.getPrivacyUrl()));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.link_text));
                ds.setUnderlineText(false);
            }
        };
        spannableText.setSpan(privacy, 16, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spannableText);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.user_face_list;
    }

}
