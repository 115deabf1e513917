package cn.soldalix.architecture.cloud_classroom;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.logic.transport.data.ClassroomMessage;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.ui.view.PaintPanelView;
import cn.soldalix.groups.ui.view.VcDoodleView;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂黑板
 * <p>
 * The cloud classroom's board: the doodle view over its background. It keeps the pen (colour,
 * size, and mode "1" pen or "0" eraser), draws the strokes of others and one's own, and takes
 * touches only while interactive. The board's colour is kept as "#RRGGBB" text.
 */
public class CcrDoodleViewBlock {

    public enum PenColor {
        RED("#E53935"),
        BLACK("#212121");

        private final String colorHex;

        PenColor(String colorHex) {
            this.colorHex = colorHex;
        }

        public String getColorHex() {
            return colorHex;
        }
    }

    /** Stroke widths, in dp, of the panel's three sizes. */
    private static final int SMALL = 2, MIDDLE = 4, LARGE = 8;

    private final VcDoodleView doodleView;
    private final View backgroundView;
    private final ClassroomMessage.PaintInfo paintInfo = new ClassroomMessage.PaintInfo();
    private String penMode = "1";
    private PenColor penColor = PenColor.RED;
    private String backgroundColor = "#FFFFFF";
    private boolean interactive;
    private boolean selfSharing;
    private final List<VideoMeetingInfo.ManagerInfo> managers = new ArrayList<>();
    private final List<VideoMeetingInfo.StageMember> stageMembers = new ArrayList<>();
    private String paintClientId;
    private String paintUserId;

    public CcrDoodleViewBlock(VcDoodleView doodleView, View backgroundView) {
        this.doodleView = doodleView;
        this.backgroundView = backgroundView;
        paintInfo.setColor(penColor.getColorHex());
        paintInfo.setSize(MIDDLE);
    }

    public VcDoodleView getDoodleView() {
        return doodleView;
    }

    public void setDoodleVisible(boolean visible) {
        ViewUtil.setVisible(doodleView, visible);
        ViewUtil.setVisible(backgroundView, visible);
    }

    /**
     * Only an interactive board (or one's own shared board) takes strokes from touches.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        doodleView.setOptionPerssion(interactive || selfSharing);
    }

    public boolean isEnabled() {
        return interactive;
    }

    /**
     * The classroom's managers, who may draw on the board besides the anchor.
     */
    public void setManagers(List<VideoMeetingInfo.ManagerInfo> managers) {
        this.managers.clear();
        if (managers != null) {
            this.managers.addAll(managers);
        }
    }

    /**
     * The members on the stage, with the pen each of them last used.
     */
    public void setStageMembers(List<VideoMeetingInfo.StageMember> members) {
        this.stageMembers.clear();
        if (members != null) {
            this.stageMembers.addAll(members);
        }
    }

    /**
     * The member whose pen the block now draws with.
     */
    public void setPaintUser(String clientId, String userId) {
        this.paintClientId = clientId;
        this.paintUserId = userId;
    }

    /**
     * Shows a presentation's page (an image) under the board.
     */
    public void loadUrl(String url) {
        if (StringUtils.isEmpty(url) || !(backgroundView instanceof ImageView)) {
            return;
        }
        Glide.with(backgroundView.getContext()).load(url).into((ImageView) backgroundView);
    }

    public void setSelfSharing(boolean selfSharing) {
        this.selfSharing = selfSharing;
        doodleView.setOptionPerssion(interactive || selfSharing);
    }

    public String getPenMode() {
        return penMode;
    }

    /**
     * "0" erases with the board's colour; "1" draws with the pen's colour.
     */
    public void setPenMode(String penMode) {
        this.penMode = penMode;
        paintInfo.setColor("0".equals(penMode) ? backgroundColor : penColor.getColorHex());
        doodleView.setPaintColor(paintInfo.getColor());
    }

    public void setPenColor(PenColor color) {
        if (color != null) {
            penColor = color;
        }
        if (!"0".equals(penMode)) {
            paintInfo.setColor(penColor.getColorHex());
            doodleView.setPaintColor(paintInfo.getColor());
        }
    }

    public void setPenSize(PaintPanelView.Size size) {
        int width = size == PaintPanelView.Size.SMALL ? SMALL : size == PaintPanelView.Size.LAGE ? LARGE : MIDDLE;
        paintInfo.setSize(width);
        doodleView.updateStrokeWidth(width, 1);
    }

    public ClassroomMessage.PaintInfo getPaintInfo() {
        return paintInfo;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @param color "#RRGGBB"; an empty or unreadable colour keeps the current one
     */
    public void setBackgroundColor(String color) {
        if (StringUtils.isEmpty(color)) {
            return;
        }
        try {
            int value = Color.parseColor(color);
            backgroundColor = color;
            if ("0".equals(penMode)) {
                paintInfo.setColor(backgroundColor);
                doodleView.setPaintColor(paintInfo.getColor());
            }
            if (backgroundView != null) {
                backgroundView.setBackgroundColor(value);
            }
        } catch (IllegalArgumentException ignored) {
            // Not a colour: the board keeps its colour.
        }
    }

    public void setDrawListener(VcDoodleView.DrawListener listener) {
        doodleView.setDrawListener(listener);
    }

    public boolean onTouch(View v, MotionEvent event) {
        return doodleView.onTouchEvent(event);
    }

    /**
     * Draws strokes made on a screen of the given size.
     *
     * @param remote whether the strokes come from someone else (drawn with their pen)
     */
    public void drawPoints(List<ClassroomMessage.PointInfo> points, ClassroomMessage.PaintInfo paint,
                           int width, int height, boolean remote) {
        if (points == null || points.isEmpty()) {
            return;
        }
        doodleView.drawStrokesDefault(points, paint != null ? paint : paintInfo, width, height);
    }

    /**
     * Puts the local pen back after a stroke drawn with the given paint.
     */
    public void applyPaint(ClassroomMessage.PaintInfo paint, int width, int height) {
        doodleView.applyBrush(paint);
        doodleView.setPaintColor(paintInfo.getColor());
        doodleView.updateStrokeWidth(paintInfo.getSize(), 1);
    }

    /**
     * @param all whether the pen goes back to its defaults too
     */
    public void clearAll(boolean all) {
        doodleView.clear2();
        if (all) {
            penMode = "1";
            penColor = PenColor.RED;
            paintInfo.setColor(penColor.getColorHex());
            doodleView.setPaintColor(paintInfo.getColor());
        }
    }

    /**
     * A new board: cleared, with the pen kept.
     */
    public void reset() {
        doodleView.clear2();
        refresh();
    }

    /**
     * Applies the pen and the board's colour to the views again (after a rotation or a reset).
     */
    public void refresh() {
        setBackgroundColor(backgroundColor);
        doodleView.setPaintColor(paintInfo.getColor());
        doodleView.updateStrokeWidth(paintInfo.getSize(), 1);
        doodleView.setOptionPerssion(interactive || selfSharing);
    }
}
