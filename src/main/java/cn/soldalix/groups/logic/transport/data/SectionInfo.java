/*
 * Carries a single public section string, null until assigned.
 */
package cn.soldalix.groups.logic.transport.data;

public class SectionInfo {

    /** 学段 **/
    public String section;
}
