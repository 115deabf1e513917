/*
 * Response payload that lists clothing items; the list is kept in obj and returned by
 * getClothings. Clothing exposes id, name and price through getters, and ClothingOrder takes
 * values through setters for every field but groupId.
 */
package cn.soldalix.groups.logic.transport.data.uc.clothing;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class ClothingList extends BaseResponse {
    private List<Clothing> obj;

    public List<Clothing> getClothings() {
        return obj;
    }

    public static class Clothing {
        @Getter
        private Long id;
        @Getter
        private String name;
        private String status; // 状态
        @Getter
        private Float price;
        private String logo;
        private List<Object> sizes;
    }

    /**
     * Unlike ArticleOrder, this does not extend its item class; it ties one clothingId and sizeId
     * to a user and a publish.
     */
    public static class ClothingOrder {

        @Setter
        private Long id;

        @Setter
        private String status;

        @Setter
        private Long clothingId;

        @Setter
        private Long userId;

        @Setter
        private Long publishId;

        @Setter
        private Long sizeId;

        private String groupId;

    }
}
