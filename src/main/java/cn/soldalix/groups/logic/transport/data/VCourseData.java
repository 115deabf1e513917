/*
 * Carries a practical-course name request with a user id and a praxis type on top of TypeRequest.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 发送实操名称
 */
public class VCourseData  extends TypeRequest {

    public Long userId;
    public Integer praxisType;

    @Override
    public String toJson() {
        // Puts the literal marker {VCOURSE} in front of the TypeRequest.toJson text. If that text
        // is null, string concatenation gives {VCOURSE}null.
        return "{VCOURSE}" + super.toJson();
    }
}
