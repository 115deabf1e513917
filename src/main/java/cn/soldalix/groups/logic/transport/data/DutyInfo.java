/*
 * Holds one duty record on a BaseResponse as public string fields. These cover the day code and
 * work date, principal and local principal contacts, status, refusal code, two star levels with
 * their evaluation texts, order type and remarks.
 */
package cn.soldalix.groups.logic.transport.data;

public class DutyInfo extends BaseResponse {
    public String dayCode ;
    public String principalName ;
    public String principalPhone ;
    public String localPrincipalName ;
    public String localPrincipalPhone ;
    public String flag ;
    public String status ;
    public String description;
    public String refuseCode ;
    public String starLevel ;
    public String starLevel2by ;
    public String evaluateStr ;
    public String evaluateStr2by ;
    public String orderType ;
    public String remarks ;
    public String workDate;
}
