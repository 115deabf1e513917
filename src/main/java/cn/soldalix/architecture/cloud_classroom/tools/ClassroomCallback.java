package cn.soldalix.architecture.cloud_classroom.tools;

import cn.soldalix.architecture.cloud_classroom.CcrDoodleViewBlock;
import cn.soldalix.architecture.live.setting.LiveActionSettings;
import cn.soldalix.groups.ui.view.PaintPanelView;

/**
 * 云课堂回调接口
 */
public interface ClassroomCallback {
    /**
     * 重置
     */
    void onRoomReset();

    /**
     * 获取本地连麦状态.
     *
     * @return 当前连麦状态.
     */
    int getLiveState();

    /**
     * 是否是互动
     */
    boolean isInteractive();

    /**
     * 房间是否已就绪
     */
    boolean isReady();

    /**
     * 进入/退出监听
     */
    interface ActionListener {
        /**
         * 进入
         */
        void onEnter();

        /**
         * 退出
         */
        void onExit();
    }

    /**
     * 绘图工具回调
     */
    interface DoodleListener {
        /**
         * 全体静音
         */
        void closeAllMics();

        /**
         * 切换橡皮擦
         */
        void toggleEraser();

        /**
         * 清屏
         */
        void onClearDoodle();

        /**
         * 关闭全部摄像头
         */
        void closeAllCameras();

        /**
         * 白板背景色改变
         * @param backgroundColor 选中的背景色
         */
        void onShareStart(String backgroundColor);

        /**
         * 颜色改变.
         *
         * @param color 选中颜色.
         */
        void onPenColorChanged(CcrDoodleViewBlock.PenColor color);

        /**
         * 画笔尺寸改变.
         *
         * @param size 选中画笔尺寸.
         */
        void onPenSizeChanged(PaintPanelView.Size size);
    }

    /**
     * 开关请求监听
     */
    interface ToggleListener {
        /**
         * Receives the requested on/off state rather than a toggle, so repeated calls with the
         * same value should not flip anything.
         */
        void onEnabledChanged(boolean enabled);
    }

    /**
     * 设置回调请求
     */
    interface SettingsProvider {
        String getRole();

        boolean isAnchor();

        /**
         * The settings dialogs write hd, allowReply and allowSpeak straight into a
         * LiveActionSettings object, so whoever keeps that object sees the changes with no
         * separate save step.
         */
        LiveActionSettings getHdConfig();
    }

    /**
     * 状态提供者
     */
    interface StateProvider {
        /**
         * 当前是否允许
         */
        boolean isAllowed();
    }

    /**
     * 标记接口
     */
    interface Host {}

    /**
     * 标记接口
     */
    interface Observer {}

    /**
     * 标记接口
     */
    interface Marker {}

    /**
     * 标记接口: a page of the portrait panel (chat, online members).
     */
    interface Page {}

    /**
     * 标记接口: a screen that listens to the room.
     */
    interface RoomListener {}

    /**
     * 标记接口: the landscape sidebar.
     */
    interface SidebarCallback {}
}
