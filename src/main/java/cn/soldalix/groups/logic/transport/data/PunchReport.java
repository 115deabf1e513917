package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The fields are boxed, so keys missing from the JSON stay null rather than 0.
 */
public class PunchReport {
    public Integer isremedy;
    public Integer punchCount;
    public List<PunchRecord> records;
}
