/*
 * Holds the scale factors, origin and page size that describe how a pen page maps onto a drawing
 * surface, as public mutable fields.
 */
package cn.soldalix.hardware.pen.device;

public class PenCanvasInfo {
    public float
            scaleX, scaleY;
    public int
            originX, originY, pageWidth, pageHeight;

    public PenCanvasInfo(float scaleX, float scaleY, int originX, int originY, int pageWidth, int pageHeight, int startRow, int startCol) {
        super();
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.originX = originX;
        this.originY = originY;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }
}
