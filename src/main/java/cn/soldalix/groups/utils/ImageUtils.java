/*
 * Builds file paths and intents for the image flow: capture, gallery-pick and crop intents, and
 * timestamped file names in the app cache, the app image directory or the external images folder.
 * It also compresses images and decodes resources. The crop builders nest, each filling a default
 * into the next, so createCropIntent and createCropIntentWithSize both end in
 * createCropIntentWithFormat. File names are the current time in milliseconds, with png as the
 * default extension.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.soldalix.groups.MGApp;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;

public class ImageUtils {


    public static Intent createCaptureIntent(String file) {
        Intent intent;
        String filePath;
        // A null or empty path falls back to a new cache path, and the camera is told to write
        // there through EXTRA_OUTPUT.
        if (StringUtils.isEmpty(file)) {
            filePath = buildImagePath(null);
        } else {
            filePath = file;
        }
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Utility.addReadUriPermission(intent);
        Uri fileUri = getFileUri(filePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        return intent;
    }

    public static Uri getFileUri(String file) {
        return Utility.getFileUri(file);
    }

    /**
     * Gives <cache dir>/<millis>.<ext>, with png when extension is null.
     */
    private static String buildImagePath(String extension) {
        return String.format("%s/%d.%s", MGApp.getAppCacheDir().getPath(),
                System.currentTimeMillis(), extension == null ? "png" : extension);
    }


    /**
     * 临时文件, 带时间戳
     * @return  临时文件, 带时间戳
     */
    public static File createTempFile(String extension) {
        // Uses the same scheme as buildImagePath but with a tmp_ prefix; only the File object is
        // built, and nothing is created on disk.
        return new File(MGApp.getAppCacheDir(), String.format("tmp_%d.%s", System.currentTimeMillis(), extension == null ? "png" : extension));
    }

    public static String getPictureFilePath(String extension) {
        File pictureDir = MGApp.getImageDir();
        // Returns null when MGApp has no image directory.
        if (pictureDir == null) {
            return null;
        }
        return new File(pictureDir, String.format("%1$d.%2$s", System.currentTimeMillis(), extension == null ? "png" : extension)).getPath();
    }

    public static String createTimestampImagePath(String extension) {

        File file = getImageDir();
        return new File(file, String.format("%1$d.%2$s", System.currentTimeMillis(),
                extension == null ? "png" : extension)).getPath();
    }

    public static String compressImage(Context context, String file) {
        return compressImageToPath(context, file);
    }

    public static void broadcastMediaScan(Context context, String file) {
        Uri uri = Uri.fromFile(new File(file));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    /**
     * 取得图片所在的文件目录, 不存在时创建
     */
    public static File getImageDir() {
        // The folder sits under external storage and is created on first use.
        File imageDir = new File(new File(Environment.getExternalStorageDirectory(),
                "ExampleOrg.Files"), "ExampleApp-Images");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        return imageDir;
    }

    public static Intent createPickImageIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        // Wraps the GET_CONTENT request in a chooser with no title.
        return Intent.createChooser(i, null);
    }

    /**
     * 创建简单的缩放裁剪Intent.
     *
     * @param srcUri     源图片地址.
     * @param aspectX    横向宽.
     * @param aspectY    纵向宽.
     * @param cropOutput 缩放裁剪输出地址.
     * @return 缩放裁剪Intent.
     */
    public static Intent createCropIntent(Context context, Uri srcUri, int aspectX, int aspectY, File cropOutput) {
        // Passing 0 for both sizes means no outputX or outputY extras are set.
        return createCropIntentWithSize(context, srcUri, aspectX, aspectY, 0, 0, cropOutput);
    }

    /**
     * 创建缩放裁剪Intent.
     *
     * @param context      上下文.
     * @param srcUri       要裁剪的图片路径.
     * @param aspectX      横向宽.
     * @param aspectY      纵向宽.
     * @param outputWidth  输出图片的宽.
     * @param outputHeight 输出图片的高.
     * @param cropOutput   裁剪后的图片路径.
     * @return 缩放裁剪Intent.
     */
    public static Intent createCropIntentWithSize(Context context, Uri srcUri, int aspectX, int aspectY, int outputWidth, int outputHeight, File cropOutput) {
        return createCropIntentWithFormat(context, srcUri, aspectX, aspectY, outputWidth, outputHeight, cropOutput, Bitmap.CompressFormat.JPEG);
    }

    /**
     * 创建缩放裁剪Intent.
     *
     * @param context      上下文.
     * @param srcUri       要裁剪的图片路径.
     * @param aspectX      横向宽.
     * @param aspectY      纵向宽.
     * @param outputWidth  输出图片的宽.
     * @param outputHeight 输出图片的高.
     * @param cropOutput   裁剪后的图片路径.
     * @param outputFormat 裁剪后的图片格式，例如：Bitmap.CompressFormat.JPEG
     * @return 缩放裁剪Intent.
     */
    public static Intent createCropIntentWithFormat(Context context, Uri srcUri, int aspectX, int aspectY, int outputWidth, int outputHeight, File cropOutput, Bitmap.CompressFormat outputFormat) {
        // Targets the CropImage activity of simplecropimage directly and passes its options as
        // extras.
        Intent intent = new Intent(context, CropImage.class);
        Utility.addReadUriPermission(intent);
        intent.setDataAndType(srcUri, "image/*");

        intent.putExtra("crop", "true");
        // The output size is set only when both dimensions are positive.
        if (outputWidth > 0 && outputHeight > 0) {
            intent.putExtra("outputX", outputWidth);
            intent.putExtra("outputY", outputHeight);
        }
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra("image-path", srcUri.getPath());
        // A null output file gets a new cache path.
        if (cropOutput == null) {
            cropOutput = new File(buildImagePath(null));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropOutput));
        if (outputFormat == null) {
            outputFormat = Bitmap.CompressFormat.JPEG;
        }
        // The format is passed as its enum name, such as "JPEG".
        intent.putExtra("outputFormat", outputFormat.toString());

        return intent;
    }

    public static String compressImageToPath(Context context, String file) {
        // The copy keeps the source extension, so "/x/photo.jpg" gives a new cache path ending in
        // .jpg. A name with no dot, or with its only dot at index 0, gets png.
        int index = file.lastIndexOf('.');
        try {
            String path;
            if (index > 0) {
                path = buildImagePath(file.substring(index + 1));
            } else {
                path = buildImagePath(null);
            }

            // Returns the new path only when saving succeeds; a failure or exception gives null.
            Bitmap bitmap = BitmapFileSaver.decodeFile(file, 960);
            boolean success = BitmapFileSaver.saveBitmap(context, bitmap, file, path, 60);

            if (success) {
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据文件名和扩展名<br>
     * 在图片目录构建文件绝对路径
     *
     * @param fileName  文件名
     * @param extension 扩展名
     * @return 文件路径
     */
    public static String getImageFile(String fileName, String extension) {
        File imageDir = getImageDir();
        // For example, ("logo", null) gives <image dir>/logo.png.
        String filePath = String.format("%1$s.%2$s", fileName, extension == null ? "png" : extension);

        return new File(imageDir, filePath).getPath();
    }

    public static Bitmap decodeBitmap(Resources resources, int resId) {
        /* 要么返回位图对象,要么返回空(null) */
        Bitmap bitmap = null;
        try {
            /* 尝试去获取要解码的图片 */
            bitmap = BitmapFactory.decodeResource(resources, resId);
        } catch (Throwable e) {
            /* 如果失败直接返回空 */
            FileLogger.errorWithThrowable("ImageUtil", "getBitmap error", e);
            return null;
        }
        /* 最终返回时直接返回图片否则空 */
        return bitmap;
    }

    public static String newFilePath(String extension) {
        return createTimestampImagePath(extension);
    }

    public static String prepareUploadFile(Context context, String file) {
        return compressImage(context, file);
    }
}
