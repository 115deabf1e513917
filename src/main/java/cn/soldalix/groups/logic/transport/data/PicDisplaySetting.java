/*
 * A single show-picture switch. As a primitive boolean, it defaults to false.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PicDisplaySetting {
    private boolean showPic;

    public boolean isShowPic() {
        return showPic;
    }

    public void setShowPic(boolean showPic) {
        this.showPic = showPic;
    }
}
