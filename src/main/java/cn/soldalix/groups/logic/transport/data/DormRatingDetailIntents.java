/*
 * Carries a title, group number and divider flag in public fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class DormRatingDetailIntents {
    public String title;
    public String groupNumber;
    public boolean dividerGone;
}
