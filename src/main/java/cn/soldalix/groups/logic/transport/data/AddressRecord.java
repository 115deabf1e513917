/*
 * Carries one address record: its id, a message id and an address id, a name and status, the
 * address text, and start and end times kept as strings. Id, msgId, name and status have getters
 * but no setters here.
 */
package cn.soldalix.groups.logic.transport.data;

public class AddressRecord {
    private Long id;
    private Long msgId;
    private Long addressId;
    private String name;
    private String status;
    private String address;
    private String endTime;
    private String startTime;

    public String getAddress() {
        return address;
    }

    public Long getAddressId() {
        return addressId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Long getId() {
        return id;
    }

    public Long getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }
}
