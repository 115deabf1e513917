/*
 * Reply carrying a single boxed count, which is null when absent. The nested Tagging holds a group
 * id and a taggings string that can only be set through its methods.
 */
package cn.soldalix.groups.logic.transport.data;

public class CountResp extends BaseResponse {

    private Integer count;

    public Integer getCount() {
        return count;
    }

    public static class Tagging {
        private String groupId;
        private String taggings;

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setTaggings(String taggings) {
            this.taggings = taggings;
        }
    }

}
