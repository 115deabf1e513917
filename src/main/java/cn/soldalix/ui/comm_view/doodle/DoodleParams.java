package cn.soldalix.ui.comm_view.doodle;

/**
 * The tool panel's settings for the next board: colour, size, zoom and the board's centre.
 */
public class DoodleParams {

    /** The board's centre on screen, where new texts and stamps go. */
    public float centerX;
    public float centerY;
    /** The pen colour (ARGB). */
    public int colorValue = 0xFFFF0000;
    /** The pen size in units of the board's unit size; 0 means baseSize. */
    public float sizeUnits;
    /** The pen size in picture pixels when no units are given; 0 means the board's default. */
    public float baseSize;
    /** How much the magnifier enlarges; 0 for none. */
    public float zoomerScale;
    public float minScale = 0.25f;
    public float maxScale = 5f;
    /** One of DoodleTouchHandler.MODE_*. */
    public int touchMode = DoodleTouchHandler.MODE_DRAW;
}
