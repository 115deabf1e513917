/*
 * School record with id, name, area, open type and school type. The id, name and open type are
 * readable, while the area id and school type can only be set.
 */
package cn.soldalix.groups.logic.transport.data;

public class SchoolInfo {
    private Long id;
    private String name;
    private Long areaId;
    private String openType; // 开放类型
    private String schoolType;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOpenType() {
        return openType;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public void setSchoolType(String schoolType) {
        this.schoolType = schoolType;
    }

    public void setName(String name) {
        this.name = name;
    }
}
