/*
 * Response carrying a template together with its content, media and categories. Template holds the
 * template's text and style, its metadata rows and a category tree of Category entries with
 * CategoryChild children. At the top level there are two category lists, categories and categorys,
 * and only categorys has a getter; Template keeps its own categories list as well. Category also
 * holds a transient selection total and an isLast flag, both set through setters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TemplateMessage extends BaseResponse{
    private String content;
    private Template template;
    /**
     * Has no getter here; getCategorys returns the separate categorys field declared below, and
     * the two fields are filled independently.
     */
    private List<Template.Category> categories;
    private List<Media> medias;

    public List<Template.Category> getCategorys() {
        return categorys;
    }

    public String getContent() {
        return content;
    }

    public List<Media> getMedias() {
        return medias;
    }

    private List<Template.Category> categorys;

    public Template getTemplate() {
        return template;
    }

    public static class Template {
        private Long id;
        private String groupId;
        private Long fromUserId;
        private String createTime;
        private String modifyTime;
        private String status;
        private String type;
        private String title;
        private String extension;// 模板内容
        private String extensionType;// 模板样式
        /**
         * Primitive int, so 0 when absent; Category keeps score as a String and CategoryChild as a
         * Float.
         */
        private int score;
        private Long useCount;

        private List<MetaData2> metaDatas;

        /**
         * Separate from both top-level category lists of TemplateMessage.
         */
        private List<Category> categories;

        public List<Category> getCategories() {
            return categories;
        }

        public String getExtension() {
            return extension;
        }

        public String getExtensionType() {
            return extensionType;
        }

        public List<MetaData2> getMetaDatas() {
            return metaDatas;
        }

        public int getScore() {
            return score;
        }

        public String getTitle() {
            return title;
        }

        /**
         * 分类
         */
        public static class Category{
            private Long id;
            private String categoryId;
            private Long userId;
            private String name;
            private String pinyin;
            private String createTime;
            private String modifyTime;
            private String status;
            private String type;
            private String value;
            private Long sort;
            private Long msgCount;
            private Long parentId;
            private String serialNumber;
            private String score;
            /**
             * A string flag, not a boolean; the childs list is stored independently of it.
             */
            private String isChild;
            private List<CategoryChild> childs;

            //选中数量
            private transient String totalValue;

            //是否为最后一级分类
            private boolean isLast;

            /**
             * Bean naming turns the field isLast into setLast and isLast(); Gson maps the field by
             * its own name, not through these methods.
             */
            public void setLast(boolean last) {
                isLast = last;
            }

            public Long getId() {
                return id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public String getSerialNumber() {
                return serialNumber;
            }

            /**
             * totalValue is transient, so Java serialization and Gson's default settings leave it
             * out; it holds only what setTotalValue puts there.
             */
            public String getTotalValue() {
                return totalValue;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public boolean isLast() {
                return isLast;
            }

            public void setCategoryId(String categoryId) {
                this.categoryId = categoryId;
            }

            public void setIsChild(String isChild) {
                this.isChild = isChild;
            }

            public String getIsChild() {
                return isChild;
            }

            public String getName() {
                return name;
            }

            public void setSerialNumber(String serialNumber) {
                this.serialNumber = serialNumber;
            }

            public void setTotalValue(String totalValue) {
                this.totalValue = totalValue;
            }

            public String getValue() {
                return value;
            }

            public void setId(Long id) {
                this.id = id;
            }

            /**
             * Both this and getChildren return the same childs list object, so a change made
             * through either is seen by the other.
             */
            public List<CategoryChild> getChilds() {
                return childs;
            }

            public List<CategoryChild> getChildren() {
                return childs;
            }

            public String getScore() {
                return score;
            }

            /**
             * The text shown for a category is its name.
             */
            public String getContent() {
                // There is no content field in Category, so setName also changes what this
                // returns.
                return name;
            }

            /**
             * A child category; its score is a boxed Float, unlike the String score of Category
             * and the int score of Template, and scoreTotal is an Integer with its own setter.
             */
            public static class CategoryChild{
                private Long id;
                private Long userId;
                private String name;
                private String pinyin;
                private Float score;
                private String createTime;
                private String modifyTime;
                private String status;
                private String type;
                private String value;
                private Long sort;
                private Long msgCount;
                private String serialNumber;
                private Long parentId;
                private Integer scoreTotal;

                public void setScoreTotal(Integer scoreTotal) {
                    this.scoreTotal = scoreTotal;
                }

                public String getName() {
                    return name;
                }

                public Float getScore() {
                    return score;
                }

                public Integer getScoreTotal() {
                    return scoreTotal;
                }

                public String getSerialNumber() {
                    return serialNumber;
                }

                public String getValue() {
                    return value;
                }

                public void setScore(Float score) {
                    this.score = score;
                }

                public Long getId() {
                    return id;
                }
            }
        }

        /**
         * A metadata row read as a key with an obj string; all four accessors here only read, and
         * the id, type, status and time fields have none.
         */
        public static class MetaData2{
            private Long id;
            private Long userId;
            private String metaType;
            private String key;
            private String obj;
            private String status;
            private String createTime;
            private String modifyTime;

            public String getKey() {
                return key;
            }

            public String getObj() {
                return obj;
            }

            // An evaluation result row: the item's name and its score.
            private String name;
            private String score;

            public String getName() {
                return name;
            }

            public String getScore() {
                return score;
            }
        }
    }
}
