/*
 * Carries a category and diary text plus post and content fields, and turns itself into JSON with
 * the shared Gson instance. The category and diary fields can only be written through setters,
 * while the post fields have both getters and setters.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class CategoryDiary {
    String categoryId;
    String categoryName;
    String diary;
    String postCategoryId;
    String postCategoryName;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDiary(String diary) {
        this.diary = diary;
    }

    public void setPostCategoryId(String postCategoryId) {
        this.postCategoryId = postCategoryId;
    }

    public void setPostCategoryName(String postCategoryName) {
        this.postCategoryName = postCategoryName;
    }

    /**
     * Serializes every field of this object, including the post fields declared below. On any
     * exception it prints the stack trace and returns null, so callers must check for null.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private String postId;
    private String postName;
    private String content;

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
