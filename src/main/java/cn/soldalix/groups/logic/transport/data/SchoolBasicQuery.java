package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SchoolBasicQuery {

    /**
     * The query with no filter: the school's basic info as a whole.
     */
    public static SchoolBasicQuery defaultQuery() {
        return new SchoolBasicQuery();
    }
}
