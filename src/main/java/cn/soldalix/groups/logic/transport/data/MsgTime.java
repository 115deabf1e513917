/*
 * Holds one time entry of a message: a type and a setTime text plus ids, a title, timestamps and a
 * separate time text; Message keeps lists of these in its times and msgTimes fields.
 */
package cn.soldalix.groups.logic.transport.data;

public class MsgTime extends BaseData {

    private String title ;      //标题
    private Long id ;           //唯一性标志
    private Long msgId ;        //消息Id
    private String setTime ;
    private String modifyTime ; //修改时间
    private String createTime ;//创建时间
    private String type ;
    
    public MsgTime(){}
    
    /**
     * Sets only type and setTime; id, msgId, title, the timestamps and time stay null.
     */
    public MsgTime(String type, String setTime) {
        this.type = type;
        this.setTime = setTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setSetTime(String setTime) {
        this.setTime = setTime;
    }

    public String getSetTime() {
        return setTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public String getTitle() {
        return title;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Separate from setTime, with its own accessors; neither constructor sets it.
     */
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
