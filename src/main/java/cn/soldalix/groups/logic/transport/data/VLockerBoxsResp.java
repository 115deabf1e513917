/*
 * Response describing storage boxes in two independent shapes: named categories that each carry
 * their own box list, and one flat box list. Nothing here derives one shape from the other, so
 * whoever fills the response decides which is present. Every field starts null until a setter,
 * direct assignment or deserialisation fills it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VLockerBoxsResp extends BaseResponse {
    /**
     * Grouped view, and stays null when only boxes is filled.
     */
    public List<StorageBoxCategory> storageBoxCategories;

    /**
     * One box entry; its counts and ids are boxed or String, so each can be null when the source
     * omits it.
     */
    public static class Box {
        private String name;
        private String boxcode;
        private Long schoolId;
        private Long placeId;
        public String boxType;
        public String version;
        /**
         * Boxed Long, so reading it into a plain long unboxes it and throws NullPointerException
         * when it was never set.
         */
        private Long totalCount;
        public String typeName;
        private String id;
        private String normal;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBoxcode() {
            return boxcode;
        }

        public void setBoxcode(String boxcode) {
            this.boxcode = boxcode;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public Long getPlaceId() {
            return placeId;
        }

        public void setPlaceId(Long placeId) {
            this.placeId = placeId;
        }

        public Long getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(Long totalCount) {
            this.totalCount = totalCount;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNormal() {
            return normal;
        }

        public void setNormal(String normal) {
            this.normal = normal;
        }
    }

    /**
     * A named group whose entries use the same Box type as the flat list.
     */
    public static class StorageBoxCategory {
        public String name;
        public List<Box> storageBoxes;
    }
    /**
     * Flat view, filled apart from storageBoxCategories and not kept in step with it.
     */
    private List<Box> boxes;

    public List<Box> getBoxes() {
        return boxes;
    }

    public void setBoxes(List<Box> boxes) {
        this.boxes = boxes;
    }
}
