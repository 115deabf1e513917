package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import cn.soldalix.groups.MGApp;

import java.io.File;

/**
 * Intents that hand work to other apps: installing a downloaded APK, calling and texting.
 */
public class ApkInstallUtils {

    static final String AUTHORITY = "cn.soldalix.school.fileprovider";

    /** Opens the package installer for the APK at path. */
    public static Intent getInstallIntent(String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(MGApp.getInstance(), AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    public static Intent createInstallIntent(String path) {
        return getInstallIntent(path);
    }

    /** Opens the dialer with the number. */
    public static void callPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + StringUtils.nullToEmpty(number)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the messaging app to the number with the text. */
    public static void sendSms(Context context, String number, String body) {
        sendSms(context, new String[]{number}, body);
    }

    /** Opens the messaging app to all the numbers with the text. */
    public static void sendSms(Context context, String[] numbers, String body) {
        StringBuilder to = new StringBuilder();
        for (String n : numbers) {
            if (StringUtils.isNotEmpty(n)) {
                if (to.length() > 0) {
                    to.append(';');
                }
                to.append(n);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
