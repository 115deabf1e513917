/*
 * Links a student id to one word item from WordListResp.
 */
package cn.soldalix.groups.logic.transport.data;

public class WordRecord {
    public String studentId;

    public WordListResp.WordItem word;
}
