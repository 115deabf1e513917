/*
 * Exam response with lists of exam entries, subjects and reexams, a single reexam entry, and
 * reexamVos, which nests further ExamResp objects.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ExamResp extends BaseResponse {
	public List<ExamInfo> data;
	public List<ExamInfo> subjects;
	public List<ExamInfo> reexams;
	public List<ExamResp> reexamVos;
	public ExamInfo reexam;

	public List<ExamResp> getReexamVos() {
		return reexamVos;
	}

	/**
	 * Static nested class holding one exam's place, dates, grade, subject and seat; every field is
	 * public and may be null.
	 */
	public static class ExamInfo {
		public String id;
		public String remark;
		public Long campusId;
		public String campusName;
		public String endDate;
		public String gradeName;
		public String startDate;
		public String examPlaceName;
		public String floorName;
		public Integer subjectId;
		public String subjectName;
		public String seat;
	}
}
