/*
 * Response payload that lists articles; the list sits in obj and is read back through getArticles.
 * Article offers getters for id, name, status, price and logo, and a setter only for status.
 * ArticleOrder extends Article with order keys.
 */
package cn.soldalix.groups.logic.transport.data.uc.article;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class ArticleList extends BaseResponse {

    private List<Article> obj;

    public List<Article> getArticles() {
        return obj;
    }

    public static class Article {
        @Getter
        private Long id;
        private Long schoolId; // 学校ID
        @Getter
        private String name;
        @Getter
        @Setter
        private String status; // 状态
        @Getter
        private Float price;
        @Getter
        private String logo;
    }

    /**
     * Extends Article, so an order also exposes the article getters; its own keys have setters
     * only, and count has neither.
     */
    public static class ArticleOrder extends Article {
        @Setter
        private String groupId;
        @Setter
        private Long articleId;
        @Setter
        private Long userId;
        @Setter
        private Long publishId;
        private Integer count;
    }

}
