/*
 * Wraps a monthly sales plan (goal and payment amounts, activity counts and linked projects) and
 * serializes it to JSON for sending. The plan is filled on SalesPlan and attached with setPlan
 * before toJson is called.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class SalesPlanResp {

	private SalesPlan plan;

	public void setPlan(SalesPlan plan) {
		this.plan = plan;
	}

	/**
	 * Fields are public and boxed, so any count left unset stays null rather than 0.
	 * signAgentCount, operationalCount and projects have no setters and are written directly.
	 */
	public static class SalesPlan {
		public String month;
		public Float goalAmount;
		public Integer deployCount;
		public Integer signProjectCount;
		public Float backpayAmount;
		public Integer addClientCount;
		public Integer visitClientCount;
		public Integer addAgentCount;
		public Integer visitAgentCount;
		public Integer signAgentCount;
		public Integer operationalCount;
		public List<ProjectList.Project> projects;

		public void setAddAgentCount(Integer addAgentCount) {
			this.addAgentCount = addAgentCount;
		}

		public void setAddClientCount(Integer addClientCount) {
			this.addClientCount = addClientCount;
		}

		public void setBackpayAmount(Float backpayAmount) {
			this.backpayAmount = backpayAmount;
		}

		public void setDeployCount(Integer deployCount) {
			this.deployCount = deployCount;
		}

		public void setGoalAmount(Float goalAmount) {
			this.goalAmount = goalAmount;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public void setSignProjectCount(Integer signProjectCount) {
			this.signProjectCount = signProjectCount;
		}

		public void setVisitAgentCount(Integer visitAgentCount) {
			this.visitAgentCount = visitAgentCount;
		}

		public void setVisitClientCount(Integer visitClientCount) {
			this.visitClientCount = visitClientCount;
		}
	}

	/**
	 * Prints the stack trace and returns null if Gson throws; otherwise the whole wrapper,
	 * including the nested plan, is serialized.
	 */
	public String toJson() {
		try {
			return JsonUtils.getGson().toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
