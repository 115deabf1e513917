/*
 * Resolves a name to a File inside the app's audio directory or its welcome-cover directory,
 * without creating anything on disk.
 */
package cn.soldalix.groups.logic;

import cn.soldalix.groups.MGApp;

import java.io.File;

public class AppDirFiles {

    public static File getCacheFile(String name) {
        return new File(MGApp.getAudioDir(), name);
    }

    public static File getExternalFile(String name) {
        return new File(MGApp.getWelcomeCoverDir(), name);
    }

}
