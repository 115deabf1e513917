/*
 * Shows a confirmation page for the file id in the arguments: cached surface data for the current
 * user is shown first, then a fresh copy is requested, and the confirm button sends confirmSurface
 * for the same id. onCreate reads file_id and closes the page when it is empty, onViewCreated
 * looks up the views, and onActivityCreated fills them from the cache and starts the network
 * request. handleResponse binds the fresh surface on request id 10753; on 10754 it shows the
 * server message and closes the page only on success. onDestroyView deletes the file at localPath
 * when one is set.
 */
package cn.soldalix.architecture.scancode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequestSender;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.FileSurfaceResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;

/**
 * scan 到二维码之后 支持用户确认签到信息
 */
@FragmentName("ScanConfirmSignFragment")
public class ScanConfirmSignFragment extends BaseFragment2 implements View.OnClickListener {

    private ImageView iconView;
    private TextView nameView;
    private TextView tipView;
    private Button confirmButton;
    /**
     * Read from the file_id argument in onCreate and used for the cache key, the surface request
     * and the confirm request.
     */
    private String fileId;
    /**
     * When non-empty, names a file that onDestroyView deletes from disk.
     */
    private String localPath;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_confirm_sign, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response that arrives once the fragment is detached is dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10753:
                FileSurfaceResp surfaceResp = (FileSurfaceResp) response.getData();
                // On failure the server message is shown but the page stays open, so any cached
                // surface already bound stays visible.
                if (surfaceResp == null || surfaceResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                bindFileSurface(surfaceResp);
                break;
            case 10754:
                // The message is shown whether or not the confirm worked; the page closes only on
                // code 1, so after a failure the button can be pressed again.
                BaseResp2 data = (BaseResp2) response.getData();
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                if (data != null && data.getCode() == 1) {
                    finishSelf();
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
        String userId=getCurrentUserId();
        // The key combines user id and file id, so cached surface data is kept per user and per
        // file.
        String cacheKey=CategoryRequestSender.buildCacheKey(userId,fileId);
        FileSurfaceResp fileSurface= Utility.getContentFromCache(getActivity(),userId,cacheKey,FileSurfaceResp.class);
        // A cached success response is shown at once; the request below can overwrite it with the
        // server copy.
        if (fileSurface!=null&&fileSurface.getCode()==1) {
            bindFileSurface(fileSurface);
        }
        initHandler();
        CategoryRequestSender categoryRequestSender = new CategoryRequestSender(getActivity().getApplicationContext());
        // Fresh data is requested even after a cache hit, so the page ends up showing the server's
        // current surface.
        categoryRequestSender.requestSurface(fileId,userId,true,new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.confirm:
                // Sends confirmSurface for the same fileId; the button is shown only when the
                // surface data has button text.
                new CategoryRequestSender(getActivity().getApplicationContext())
                        .confirmSurface(fileId, new WeakRefResponseListener(this));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so this fragment must be created with
        // arguments that hold file_id.
        Bundle arg=getArguments();
        fileId=arg.getString("file_id");
        // A missing or empty file id closes the page at once.
        if(StringUtils.isEmpty(fileId)){
            finishSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // With no local path recorded there is nothing to delete.
        if (StringUtils.isEmpty(localPath)) {
            return;
        }

        File file = new File(localPath);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iconView=(ImageView) view.findViewById(R.id.icon);
        nameView=(TextView) view.findViewById(R.id.name);
        tipView=(TextView) view.findViewById(R.id.tip);
        confirmButton=(Button) view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
    }

    /**
     * Binding can run twice, first from the cache and then from the network, so each optional view
     * is set to shown or hidden every time instead of relying on its layout default.
     */
    private void bindFileSurface(FileSurfaceResp data) {
        FileSurfaceResp.Surface surface2 = data.getSurface();
        if (surface2==null) {
            return;
        }
        // The view fields are touched only while a view exists, because a response can arrive
        // after the view is destroyed.
        if (getView()==null) {
            return;
        }
        UIAction.setTitleText(this, StringUtils.valueOrEmpty(surface2.getTitle()));
        // Empty content hides the tip, and empty button text hides the confirm button.
        if (StringUtils.isEmpty(surface2.getContent())) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(StringUtils.valueOrEmpty(surface2.getContent()));
        }
        if (StringUtils.isEmpty(surface2.getButtonText())) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(StringUtils.valueOrEmpty(surface2.getButtonText()));
        }

        GroupRelationInfo info=surface2.getUserInfo();
        // Without user info the avatar and name keep what they showed before, for example the
        // values from the cached copy.
        if (info==null) {
            return;
        }

        ImageLoaderUtils.displayImage(iconView,info.getAvatar());
        nameView.setText(StringUtils.valueOrEmpty(info.getName()));
    }


}
