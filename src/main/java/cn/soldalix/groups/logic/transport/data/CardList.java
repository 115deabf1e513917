/*
 * Response data holding a list of cards, each describing one user by id, name, avatar, user type,
 * sex, group name and MAC address. Only weight is public, and no field has a setter, so the others
 * stay null unless filled reflectively.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 实体列表数据解析类
 */
public class CardList extends BaseResp {

    private List<Card> cards;

    public List<Card> getCards() {
        return cards;
    }

    public static class Card {
        private Long userId;
        private String userName;
        private String avatar;
        private String userType;
        private Integer sex;
        private String groupName;
        private String macAddress;
        public Integer weight;

        public String getMacAddress() {
            return macAddress;
        }

        /**
         * Returns the same macAddress value as getMacAddress.
         */
        public String getAddress() {
            return macAddress;
        }
        public Integer getSex() {
            return sex;
        }
        public Long getUserId() {
            return userId;
        }
    }

}
