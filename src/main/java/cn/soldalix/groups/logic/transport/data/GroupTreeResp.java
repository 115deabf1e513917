/*
 * Response for group selection: flat lists in groups and schoolGroups, and a nested tree starting
 * at campuses. Each GradeGroup holds ClassGroup entries in grades, and each ClassGroup holds plain
 * SelectableGroup entries in classes. The tree is therefore three levels deep, and every node is a
 * SelectableGroup.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupTreeResp extends BaseResp2 {
    private List<GradeGroup> campuses;
    private List<SelectableGroup> groups;

    private List<SelectableGroup> schoolGroups;

    public List<GradeGroup> getCampuses() {
        return campuses;
    }

    public List<SelectableGroup> getGroups() {
        return groups;
    }

    public List<SelectableGroup> getSchoolGroups() {
        return schoolGroups;
    }

    public static class GradeGroup extends SelectableGroup {
        private List<ClassGroup> grades;

        public List<ClassGroup> getGrades() {
            return grades;
        }
    }

    public static class ClassGroup extends SelectableGroup {
        private List<SelectableGroup> classes;

        public List<SelectableGroup> getClasses() {
            return classes;
        }
    }
}
