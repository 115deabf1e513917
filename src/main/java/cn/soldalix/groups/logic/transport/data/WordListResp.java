/*
 * Reply for word study carrying paging data, learned and raw word counts, one word with the user's
 * state for it, and a list of words. WordProgress and UserWordState are non-static inner classes,
 * while WordItem is static.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class WordListResp extends BaseResponse {
    public int currentPage;
    /**
     * hasNextPage is an int, not a boolean, and reads as 0 when absent.
     */
    public int hasNextPage;
    public WordProgress data;
    public WordItem word;
    public UserWordState userWord;
    public List<WordItem> words;

    public class WordProgress {
        public int learnedWord;
        public int rawWord;
    }

    public class UserWordState {
        public Long userId;
        public Long wordId;
        public int isMastered;
        public String isNew;
        /**
         * previousLevel is boxed and may be null, unlike the primitive isMastered, which defaults
         * to 0.
         */
        public Integer previousLevel;
    }

    public static class WordItem{
        public Long id;
        public String flag;
        public String word;
        public Integer spendTime;
        public String soundmark;
        public String translation;
        public String explain;
        public String audio;

        public String getAudio() {
            return audio;
        }
    }
}
