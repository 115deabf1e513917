/*
 * Holds one meta record: an object text with a type, key and extension, a user id, and further
 * group, target, year and flag fields. It is read from JSON by fromJson13 or its alias fromJson,
 * which return null on any failure without logging, and built from a ContentQueries.MessageRecord2
 * by fromRecord, which copies fields and parses the numeric ids. The first group of setters return
 * this so a record can be assembled in one chained expression, while the later setters return
 * void. toJsonString serializes the whole object, including the metaDatas and data lists.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MetaData extends BaseData {

    private Long id;

    private Long userId;

    private String obj;

    /**
     * the mT
     */
    private String metaType;


    private String key;

    private String extension;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 修改时间
     */
    private String modifyTime;




    /**
     * Parses through JsonUtils; any exception is swallowed and gives null with nothing logged, so
     * a caller sees only the null result.
     */
    public static MetaData fromJson13(String json) {
        try {
            return JsonUtils.getInstance().fromJson(json, MetaData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns this, as do setMetaType, setObj, setExtension, setKey, setId and setMetaDatas, so
     * calls can be chained, e.g. new MetaData().setUserId(7L).setMetaType(t).setObj(o).
     */
    public MetaData setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    public MetaData setMetaType(String metaType) {
        this.metaType = metaType;
        return this;
    }

    public MetaData setObj(String obj) {
        this.obj = obj;
        return this;
    }

    public String getMetaType() {
        return metaType;
    }

    public Long getId() {
        return id;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getObj() {
        return obj;
    }

    public Long getUserId() {
        return userId;
    }

    public String toJsonString(){
        return JsonUtils.getInstance().toJson(this);
    }

    /**
     * Public list field with no accessor here; setMetaDatas fills metaDatas below, not this one.
     */
    public List<MetaData> data;

    public MetaData setMetaDatas(ArrayList<MetaData> datas) {
        this.metaDatas = datas;
        return this;
    }
    public ArrayList<MetaData> metaDatas;


    public MetaData setExtension(String extension) {
        this.extension=extension;
        return this;
    }

    public MetaData setKey(String key) {
        this.key=key;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExtension() {
        return extension;
    }

    public String getKey() {
        return key;
    }

    public MetaData setId(Long id) {
        this.id=id;
        return this;
    }

    /**
     * Copies obj, extension, key, metaType and status straight from the record and parses the two
     * ids from text; an id that fails the emptiness check leaves the Long null rather than
     * failing.
     */
    public static MetaData fromRecord(ContentQueries.MessageRecord2 metaRecord) {
        MetaData metaData=new  MetaData();
        metaData.setObj(metaRecord.getObj());
        metaData.setExtension(metaRecord.ex);
        metaData.setKey(metaRecord.key);
        String id= metaRecord.mId;
        // Only ids that pass StringUtils.isNotEmpty are parsed, e.g. "12" gives 12L; text that is
        // not a decimal long makes Long.valueOf throw NumberFormatException, which nothing here
        // catches, and the same holds for the user id below.
        if (StringUtils.isNotEmpty(id)){
            metaData.setId(Long.valueOf(id));
        }
        metaData.setMetaType(metaRecord.mT);
        // setStatus is not declared in MetaData and comes from BaseData.
        metaData.setStatus(metaRecord.status);
        String us=metaRecord.getUserId();
        if(StringUtils.isNotEmpty(us)){
            metaData.setUserId(Long.valueOf(us));
        }
        return  metaData;
        }

    // The shown entry of a meta record: its name, value and description, the group and target it
    // belongs to, its year and flag.
    private String name;
    private String value;
    private String description;
    private Long groupId;
    private String groupNumber;
    private Long targetId;
    private String year;
    private String flag;

    /** fromJson13 under the name the readers use. */
    public static MetaData fromJson(String json) {
        return fromJson13(json);
    }

    public String getName() {
        return name;
    }

    /**
     * From here on setters return void, so they cannot be chained after the fluent setters above.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    /** The group (or the group's parent) that the value belongs to. */
    private Long parentId;

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /** "d" asks the server to delete this record. */
    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
