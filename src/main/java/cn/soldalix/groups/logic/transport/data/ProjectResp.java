/*
 * Base response type nesting Project, a named, dated item with a boxed Long id. projectDate stays
 * a raw string and is never parsed here.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class ProjectResp extends BaseResponse {
    public static class Project {
        private Long id;
        private String name;
        private String projectDate;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProjectDate() {
            return projectDate;
        }

        public void setProjectDate(String projectDate) {
            this.projectDate = projectDate;
        }

        /**
         * Null when the JSON can't be read.
         */
        public static Project fromJson(String json) {
            // Parse errors end in null rather than an exception, so callers must check the result
            // before use.
            try {
                return JsonUtils.getGson().fromJson(json, Project.class);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
