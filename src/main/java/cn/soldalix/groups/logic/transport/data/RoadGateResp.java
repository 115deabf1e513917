/*
 * Road gate response with one gate and one binding. A gate also lists its own bindings, reusing
 * VRoadGateResp's binding entry type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RoadGateResp extends BaseResponse {

	public RoadGate vRoadGate;

	public VRoadGateResp.VRoadGateBindEntry vRoadGateBind;

	public static class RoadGate {
		public Long id;
		public Long schoolId;
		public Long categoryId;
		public Long placeId;
		public String name;
		public String type;
		public String attendanceTakePhoto;
		/**
		 * 人脸对比标记 1 是 2 否
		 */
		public String isFaceDetect;

		public String categoryName;

		/**
		 * Bindings attached to this gate, separate from the top-level vRoadGateBind.
		 */
		public List<VRoadGateResp.VRoadGateBindEntry> vRoadGateBinds;
	}
}
