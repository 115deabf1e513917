// Stand-in for the zbar scanner library's result (net.sourceforge.zbar), which no registry serves.
package net.sourceforge.zbar;

public class BarcodeResult {
    private final String contents;
    private final String format;

    public BarcodeResult(String contents, String format) {
        this.contents = contents;
        this.format = format;
    }

    /** The decoded text. */
    public String getContents() {
        return contents;
    }

    /** The symbology, e.g. QR_CODE or EAN_13. */
    public String getFormat() {
        return format;
    }
}
