/*
 * Previews a message before it is sent, using one of two layouts picked by msgType: "1" inflates a
 * ViewPager with one page per media item, and "2" inflates a single text template styled from
 * ActivityInfo JSON. The message arrives as JSON in the "json_string" argument; the fragment
 * closes itself when that is missing, or when a type-"2" message has no parseable JSON. Pressing
 * OK sends at once when there is no media or the media are already uploaded; otherwise it uploads
 * through MediaUploader and sends from onAllUploaded. A reply with request id 1026 closes the
 * screen with a result. The orientation button switches the shown layout between aspect 0.5625
 * (9:16) and about 1.7778 (16:9).
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.VScreenPicTextMessageTemplateLayout;
import cn.soldalix.groups.ui.view.VScreenTextMessageTemplateLayout;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.FixedAspectRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息预览的界面。图文消息和通知
 */
@FragmentName("VScreenMessagePreviewFragment")
public class VScreenMessagePreviewFragment extends BaseFragment implements View.OnClickListener, MediaUploader.UploadCallback {

    /**
     * Parsed in onCreate; if it stays null, onActivityCreated finishes the fragment.
     */
    private Message message;

    /**
     * Set only when an upload starts, and released in onDestroyView.
     */
    private MediaUploader uploader;

    /**
     * Only one of the two stubs is inflated, chosen by the message type.
     */
    private ViewStub textStub;
    private ViewStub picTextStub;

    /**
     * Becomes true once all media are uploaded, so a later OK press sends without uploading again.
     */
    private boolean sent;

    /**
     * Non-null only for a text message. Later code checks it first, then pagerAdapter, to decide
     * which layout gets aspect changes.
     */
    private FixedAspectRelativeLayout textLayout;

    private ViewPager viewPager;

    private MediaPagerAdapter pagerAdapter;

    private ImageView orientationButton;

    /**
     * Toggle state used only in dual-panel mode; it starts true and flips on each button press
     * there.
     */
    private boolean landscape = true;

    /**
     * The pages are views already built in onActivityCreated, one per media item. This adapter
     * only attaches them, applies the current aspect and loads their images.
     */
    private class MediaPagerAdapter extends PagerAdapter {
        public MediaPagerAdapter(ArrayList<View> views) {
            // The options are built once per adapter: images are cached in memory, decoded as
            // RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), and show a transparent
            // placeholder while loading.
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
            builder.cacheInMemory(true);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.showImageOnLoading(R.drawable.transparent);
            imageOptions = builder.build();
            this.views = views;
        }

        private ArrayList<View> views;

        private final com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

        /**
         * Given to each page when it is instantiated; 0.5625 is 9/16.
         */
        private float aspect = 0.5625f;

        /**
         * Affects only pages instantiated after the call, which is why callers follow it with
         * notifyDataSetChanged.
         */
        public void setAspect(float aspect) {
            this.aspect = aspect;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = ((View) object);
            container.removeView(view);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            ImageLoaderUtils.cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // A page may still be attached, so it is added only when it has no parent; adding a
            // view that already has a parent throws IllegalStateException.
            if (view.getParent() == null) { // 未添加到父容器
                container.addView(view);
            }
            FixedAspectRelativeLayout templateLayout = (VScreenPicTextMessageTemplateLayout) view.findViewById(R.id.template_layout);
            // The local 'aspect' below hides the field, so the field's value is saved first in
            // newAspect. The layout is updated only when its aspect differs.
            float newAspect = aspect;
            float aspect = templateLayout.getAspect();
            if (aspect != newAspect) {
                templateLayout.setAspect(newAspect);
            }
            // The Media was set as the tag in onActivityCreated; its file id is loaded again each
            // time the page is instantiated.
            Media m = (Media) view.getTag(R.id.tag_obj);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            ImageLoaderUtils.displayWithOptions(imageView, m.getFileId(), imageOptions);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged,
         * and that is how a new aspect reaches pages already on screen.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }


    @Override
    protected int getRootLayoutId() {
        return R.layout.vscreen_message_preview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 'btn' is reused for all three buttons; its last value, the orientation button, is cast
        // below.
        View btn = view.findViewById(R.id.back);
        btn.setOnClickListener(this);
        btn = view.findViewById(R.id.ok);
        btn.setOnClickListener(this);

        btn = view.findViewById(R.id.change_orientation);
        btn.setOnClickListener(this);

        textStub = (ViewStub) view.findViewById(R.id.text_stub);

        picTextStub = (ViewStub) view.findViewById(R.id.pic_text_stub);

        orientationButton = (ImageView) btn;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed before any views exist; a missing or empty "json_string" leaves message null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String messageString = arguments.getString("json_string");
            if (!StringUtils.isEmpty(messageString)) {
                message = Message.fromJson(messageString);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no message there is nothing to preview.
        if (message == null) {
            finishSelf();
            return;
        }
        // Outside dual-panel mode the preview fills the screen in landscape.
        if (!isInDualPanel()) {
            UIAction.setLandscapeOrientation(getActivity());
            UiUtils.setFullScreen(getActivity().getWindow());
        }
        String messageType = message.getMsgType();
        if ("1".equals(messageType)) {
            View root = picTextStub.inflate();
            if (root == null) {
                return;
            }
            viewPager = (ViewPager) root.findViewById(R.id.view_pager);
            ArrayList<View> views = new ArrayList<View>();
            List<Media> medias = message.getMedias();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view;
            FixedAspectRelativeLayout templateLayout;
            TextView imageDesc;
            // Each media item gets its own page, and every page uses the same message content as
            // its caption. Each template checks both width and height, not exactly, at aspect
            // 0.5625.
            for (Media m : medias) {
                view = inflater.inflate(R.layout.vscreen_pic_text_message_item, viewPager, false);
                view.setTag(R.id.tag_obj, m);
                templateLayout=(VScreenPicTextMessageTemplateLayout) view.findViewById(R.id.template_layout);
                templateLayout.setCheckBothWidthAndHeight(true);
                templateLayout.setCheckExactly(false);
                templateLayout.setAspect(0.5625f);
                imageDesc = (TextView) view.findViewById(R.id.image_desc);
                imageDesc.setText(StringUtils.emptyIfNull(message.getContent()));
                views.add(view);
            }
            pagerAdapter = new MediaPagerAdapter(views);
            viewPager.setAdapter(pagerAdapter);
        } else if ("2".equals(messageType)) {
            View root = textStub.inflate();
            if (root == null) {
                return;
            }
            VScreenTextMessageTemplateLayout templateLayout = (VScreenTextMessageTemplateLayout) root.findViewById(R.id.template_layout);
            textLayout = templateLayout;
            textLayout.setAspect(0.5625f);

            // Stays null when the message has no JSON or parsing fails; both cases close the
            // screen below.
            ActivityInfo info = null;
            String json = message.getMsgJson();
            if (!StringUtils.isEmpty(json)) {
                info = ActivityInfo.parse(json);
            }
            if (info == null) {
                finishSelf();
                return;
            }
            ImageView backgroundImageView = (ImageView) root.findViewById(R.id.background);
            TextView textView = (TextView) root.findViewById(R.id.text);
            String backGroundImage = info.getBackgroundImage();
            String backGroundColor = info.getBackgroundColor();
            String textColor = info.getTextColor();
            String textSizeStr = info.getTextSize();
            Integer align = info.getAlign();

            // A background image takes priority over a colour. The colour stays transparent when
            // it is missing or when Color.parseColor rejects it.
            if (!StringUtils.isEmpty(backGroundImage)) { // 显示背景图片
                ImageLoaderUtils.displayWithOptions(backgroundImageView,
                        ApiUrls.resolveFileUrl(backGroundImage),
                        ImageLoaderUtils.DEFAULT_OPTIONS);
            } else { // 显示背景颜色
                int bg = Color.TRANSPARENT;
                if (!StringUtils.isEmpty(backGroundColor)) {
                    try {
                        bg = Color.parseColor(backGroundColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                backgroundImageView.setBackgroundColor(bg);
            }
            // Text colour defaults to white and uses the same parse fallback.
            int textColorInt = Color.WHITE;
            if (!StringUtils.isEmpty(textColor)) {
                try {
                    textColorInt = Color.parseColor(textColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            textView.setText(StringUtils.emptyIfNull(message.getContent()));
            textView.setTextColor(textColorInt);
            // A missing alignment counts as 0 before it is turned into a gravity.
            if (align == null) {
                align = 0;
            }
            textView.setGravity(UIAction.toGravity(align));
            // falls back to 26 when the size is missing or invalid
            int textSize = 26;
            // The template gets the parsed size. If the size is missing, or parsing throws (for
            // example on "12px"), the assignment never happens, so textSize stays 26 and the
            // template gets 26.
            if (!StringUtils.isEmpty(textSizeStr)) {
                try {
                    textSize = Integer.parseInt(textSizeStr);
                    templateLayout.setTextSize(textSize);
                } catch (Exception e) {
                    templateLayout.setTextSize(26);
                }
            } else {
                templateLayout.setTextSize(26);
            }
            //修改和平台对应的字体大小缩放
            int standardW = 1920;
            // The size is scaled against a standard width of 1920 and written back into the
            // message's JSON, so the sent message carries the scaled size instead of the original.
            int sizeNew = VScreenTextMessageTemplateLayout.scaleTextSize(textSize, standardW);
            info.setTextSize(String.valueOf(sizeNew));
            message.setMsgJson(info.toJson());
        }

        // Runs after either branch but affects only the text layout; pager pages get these
        // settings one by one as they are built.
        if (textLayout != null) {
            textLayout.setCheckBothWidthAndHeight(true);
            textLayout.setCheckExactly(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                Activity activity = getActivity();
                activity.onBackPressed();
                break;
            case R.id.ok:
                UiUtils.hideSoftInput(getActivity(), v);
                // The dialog is hidden when the 1026 reply arrives or when an upload fails.
                showProgressDialog(R.string.please_wait);
                MessageManager dm = MessageManager.getInstance(getAppContext());
                List<Media> medias = message.getMedias();
                // refId comes from parsing the string returned by MessageManager.getMessage as a
                // long; a non-numeric string throws NumberFormatException here.
                long refId = Long.parseLong(MessageManager.getMessage());
                message.setRefId(String.valueOf(refId));

                // When there are media and they are not yet uploaded, a MediaUploader is created
                // with this fragment as callback and the switch exits. The send then happens in
                // onAllUploaded.
                if (Utility.isCollectionNotEmpty(medias)) {
                    if (!sent) {
                        uploader = new MediaUploader(getActivity(), message, 0, this);
                        break;
                    }
                }

                // 没有媒体，或者已经上传
                message.setFromUserName(null);
                // The sender name and avatar are cleared before sending, just as in onAllUploaded.
                message.setFromUserAvatar(null);
                dm.sendMessage(message, getUserId(), getResponseListener());
                break;
            case R.id.change_orientation:
                // Outside dual-panel mode the activity itself is rotated, and the icon shows the
                // direction the next press leads to. The aspect change then follows in
                // onConfigurationChanged.
                if (!isInDualPanel()) {
                    if (!UIAction.isLandscapeOrientation(getActivity())) {
                        UIAction.setLandscapeOrientation(getActivity());
                        orientationButton.setImageResource(R.drawable.ic_vscreen_message_preview_to_portrait);
                    } else {
                        // The value 1 is Android's portrait orientation constant.
                        getActivity().setRequestedOrientation(1);
                        orientationButton.setImageResource(R.drawable.ic_vscreen_message_preview_to_landscape);
                    }
                    break;
                }
                // In dual-panel mode nothing rotates; the aspect is switched in place. When
                // landscape is true it becomes 1.7777778 (16:9), otherwise 0.5625 (9:16). A
                // relayout, or a pager refresh that rebuilds pages through POSITION_NONE, then
                // shows the change.
                if (!landscape) {
                    if (textLayout != null) {
                        textLayout.setAspect(0.5625f);
                    } else {
                        if (pagerAdapter != null) {
                            pagerAdapter.setAspect(0.5625f);
                        }
                    }
                    orientationButton.setImageResource(R.drawable.ic_vscreen_message_preview_to_portrait);
                } else {
                    if (textLayout != null) {
                        textLayout.setAspect(1.7777778f);
                    } else {
                        if (pagerAdapter != null) {
                            pagerAdapter.setAspect(1.7777778f);
                        }
                    }
                    orientationButton.setImageResource(R.drawable.ic_vscreen_message_preview_to_landscape);
                }
                if (textLayout != null) {
                    textLayout.requestLayout();
                } else {
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
                landscape = !landscape;
                break;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 1026) {
            super.handleResponse(response);
        } else {
            // Every reply with this id is handled the same way: the dialog closes and the screen
            // finishes with an empty result Intent.
            hideProgressDialog();
            finishWithResult(new Intent());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the uploader if one was ever created.
        if (uploader != null) {
            uploader.release();
        }
    }

    @Override
    public void onUploadFailed(Message message, int nextMedia) {
        hideProgressDialog();
        showToastRes(R.string.action_failed);
    }

    @Override
    public void onAllUploaded(Message message, int nextMedia) {
        sent = true;
        this.message.setFromUserName(null);
        this.message.setFromUserAvatar(null);
        MessageManager im = MessageManager.getInstance(getAppContext());
        im.sendMessage(this.message, getUserId(), getResponseListener());
    }

    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isInDualPanel()) {
            return;
        }
        if (textLayout != null) {
            boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandscape) {
                textLayout.setAspect(0.5625f);
            } else {
                textLayout.setAspect(1.7777778f);
            }

            textLayout.requestLayout();
        } else {
            if (pagerAdapter != null) {
                boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
                if (isLandscape) {
                    pagerAdapter.setAspect(0.5625f);
                } else {
                    pagerAdapter.setAspect(1.7777778f);
                }

                pagerAdapter.notifyDataSetChanged();
            }
        }
    }
}
