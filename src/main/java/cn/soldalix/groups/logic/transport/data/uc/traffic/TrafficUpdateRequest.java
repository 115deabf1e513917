/*
 * Carries the editable parts of a traffic record: bus, arrival and receive stations, receive flag,
 * follower count, receive date, traffic and traffic number. Every field except id has a setter,
 * and none has a getter.
 */
package cn.soldalix.groups.logic.transport.data.uc.traffic;

public class TrafficUpdateRequest {

    /**
     * id has no setter, so it stays null unless it is written directly.
     */
    private Long id;
    private Long arriveStationId;
    private String arriveStationName;
    private Long busId;
    private String busName;
    /**
     * isReceive and followerNum are Integer, unlike the int fields of TrafficRecord, so they stay
     * null rather than 0 when never set.
     */
    private Integer isReceive;
    private Integer followerNum;
    private String receiveDate;
    private Long receiveStationId;
    private String receiveStationName;
    private String traffic;
    private String trafficNo;

    /**
     * Station id and station name are set through separate setters, and nothing here checks that
     * they match.
     */
    public void setArriveStationId(Long aArriveStationId) {
        this.arriveStationId = aArriveStationId;
    }

    public void setIsReceive(Integer aIsReceive) {
        this.isReceive = aIsReceive;
    }

    public void setReceiveStationId(Long aReceiveStationId) {
        this.receiveStationId = aReceiveStationId;
    }

    public void setReceiveStationName(String aReceiveStationName) {
        this.receiveStationName = aReceiveStationName;
    }

    public void setTraffic(String aTraffic) {
        this.traffic = aTraffic;
    }

    public void setTrafficNo(String aTrafficNo) {
        this.trafficNo = aTrafficNo;
    }

    public void setArriveStationName(String aArriveStationName) {
        this.arriveStationName = aArriveStationName;
    }

    public void setBusId(Long aBusId) {
        this.busId = aBusId;
    }

    public void setReceiveDate(String aReceiveDate) {
        this.receiveDate = aReceiveDate;
    }

    public void setFollowerNum(Integer aFollowerNum) {
        this.followerNum = aFollowerNum;
    }

    public void setBusName(String aBusName) {
        this.busName = aBusName;
    }
}
