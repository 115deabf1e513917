/*
 * Names a traffic person record by id and attaches a teacher given as a TrafficTeacher with an id
 * and a name. Values are set through setters, and the class exposes no getters.
 */
package cn.soldalix.groups.logic.transport.data.uc.traffic;

public class TrafficPersonRequest {

    private Long trafficPersonId;
    private TrafficTeacher teacher;

    public void setTeacher(TrafficTeacher aTeacher) {
        this.teacher = aTeacher;
    }

    public void setTrafficPersonId(Long aTrafficPersonId) {
        this.trafficPersonId = aTrafficPersonId;
    }

    /**
     * Holds only id and name, and neither value is checked for null.
     */
    public static class TrafficTeacher {

	    private Long id;
        private String name;

        public void setId(Long aId) {
            this.id = aId;
        }

        public void setName(String aName) {
            this.name = aName;
        }
    }
}
