// Stand-in for the mediaio transcoder (cn.mediaio.mediaio), which no registry serves.
package cn.mediaio.mediaio.transcode;

/** The input and output paths of a transcode and what the probe read of the input. */
public class MediaInfo {
    public static final int STATE_PROBED = 15;

    private String videoPath;
    private String outVideoPath;
    private int width;
    private int height;
    private long durationMs;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getOutVideoPath() {
        return outVideoPath;
    }

    public void setOutVideoPath(String outVideoPath) {
        this.outVideoPath = outVideoPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return durationMs;
    }

    /** Reads "width=W;height=H;duration=MS" as given by the probe; other states change nothing. */
    public void loadMediaInfo(int state, String text) {
        if (state != STATE_PROBED || text == null) {
            return;
        }
        for (String pair : text.split(";")) {
            String[] kv = pair.split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            try {
                long value = Long.parseLong(kv[1].trim());
                switch (kv[0].trim()) {
                    case "width":
                        width = (int) value;
                        break;
                    case "height":
                        height = (int) value;
                        break;
                    case "duration":
                        durationMs = value;
                        break;
                    default:
                        break;
                }
            } catch (NumberFormatException ignored) {
                // the field stays as it was
            }
        }
    }
}
