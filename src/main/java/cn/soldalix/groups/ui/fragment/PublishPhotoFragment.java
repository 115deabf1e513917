/*
 * Builds a photo collage from the paths passed in the arguments and publishes it as one group
 * message. The "position" argument picks one of eleven slot layouts, and the selected paths fill
 * its slots in order. The lists imageViews, cropRects and selectedPaths are all indexed by slot
 * number, and selectedIndex connects them. It marks the slot picked by a swap callback or a long
 * press, which the image picker result and the drop handler then read. On confirm, the root view
 * is captured to a PNG and uploaded through FileManager. The returned file id becomes the media
 * URL of a message sent through MessageManager, and a successful publish closes the fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ScaleImageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布-图片模板
 */
@FragmentName("PublishPhotoFragment")
public class PublishPhotoFragment extends BaseFragment2 implements View.OnClickListener, ScaleImageView.DragListener, OptionsDialog.OnItemSelectedListener, ScaleImageView.SwapListener {

    /**
     * Created on first use by getUploader and reused for later uploads.
     */
    private FileManager uploader;
    /**
     * Values 0 to 10 each pick a layout in onViewCreated; any other value leaves imageViews empty,
     * so onActivityCreated closes the fragment.
     */
    private int templatePosition;
    private OptionsDialog actionMenu;
    private String groupNumber;
    /**
     * Slot views in layout order; a slot's index here is the same index used in cropRects and
     * selectedPaths.
     */
    private ArrayList<ScaleImageView> imageViews;
    /**
     * Slot bounds reported through locate, in slot order; used to map a touch point to a slot
     * index.
     */
    private ArrayList<CropRect> cropRects;
    /**
     * Photo paths in slot order; replacing or swapping a slot's photo rewrites this list in place
     * so the indexes stay aligned with the slots.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Window parameters of the floating drag image; created in onlongpress and updated by ondrag.
     */
    private WindowManager.LayoutParams dragLayoutParams;
    private WindowManager windowManager;
    private ImageView dragView;
    /**
     * Slot the user is acting on, or -1 for none; set by swap and onlongpress, read by
     * onActivityResult and ondrop.
     */
    private int selectedIndex = -1;
    /**
     * When it equals "1173", the published message type is set to "1132".
     */
    private String messageType;
    /**
     * View whose drawing becomes the published image.
     */
    private View rootView;

    @Override
    @Nullable
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_photo, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        // May be null; onActivityCreated closes the fragment when it is null or empty.
        selectedPaths = args.getStringArrayList("selected_paths");
        // Defaults to 0, the single-slot layout.
        templatePosition = args.getInt("position", 0);
        messageType = args.getString("message_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the dialog does not stay on screen after the fragment's view is gone;
        // the next showActionMenu builds a new one.
        if (actionMenu != null) {
            actionMenu.dismiss();
            actionMenu = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.publish_temple_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        rootView = view.findViewById(R.id.root_view);

        FrameLayout floatingLayout = null;
        imageViews = new ArrayList<ScaleImageView>();
        // Each branch inflates its own ViewStub and adds that layout's slots in temple_1..n order.
        // For example, position 6 gives eight slots and position 8 gives three. Positions 4 and 5
        // both have four slots but use different layouts.
        if (templatePosition == 0) {
            View imageView = ((ViewStub) view.findViewById(R.id.photo_templet_one)).inflate();
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_1));
            floatingLayout = (FrameLayout) imageView.findViewById(R.id.floating_layout);
        } else if (templatePosition == 1) {
            View imageView = ((ViewStub) view.findViewById(R.id.photo_templet_two)).inflate();
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_2));
            floatingLayout = (FrameLayout) imageView.findViewById(R.id.floating_layout);
        } else if (templatePosition == 2) {
            View imageView = ((ViewStub) view.findViewById(R.id.photo_templet_three)).inflate();
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_2));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_3));
            floatingLayout = (FrameLayout) imageView.findViewById(R.id.floating_layout);
        } else if (templatePosition == 3) {
            View imageView = ((ViewStub) view.findViewById(R.id.photo_templet_four)).inflate();
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_2));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_3));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_4));
            floatingLayout = (FrameLayout) imageView.findViewById(R.id.floating_layout);
        } else if (templatePosition == 4) {
            View imageView = ((ViewStub) view.findViewById(R.id.photo_templet_five)).inflate();
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_2));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_3));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_4));
            floatingLayout = (FrameLayout) imageView.findViewById(R.id.floating_layout);
        } else if (templatePosition == 5) {
            View imageView = ((ViewStub) view.findViewById(R.id.photo_templet_six)).inflate();
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_2));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_3));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_4));
            floatingLayout = (FrameLayout) imageView.findViewById(R.id.floating_layout);
        } else if (templatePosition == 6) {
            View imageView = ((ViewStub) view.findViewById(R.id.photo_templet_seven)).inflate();
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_2));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_3));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_4));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_5));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_6));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_7));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_8));
            floatingLayout = (FrameLayout) imageView.findViewById(R.id.floating_layout);
        } else if (templatePosition == 7) {
            View imageView = ((ViewStub) view.findViewById(R.id.photo_templet_eight)).inflate();
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_1));
            floatingLayout = (FrameLayout) imageView.findViewById(R.id.floating_layout);
        } else if (templatePosition == 8) {
            View imageView = ((ViewStub) view.findViewById(R.id.photo_templet_nine)).inflate();
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_2));
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_3));
            floatingLayout = (FrameLayout) imageView.findViewById(R.id.floating_layout);
        } else if (templatePosition == 9) {
            View imageView = ((ViewStub) view.findViewById(R.id.photo_templet_ten)).inflate();
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_1));
            floatingLayout = (FrameLayout) imageView.findViewById(R.id.floating_layout);
        } else if (templatePosition == 10) {
            // Uses the same layout as position 0 but hides its floating layout.
            View imageView = ((ViewStub) view.findViewById(R.id.photo_templet_one)).inflate();
            imageViews.add((ScaleImageView) imageView.findViewById(R.id.temple_1));
            floatingLayout = (FrameLayout) imageView.findViewById(R.id.floating_layout);
            floatingLayout.setVisibility(View.GONE);
        }


        // Only layouts 0 to 10 set floatingLayout, so the null check covers other positions.
        if (floatingLayout != null) {
            floatingLayout.setClickable(false);
        }

        // Used to add, move and remove the floating drag image as a separate window.
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing to lay out without both photos and slots, so the fragment closes.
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            finishSelf();
            return;
        }

        if (imageViews == null || imageViews.isEmpty()) {
            finishSelf();
            return;
        }

        // Path i goes to slot i; paths beyond the slot count stay in the list but are never shown.
        // For example, with three paths and layout 0, only the first path is displayed. Every
        // shown slot gets the swap listener. In single-slot layouts the loop skips setListener, so
        // no drag callbacks are registered there.
        int i = 0;
        for (String item : selectedPaths) {
            if (imageViews.size() > i) {
                ScaleImageView imageView = imageViews.get(i);
                if (imageView != null) {
                    ImageLoaderUtils.displayWithoutDefault(imageView, item);
                    imageView.setSwapListener(this);
                    if (imageViews.size() == 1) {
                        i++;
                        continue;
                    }
                    // Gives the slot its index so its drag callbacks can be tied back to this
                    // slot.
                    imageView.setListener(i, this);
                }
            }
            i++;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result may arrive after the fragment has been detached.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Matches the request code used to start the picker in onItemSelected.
                case 1:
                    String[] images = data.getStringArrayExtra("selected_paths");
                    if (images != null && images.length > 0) {
                        String path = images[0];
                        if (StringUtils.isEmpty(path)) {
                            return;
                        }
                        // Without a chosen slot there is nothing to replace.
                        if (selectedIndex == -1) {
                            return;
                        }
                        // Remove then insert at the same index replaces the path without shifting
                        // the other slots' paths.
                        selectedPaths.remove(selectedIndex);
                        selectedPaths.add(selectedIndex, path);
                        ImageLoaderUtils.displayWithoutDefault(imageViews.get(selectedIndex), path);
                    }
                    break;
            }
            // Successful results are consumed here and are not passed on to the superclass.
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                // Captures the whole root view, so the uploaded image is the collage exactly as
                // shown on screen.
                Bitmap bitmap = captureView(getActivity(), rootView);
                if (bitmap == null) {
                    return;
                }

                FileOutputStream outputStream = null;
                String path = MGApp.getImageDir().getAbsolutePath();
                // The file name is the current time in milliseconds plus ".png".
                File saveFile = new File(path + "/" + System.currentTimeMillis() + ".png");
                if (!saveFile.exists()) {
                    saveFile.mkdirs();
                }

                if (saveFile.exists()) {
                    saveFile.delete();
                }

                try {
                    outputStream = new FileOutputStream(saveFile);
                    // The quality argument is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 40, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    // The bitmap is recycled once the file is written because nothing else uses
                    // it.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                uploadPhoto(saveFile.getPath());
                break;
        }
    }

    /**
     * The bitmap is copied out of the drawing cache before the cache is destroyed, because
     * destroying the cache releases the cached bitmap. The caller therefore owns the returned
     * copy. The activity parameter is not read.
     */
    public static Bitmap captureView(Activity activity, View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight());
        view.destroyDrawingCache();

        return bmp;
    }

    /**
     * Shows the loading indicator and starts the upload. The response is handled in handleResponse
     * under request id 768, which reads this path back from the request data.
     */
    private void uploadPhoto(String path) {
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        FileManager manager = getUploader();
        manager.upload(path, null, null, null, new WeakRefResponseListener(this));
    }

    /**
     * Builds a message for the group with a single photo Media entry. The uploaded file id serves
     * as the URL, and the name and byte size come from the local PNG at path. The publish response
     * arrives in handleResponse under request id 1026 or 1027.
     */
    private void sendPhotoMessage(String path, String url) {
        Message vHomework = new Message();
        vHomework.setLocalId(MessageManager.getMessage());
        Utility.fillMessage(vHomework);
        vHomework.setGroupNumber(groupNumber);
        Utility.fillGroupInfo(getActivity(), vHomework, groupNumber, getUserId());
        // For any other messageType, the type set by Utility.fillMessage is left unchanged.
        if ("1173".equals(messageType)) {
            vHomework.setType("1132");
        }

        List<Media> list = new ArrayList<Media>();
        Media media = new Media();
        media.setUrl(url);
        File file = new File(path);
        media.setName(file.getName());
        media.setType("photo");
        // Size is the file length in bytes as a decimal string; File.length returns 0 if the file
        // is missing.
        media.setSize(String.valueOf(file.length()));
        media.setStatus("1");
        list.add(media);

        vHomework.setMedias(list);

        MessageManager manager = MessageManager.getInstance(getAppContext());
        manager.publishMessage(vHomework, getUserId(), new WeakRefResponseListener(this));
    }

    protected FileManager getUploader() {
        if (uploader == null) {
            uploader = FileManager.getInstance(getActivity());
        }
        return uploader;
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment has been detached, when there is no UI left to
        // update.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            // Upload result. Success needs code 1 and a non-empty file id. The loading indicator
            // stays up while the message is published and is dismissed only when the publish
            // response arrives.
            case 768: {
                FileResp resp = (FileResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    FileResp.FileInfo fileInfo = resp.getFile();
                    if (fileInfo == null || StringUtils.isEmpty(fileInfo.getId())) {
                        showToastRes(R.string.action_failed);
                        dismissLoading();
                        return;
                    }
                    sendPhotoMessage(((FileManager.FileRequestData) r.getData()).getPath(), fileInfo.getId());
                } else {
                    dismissLoading();
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            // Publish result: both ids are handled the same way; success closes the fragment, and
            // failure leaves it open with the error shown.
            case 1026:
            case 1027: {
                dismissLoading();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                finishSelf();
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only the action menu's items are handled. Item 1 opens the picker for a single image
        // with capture enabled, and the result returns to onActivityResult with request code 1.
        // Item 2 triggers no action here.
        if (dialog == actionMenu) {
            int type = item.getId();
            if (type == 1) {
                Intent intent = SelectImages.createIntent(getActivity());
                SelectImages.putCaptureEnabled(intent, true);
                SelectImages.putMaxCount(intent, 1);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void swap(int position) {
        // selectedIndex is stored even when out of range, but the menu only opens for a slot that
        // exists.
        selectedIndex = position;
        if (selectedIndex != -1 && selectedIndex < imageViews.size()) {
            showActionMenu();
        }
    }

    private void showActionMenu() {
        if (selectedIndex == -1) {
            return;
        }
        // The dialog is built once and reused; it is not shown again while it is already showing.
        OptionsDialog optionsDialog = actionMenu;
        if (optionsDialog == null || !optionsDialog.isShowing()) {
            if (actionMenu == null) {
                actionMenu = new OptionsDialog(getActivity());
                actionMenu.setOnItemSelectedListener(this);
                actionMenu.addItem(1, R.string.photo_replace_menu);
                actionMenu.addItem(2, R.string.cancel);
            }
            actionMenu.show();
        }
    }

    @Override
    public void onlongpress(Bitmap bitmap, int x, int y) {
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragLayoutParams.x = x;
        dragLayoutParams.y = y;
        dragLayoutParams.alpha = 0.55f;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // The floating view is reused while it exists; dragprepare removes it and clears the
        // field.
        if (dragView == null) {
            dragView = new ImageView(getActivity());
        }
        dragView.setImageBitmap(bitmap);
        windowManager.addView(dragView, dragLayoutParams);

        // The floating image is still shown, but without slot bounds no drag source can be chosen.
        if (cropRects == null || cropRects.isEmpty()) {
            return;
        }

        int index = 0;
        for (CropRect temp : cropRects) {
            int startX = temp.getX();
            int startY = temp.getY();
            int w = temp.getWidth();
            int h = temp.getHeight();
            if (x >= startX && x <= (startX + w)) {
                if (y >= startY && y <= (startY + h)) {
                    selectedIndex = index;
                    break;
                }
            }
            index++;
        }
    }

    @Override
    public void ondrag(int x, int y) {
        dragLayoutParams.x = x;
        dragLayoutParams.y = y;
        windowManager.updateViewLayout(dragView, dragLayoutParams);
        int index = 0;

        for (CropRect temp : cropRects) {
            int startX = temp.getX();
            int startY = temp.getY();
            int w = temp.getWidth();
            int h = temp.getHeight();
            if (x >= startX && x <= (startX + w)) {
                if (y >= startY && y <= (startY + h)) {
                    ScaleImageView imageView = imageViews.get(index);
                    imageView.setdrawSelected(true);
                    break;
                }
            }
            index++;
        }
        // 没有命中任何区域
        if (index == cropRects.size()) {
            index = -1;
        }


        // When no slot is hit, highlights from the previous call are left as they were.
        if (index == -1 || imageViews == null || imageViews.isEmpty()) {
            return;
        }

        int i = 0;
        for (ScaleImageView scaleImageView : imageViews) {
            // The source slot stays highlighted alongside the hovered slot; every other slot is
            // cleared.
            if (index == i || i == selectedIndex) {
                scaleImageView.setdrawSelected(true);
            } else {
                scaleImageView.setdrawSelected(false);
            }
            i++;
        }
    }

    @Override
    public void dragprepare() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
        if (imageViews != null && !imageViews.isEmpty()) {
            for (ScaleImageView scaleImageView : imageViews) {
                scaleImageView.setdrawSelected(false);
            }
        }
    }

    @Override
    public void ondrop(int x, int y) {
        if (cropRects == null || cropRects.isEmpty()) {
            return;
        }
        if (selectedIndex == -1) {
            return;
        }

        int index = 0;
        for (CropRect temp : cropRects) {
            int startX = temp.getX();
            int startY = temp.getY();
            int w = temp.getWidth();
            int h = temp.getHeight();
            if (x >= startX && x <= (startX + w)) {
                if (y >= startY && y <= (startY + h)) {
                    break;
                }
            }
            index++;
        }
        // 没有命中任何区域
        if (index == cropRects.size()) {
            index = -1;
        }

        if (imageViews != null && !imageViews.isEmpty()) {
            for (ScaleImageView scaleImageView : imageViews) {
                scaleImageView.setdrawSelected(false);
            }
        }

        if (index == -1) {
            return;
        }

        if (index == selectedIndex) {
            return;
        }

        // Both paths are read before the list is changed, so the second write still has the
        // original source path.
        String sourcePath = selectedPaths.get(selectedIndex);
        String targetPath = selectedPaths.get(index);

        // Each remove/add pair overwrites one index and keeps the list size. For example, [a,b,c]
        // with source 0 and target 2 becomes [c,b,c] and then [c,b,a]. Both slots are then redrawn
        // from the list.
        selectedPaths.remove(selectedIndex);
        selectedPaths.add(selectedIndex, targetPath);
        selectedPaths.remove(index);
        selectedPaths.add(index, sourcePath);
        ImageLoaderUtils.displayWithoutDefault(imageViews.get(selectedIndex), selectedPaths.get(selectedIndex));
        ImageLoaderUtils.displayWithoutDefault(imageViews.get(index), selectedPaths.get(index));
    }

    @Override
    public void locate(int index, int[] location, int width, int height) {
        int startX = location[0];
        int startY = location[1];
        CropRect cropRect = new CropRect();
        cropRect.setX(startX);
        cropRect.setY(startY);
        cropRect.setWidth(width);
        cropRect.setHeight(height);

        if (cropRects == null) {
            cropRects = new ArrayList<CropRect>();
        }

        if (cropRects.size() > index) {
            cropRects.remove(index);
        }

        cropRects.add(index, cropRect);
    }

    /**
     * A slot's bounds in the coordinates given by locate, used for drag and drop hit tests.
     */
    public class CropRect {
        /**
         * x and y are the top-left corner; a point counts as inside up to and including x + width
         * and y + height.
         */
        private int x;
        private int y;
        private int width;
        private int height;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
