/*
 * Mutable holder for a titled date range with a start, an end and an int type. The setters store
 * values as given and the getters return them unchanged, and nothing here checks the order of the
 * two dates.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.Date;

public class DateRange {
    private String title;
    private Date startDate;
    private Date endDate;
    /**
     * Reads 0 until setType is called.
     */
    private int type;

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setType(int type) {
        this.type = type;
    }
}
