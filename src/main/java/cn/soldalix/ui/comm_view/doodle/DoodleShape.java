package cn.soldalix.ui.comm_view.doodle;

import cn.soldalix.ui.comm_view.doodle.core.ShapeItem;

/**
 * Stroke shapes: a free-hand line that follows the finger.
 */
public enum DoodleShape implements ShapeItem {
    HAND_WRITE
}
