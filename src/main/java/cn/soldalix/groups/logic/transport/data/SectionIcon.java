/*
 * Public holder pairing a section label and a type with an int icon resource id.
 */
package cn.soldalix.groups.logic.transport.data;

public class SectionIcon {
    public String section;
    public int iconRes;
    public String type;
}
