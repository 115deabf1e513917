/*
 * Shows a QR code image with a caption and shares it, in one of two modes chosen by an argument: a
 * person's QR code passed in the arguments, or a group's QR code read from a content provider by
 * group number. onCreate reads the arguments, onViewCreated builds the title bar and the two
 * rounded backgrounds, and onActivityCreated picks the QR source, fills the caption and image and,
 * when a share type is given, asks the server for a share code. handleResponse stores that code,
 * and the share button builds share parameters from it or from the QR URL and hands them to
 * ShareLoginHelper. In group mode the share button relies on localGroup, which onActivityCreated
 * sets.
 */
package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ShareLoginHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.DrawableBuilder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("QRCodeDetailFragment")
public class QrCodeDetailFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iconView;
    private TextView schoolNameView;
    private TextView nameNumView;

    /**
     * Group number from the arguments; used for both provider lookups, the caption, the share-code
     * request and the group registration link.
     */
    private String groupNumber;
    /**
     * Share text for group mode, set only when the second lookup in onActivityCreated finds an
     * item; otherwise it stays null and is shared as empty text.
     */
    private String shareTitle;
    /**
     * Group row found in onActivityCreated; in group mode the share button reads its QR code and
     * logo from it.
     */
    private ContentQueries.GroupInfo2 localGroup;
    /**
     * Provider URI for the group lookup; when the arguments carry none, onActivityCreated falls
     * back to ContentUris2.GroupUris.uri.
     */
    private Uri contentUri;

    private boolean fromPersonInfo;//是否从个人信息进入
    private String extraQrCode;//二维码URL
    private String extraPersonName;//名字
    private String shareType;//分享类型

    protected ShareLoginHelper shareHelper;
    /**
     * Action text of the first message in the share-code reply; while it is empty and a share type
     * is set, the share button only shows a loading toast.
     */
    private String shareCode;

    @Override
    protected int getRootLayoutId() {
        return R.layout.qr_code_detail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        contentUri = args.getParcelable("content_uri");
        fromPersonInfo = getArguments().getBoolean("enter_qrcode_detial_from_person_info", false);
        extraQrCode = getArguments().getString("extra_qrcode");
        extraPersonName = getArguments().getString("extra_person_name");
        args.getString("messaeg_from_user_id");
        shareType = getArguments().getString("share_type");
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        UIAction.setTitleLeftImageBtn(contentView, R.drawable.ic_back, this);
        UIAction.setTitleRightTextBtn(contentView, R.string.share, this);
        UIAction.setTitle(this, R.string.q_code_title);
        iconView = (ImageView) contentView.findViewById(R.id.icon);
        schoolNameView = (TextView) contentView.findViewById(R.id.school_name);// 学校名
        nameNumView = (TextView) contentView.findViewById(R.id.name_num);

        // Both containers get a gradient drawable with the same corner radius resource: the outer
        // one in the QR background colour, the inner QR box in white.
        DrawableBuilder.ShapeBuilder builder = DrawableBuilder.newBuilder();
        builder.attachTo(contentView.findViewById(R.id.container));
        builder.useGradientDrawable();
        builder.setColor2(R.color.qr_code_bg);
        builder.setCornerRadius2(R.dimen.chat_bubble_left_margin_left);
        builder.apply();
        builder = DrawableBuilder.newBuilder();
        builder.attachTo(contentView.findViewById(R.id.qr_code_container));
        builder.useGradientDrawable();
        builder.setColor2(R.color.white);
        builder.setCornerRadius2(R.dimen.chat_bubble_left_margin_left);
        builder.apply();

        // In person mode the name label shows a scan hint instead of its layout text.
        if (fromPersonInfo) {
            ((TextView) contentView.findViewById(R.id.name)).setText(R.string.scan_to_hint);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String url;
        String name;
        // Person mode takes the URL and caption straight from the arguments and skips all provider
        // lookups.
        if (fromPersonInfo) {
            url = extraQrCode;
            name = extraPersonName;
        } else {
            if (contentUri == null) {
                contentUri = ContentUris2.GroupUris.uri;
            }
            // 设置二维码
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), contentUri,
                    groupNumber, getCurrentUserId());
            // Without a matching group there is nothing to show, so the page closes itself and
            // neither the image nor the share-code request follows.
            if (group == null) {
                finishSelf();
                return;
            }
            localGroup = group;
            url = group.getQCode();
            // A second lookup by the same number supplies the text for schoolNameView and the
            // first value of the share title format, followed by the group name and the current
            // user's name.
            ContentQueries.GroupInfo2 school = Utility.findContentItem(getActivity(), getCurrentUserId(), groupNumber);
            if (school != null) {
                schoolNameView.setText(school.getName());
                shareTitle = getString(R.string.share_title_fmt
                        , school.getName(), localGroup.getName(), UserInfo.getInstance().getName());
            }
            // Caption formatted from the group name and its number.
            name = getString(R.string.qr_code_group_fmt, localGroup.getName(), groupNumber);
        }
        nameNumView.setText(StringUtils.nullToEmpty(name));

        String logoUrl = null;
        // An empty QR URL leaves logoUrl null instead of resolving an empty path.
        if (!StringUtils.isEmpty(url)) {
            logoUrl = ApiUrls.resolveFileUrl(url);
        }
        ImageLoaderUtils.displayWithoutDefault(iconView, logoUrl);

        // 获取分享二维码内容
        if (StringUtils.isNotEmpty(shareType)) {
            // The share code is requested only when a share type was passed; the group number and
            // type go in a Message wrapped in a MessageListResp, and handleResponse treats request
            // id 1066 as the reply.
            initHandler();
            Message messageData = new Message();
            messageData.setGroupId(groupNumber);
            messageData.setType(shareType);
            MessageListResp params = new MessageListResp();
            params.setMessage(messageData);
            MessageManager.getInstance(getAppContext()).getShareUrl(params, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1066) {
            super.handleResponse(response);
            return;
        }
        MessageListResp data = (MessageListResp) response.getData();
        // Only code 1 counts as success; a failed reply or an empty message list leaves shareCode
        // unchanged, so if no code arrived yet, sharing still stops at the loading toast.
        if (data == null || data.getCode() != 1) {
            return;
        }
        List<Message> messages = data.getMessages();
        if (Utility.isCollectionNotEmpty(messages)) {
            shareCode = messages.get(0).getAction();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            String url;
            // The QR URL comes from the arguments in person mode and from the group row in group
            // mode.
            if (fromPersonInfo) {
                url = extraQrCode;
            } else {
                url = localGroup.getQCode();
            }
            String imgUrl = null;
            // With a share type, the shared link is the business server base joined directly to
            // shareCode, e.g. base B and code C give BC. Without a share type, the resolved QR URL
            // is used, or an API URL built from an empty path when there is no QR URL.
            if (StringUtils.isNotEmpty(shareType)) {
                if (StringUtils.isEmpty(shareCode)) {
                    showToastText(R.string.loading_data);
                    return;
                } else {
                    UserInfo userInfo = UserInfo.getInstance();
                    imgUrl = userInfo.getBusinessServerUriBase() + shareCode;
                }
            } else {
                if (!StringUtils.isEmpty(url)) {
                    imgUrl = ApiUrls.resolveFileUrl(url);
                } else {
                    imgUrl = ApiUrls.buildApiUrl("");
                }
            }

            // Person mode shares the person's name as the title with a scan-to-evaluate text;
            // group mode shares an invite title with shareTitle as the text.
            shareQrCode(fromPersonInfo ? StringUtils.nullToEmpty(extraPersonName) : getString(R.string.invite_join_group),
                    fromPersonInfo ? getString(R.string.scan_to_evaluate) : StringUtils.nullToEmpty(shareTitle), imgUrl, url);
        }
    }

    /**
     * 分享
     *
     * @param title 标题
     * @param content 内容
     * @param shareUrl 图片Url
     * @param imgPath 图片的路径
     */
    private void shareQrCode(String title, String content, String shareUrl, String imgPath) {
        ShareLoginHelper.ShareParams params = new ShareLoginHelper.ShareParams();
        // An empty title or text is left unset on the params.
        if (!StringUtils.isEmpty(title)) {
            params.setTitle(title);
        }
        if (!StringUtils.isEmpty(content)) {
            params.setText(content);
        }
        // Link, title link and images are set only when a link exists. In group mode without a
        // share type, the link is replaced by a registration page URL whose groupId parameter is
        // groupNumber, e.g. number 123 gives groupId=123.
        if (!StringUtils.isEmpty(shareUrl)) {
            shareUrl = !fromPersonInfo && StringUtils.isEmpty(shareType) ?
                    String.format("http://h5.example/#/register?groupId=%s", groupNumber) : shareUrl;
            params.setUrl(shareUrl);
            if (fromPersonInfo) {
                params.setTitleUrl(ApiUrls.resolveFileUrl(imgPath));
            }
            // The image path is the resolved QR URL for a person and the resolved group logo for a
            // group, while the image URL is the unresolved QR URL.
            params.setImagePath(fromPersonInfo ? ApiUrls.resolveFileUrl(imgPath) : ApiUrls.resolveFileUrl(localGroup.getLogo()));
            params.setImageUrl(imgPath);
        }

        getShareHelper().share(getActivity(), params, null);
    }

    /**
     * Created with the current activity on the first share and reused afterwards.
     */
    private ShareLoginHelper getShareHelper() {

        if (shareHelper == null) {
            shareHelper = new ShareLoginHelper(getActivity());
        }
        return shareHelper;
    }
}
