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
    void reset();

    /**
     * 获取画笔尺寸.
     *
     * @return 当前画笔尺寸.
     */
    int getPenSize();

    /**
     * 是否是互动
     */
    boolean isInteractive();

    /**
     * 是否正在绘制
     */
    boolean isDrawing();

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
         * 回退
         */
        void onUndo();

        /**
         * 前进
         */
        void onRedo();

        /**
         * 保存
         */
        void onSave();

        /**
         * 清空
         */
        void onClear();

        /**
         * 添加文字
         * @param text 要添加的文字
         */
        void onTextInput(String text);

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
        String getTitle();

        boolean isLive();

        /**
         * The settings dialogs write hd, allowReply and allowSpeak straight into a
         * LiveActionSettings object, so whoever keeps that object sees the changes with no
         * separate save step.
         */
        LiveActionSettings getActionSettings();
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
