/*
 * Detects repeated taps by storing each view's last click time in that view's own tag, so every
 * view is tracked separately.
 */
package cn.soldalix.groups.utils;

import android.view.View;

import cn.soldalix.groups.R;

/**
 * 按钮击事件处理
 */
public class ClickUtils {

    /**
     * 重复点击判断
     *
     * @param btn      被点击的控件
     * @param interval 间隔毫秒数，小于等于0时使用1000
     * @return 是否重复点击
     */
    public static boolean isRepeatClick(View btn, int interval) {
        if (btn == null) {
            return false;
        }
        long currentTs = System.currentTimeMillis();
        Object lastTs = btn.getTag(R.id.tag_click_ts);
        //点击判断
        boolean isRepeatClick = false;

        // The first click only stores the time and is not a repeat. Each later click compares
        // itself with the stored time, then stores its own. Example: interval 0 means 1000 ms, so
        // clicks at 0 and 800 ms give true, and a third at 2000 ms gives false.
        if (lastTs == null) {
            //如果之前没有保存过时间戳，则记录当前时间戳
            btn.setTag(R.id.tag_click_ts, currentTs);
        } else if (lastTs instanceof Long) {
            //如果之前保存过时间戳，计算和之前时间戳的间隔，不超过interval（默认1000ms）视为重复点击
            if (currentTs - (long) lastTs <= (interval <= 0 ? 1000 : interval)) {
                isRepeatClick = true;
            }
            //重新记录时间戳
            btn.setTag(R.id.tag_click_ts, currentTs);
        }
        return isRepeatClick;
    }

    public static boolean isFastClick(View btn, int interval) {
        return isRepeatClick(btn, interval);
    }
}
