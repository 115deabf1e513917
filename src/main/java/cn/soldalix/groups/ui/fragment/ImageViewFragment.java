/*
 * Shows an electronic signature image. createIntent stores a subtitle and a sign id, and onCreate
 * reads them back from the arguments. onViewCreated binds the title and the ImageView.
 * onActivityCreated asks MessageManager for the sign's file. handleResponse turns the file id in
 * the reply into a URL for ImageLoader. onViewCreated runs before onActivityCreated in the
 * fragment lifecycle, so imageView is bound before the request is sent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.SignDataResp;
import cn.soldalix.groups.logic.transport.data.SignResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("ImageViewFragment")
public class ImageViewFragment extends BaseFragment {
    private ImageView imageView;
    private String subTitle;
    private String signId;

    /**
     * The keys "sub_title" and "sign_id" must match the ones onCreate reads from the arguments.
     */
    public static Intent createIntent(Context context,String subTitle,String signId) {
        Intent intent = BaseFragment.createIntent(context, ImageViewFragment.class);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("sign_id", signId);
        return intent;
    }

    private void loadImage(String fileId) {
        // A sign with no file id leaves the view blank without a message; the caller has already
        // dismissed the loading indicator.
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        String url = ApiUrls.resolveFileUrl(fileId);
        ImageLoader.loadPickerImage(getContext(), imageView, url);
    }
    @Override
    protected void handleResponse(Response response) {
        // Only replies with request id 1111 are handled here; every other id goes to BaseFragment.
        if (1111 == response.getRequestInfo().getRequestId()) {
            dismissLoading();
            SignDataResp resp = (SignDataResp) response.getData();
            // A missing body or any code other than 1 shows the response message and leaves the
            // image empty.
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            if (1 == resp.getCode()) {
                SignResp s = resp.getSign();
                if (s != null) {
                    loadImage(s.getSignFileId());
                }
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The progress indicator stays up until handleResponse dismisses it for request 1111; the
        // fragment itself is passed as the listener.
        showProgress(R.string.loading_data);
        MessageManager.getInstance(getAppContext()).requestSignFile(signId, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            subTitle = args.getString("sub_title");
            signId = args.getString("sign_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.electronic_signature);
        imageView = (ImageView) view.findViewById(R.id.imageView);

        // An empty subtitle leaves the title bar's subtitle untouched.
        if (TextUtils.isEmpty(subTitle)) {
            return;
        }
        setSubTitle(subTitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.school_notice_image_view;
    }
}
