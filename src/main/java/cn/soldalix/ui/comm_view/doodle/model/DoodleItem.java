package cn.soldalix.ui.comm_view.doodle.model;

/**
 * A drawn item of a picture (a stroke, a shape, a stamp or a text), kept with the picture so
 * that it can be drawn again.
 */
public interface DoodleItem {
}
