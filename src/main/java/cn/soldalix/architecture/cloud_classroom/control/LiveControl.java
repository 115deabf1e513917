package cn.soldalix.architecture.cloud_classroom.control;

import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;

/**
 * 直播控制
 * <p>
 * The anchor's control of the lesson from the landscape sidebar: its start/pause item enters
 * ({@link ClassroomCallback.ActionListener#onEnter()}), its stop item exits.
 */
public final class LiveControl {

    private LiveControl() {
    }

    public interface ActionListener extends ClassroomCallback.ActionListener {

        /** Starts the lesson, or pauses it once confirmed when it runs. */
        void startOrPauseLive();

        /** Ends the lesson once confirmed. */
        void confirmStopLive();

        /** Any other action of the control bar. */
        void onLiveAction();

        @Override
        default void onEnter() {
            startOrPauseLive();
        }

        @Override
        default void onExit() {
            confirmStopLive();
        }
    }
}
