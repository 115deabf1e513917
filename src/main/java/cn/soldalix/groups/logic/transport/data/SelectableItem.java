/*
 * Selectable list item with a name, tag, type, visible range, and click and selected flags,
 * holding group selections in two separate fields, info and selection. It converts itself to and
 * from JSON with the shared Gson instance, so the nested GroupSelection objects travel with it.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class SelectableItem {

    private String name;
    private GroupSelection info;
    private boolean isSelected;
    private boolean isClick;
    private String tag;
    /**
     * Has no getter, so its value is only visible through toJson.
     */
    private Integer visibleRange;

    public void setVisibleRange(Integer visibleRange) {
        this.visibleRange = visibleRange;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public boolean isClick() {
        return isClick;
    }

    public boolean isSelected() {
        return isSelected;
    }


    /**
     * If serialization throws, prints the stack trace and returns null.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For malformed input, prints the stack trace and returns null.
     */
    public static SelectableItem fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, SelectableItem.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public GroupSelection getInfo() {
        return info;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    public void setInfo(GroupSelection info) {
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public void setName(String name) {
        this.name = name;
    }
    private String type;
    /**
     * Independent of info; setting one does not change the other.
     */
    private GroupSelection selection;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public GroupSelection getSelection() {
        return selection;
    }

    public void setSelection(GroupSelection selection) {
        this.selection = selection;
    }
}
