package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;

/**
 * The app's start-up step that the splash screen runs once before going on: it makes sure the
 * application's service manager and progress thread are up, clears stale notifications through
 * the logic module, and creates the app's directories.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void initialize(Context context) {
        MGApp app = MGApp.getInstance();
        if (app == null) {
            return;
        }
        app.ensureServiceManager();
        app.initLogicModule(context.getApplicationContext());
        MGApp.getAppCacheDir();
        MGApp.getAppFileDir();
    }
}
