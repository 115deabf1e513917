/*
 * Lists extension entries. Each ExtensionItem has an id, name, title, value, type, a selection
 * flag and raw extension text, all read from JSON.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ExtensionListResp extends BaseResp2 {

    /**
     * Public as well as exposed through getDatas, so callers can replace the list directly.
     */
    public List<ExtensionItem> datas;

    public List<ExtensionItem> getDatas() {
        return datas;
    }

    public static class ExtensionItem {

        /**
         * Kept as raw text. Any structure inside it is not parsed here.
         */
        private String extension;
        private Long id;
        private String modifyTime;
        public String name;
        private String title;
        private String value;
        public String type;
        /**
         * Public boxed flag that callers may set. Null when absent from the JSON.
         */
        public Integer isSelect;

        public String getExtension() {
            return extension;
        }

        public Long getId() {
            return id;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }
}
