/*
 * Holds an untyped list of records with no accessors.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RecordList {
    private List<Object> records;
}
