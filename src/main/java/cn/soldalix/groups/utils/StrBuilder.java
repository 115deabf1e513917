/*
 * Wraps a StringBuilder in a chainable builder: each append method adds text and returns the same
 * Builder, and build or toString return the text so far without clearing it.
 */
package cn.soldalix.groups.utils;

public class StrBuilder {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        StringBuilder sb = new StringBuilder();

        public Builder append(String string) {
            sb.append(string);
            return this;
        }

        public String build() {
            return sb.toString();
        }

        /** The text built so far, as the callers that print the builder read it. */
        @Override
        public String toString() {
            return build();
        }

        public Builder append(String a, String b) {
            sb.append(a).append(b);
            return this;
        }

        public Builder appendIfValid(String judgeStr, String... values) {
            // When StringUtils.isValid rejects judgeStr, none of the values are added.
            if (StringUtils.isValid(judgeStr)) {
                for (String s : values) {
                    sb.append(s);
                }
            }
            return this;
        }

        public Builder appendAll(String... values) {
            for (String s : values) {
                sb.append(s);
            }
            return this;
        }

        /**
         * Removes the last character, so "a,b," becomes "a,b"; an empty builder is left as it is.
         */
        public Builder deleteLast() {
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return this;
        }
    }
}
