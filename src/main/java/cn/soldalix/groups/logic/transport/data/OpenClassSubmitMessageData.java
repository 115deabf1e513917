/*
 * Extends Message with a list of template categories written through setDatas; no getter is
 * declared here.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class OpenClassSubmitMessageData extends Message {
    private List<TemplateMessage.Template.Category> datas;

    public void setDatas(List<TemplateMessage.Template.Category> datas) {
        this.datas = datas;
    }
}
