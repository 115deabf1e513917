package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VIotRequestBody {
    public VIotsResp.VIot viot;
    public List<VIotsResp.VIot> vIots;
    public String placeId;
    public VIotStyle viotStyle;

    /** The style as the style list gives it. */
    public static class VIotStyle extends VIotsResp.VIotStyle {
    }
}
