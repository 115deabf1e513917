/*
 * Holds one speech evaluation result: content, total score, positions and duration, and its
 * syllables as a list of SmsContent. The getters map the snake_case fields to camelCase names:
 * getDpMessage reads dp_message and getTotalScore reads total_score.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

public class SpeechResult {

    public String content;

    public int dp_message;

    public float total_score;

    public int global_index;

    public int beg_pos;

    public int end_pos;

    public int index;

    public String symbol;

    public int time_len;

    public ArrayList<SmsContent> sylls;

    public String getContent() {
        return content;
    }

    public int getDpMessage() {
        return dp_message;
    }

    public float getTotalScore() {
        return total_score;
    }
}
