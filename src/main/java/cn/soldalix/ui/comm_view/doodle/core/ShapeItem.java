package cn.soldalix.ui.comm_view.doodle.core;

/**
 * The shape a stroke takes.
 */
public interface ShapeItem {
}
