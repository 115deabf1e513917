/*
 * Shows a meeting's QR code image under its title and lets a long press save a copy. The image
 * path and title arrive as intent extras from createIntent, and the image is loaded through the
 * app's image loader into a measured target. A long press looks the same URL up in the loader's
 * disk cache and copies that cached file with a MediaScanTask. Any save task still held is
 * cancelled in onDestroy.
 */
package app.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.MediaScanTask;

import java.io.File;

@FragmentName("MeetingQrCodeDetail")
public class QrCodeDetailFragment extends BaseFragment {

    private TextView titleView;
    private ImageView qrCodeView;
    public String contentUri;
    public String title;
    private MediaScanTask saveTask;
    /**
     * Load target wrapping qrCodeView; onViewCreated creates it only while it is still null.
     */
    private AdapterOptimizedImageView.MeasuredImageTarget qrImageHolder;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_metting_qr_code_detail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        contentUri = arguments.getString("content_uri");
        title = arguments.getString("title");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.meeting_title);
        titleView = (TextView) findViewByIdSafe(R.id.meeting_title);
        qrCodeView = (ImageView) findViewByIdSafe(R.id.qr_code_view);
        if (qrImageHolder == null) {
            qrImageHolder = new AdapterOptimizedImageView.MeasuredImageTarget(qrCodeView, true);
        }
        // ApiUrls turns the stored path into a full URL before loading; the long press resolves it
        // the same way, so the disk cache lookup finds the same entry.
        ImageLoaderUtils.displayInContext(getActivity(), qrImageHolder, ApiUrls.resolveFileUrl(contentUri));
        titleView.setText(title);
        qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String image = contentUri;
                // Saving needs available storage and a copy of the image already in the disk
                // cache; if either is missing, the long press does nothing.
                if (IoUtils.isStorageAvailable()) {
                    com.nostra13.universalimageloader.cache.disc.DiskCache imageLoader = ImageLoaderUtils.getLoader().getDiskCache();
                    File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(ApiUrls.resolveFileUrl(image), imageLoader);
                    if (file != null && file.exists()) {
                        if (file.exists()) {
                            saveImage(file);
                        }
                        return false;
                    }
                }
                // The long press is not consumed here, whether or not a save started.
                return false;
            }
        });
    }

    public static Intent createIntent(Context context, String imgTitle, String imgUrl) {
        Intent intent = BaseFragment.createIntent(context, QrCodeDetailFragment.class);
        intent.putExtra("content_uri", imgUrl);
        intent.putExtra("title", imgTitle);
        return intent;
    }

    private void saveImage(File file) {
        // large files show a progress dialog while being copied
        boolean showProgressDialog = file.length() > 1024000;
        saveTask = new MediaScanTask(getActivity());
        if (showProgressDialog) {
            saveTask.setShowProgress(true);
            saveTask.setProgressMessage(getString(R.string.saving_image));
        }
        // Each save goes to a new png path, and that path is filled into the saved_image_path
        // string passed to the task.
        String filePath = ImageUtils.newFilePath("png");
        saveTask.copyFile(file.getPath(), filePath, getString(R.string.saved_image_path, filePath));
    }
}
