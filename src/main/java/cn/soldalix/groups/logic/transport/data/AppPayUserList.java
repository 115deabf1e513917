/*
 * Response listing users with their payment state, plus orderId, the unpaid count and a balance.
 * AppPayUser adapts each user to the Checkable2 interface, mapping the interface accessors onto
 * different fields and producing a status label. The userList field has its own getter and setter
 * and is independent of appPayUsers.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DateUtils;

import java.util.List;

public class AppPayUserList extends BaseResp2 {
    public String orderId; // 支付ID
    public Integer unPaidNum; // 未支付的人数;
    private List<AppPayUser> appPayUsers;
    private String balance;

    public List<AppPayUser> getAppPayUsers() {
        return appPayUsers;
    }


    public static class AppPayUser implements Checkable2 {
        public String createTime;

        public Long userId;
        public String name;
        public String avatar;
        public String groupId;
        public String groupName;
        public Integer state;
        public Integer status;


        /**
         * Selection is not stored: isSelected always answers false and setSelected discards its
         * argument.
         */
        @Override
        public boolean isSelected() {
            return false;
        }

        @Override
        public void setSelected(boolean selected) {

        }

        /**
         * Returns a state label, not the user's name. When status equals
         * Constants.EnableState.enabled, it gives the payment_pay_state_not string. Otherwise it
         * gives payment_pay_state_already, formatted with createTime through DateUtils. A null
         * status takes the second branch.
         */
        @Override
        public String getName() {
            return Constants.EnableState.enabled.equals(status)? AppResources.getString2(R.string.payment_pay_state_not) : AppResources.formatString(R.string.payment_pay_state_already, DateUtils.formatDate(createTime));
        }

        /**
         * getId yields avatar, getType yields groupName, and getGroupId yields name.
         */
        @Override
        public String getId() {
            return avatar;
        }

        @Override
        public String getType() {
            return groupName;
        }

        @Override
        public String getGroupId() {
            return name;
        }

        public Integer getStatus() {
            return status;
        }

        public Long getUserId() {
            return userId;
        }
    }

    public static class CardPayUser {
        public String cardId;
        public PayUserKey appPayUser;

        public static class PayUserKey {
            public String msgId;
            public String userId;
            public String groupId;
        }
    }
    private List<AppPayUserList.AppPayUser> userList;

    public List<AppPayUserList.AppPayUser> getUserList() {
        return userList;
    }

    public void setUserList(List<AppPayUserList.AppPayUser> userList) {
        this.userList = userList;
    }
}
