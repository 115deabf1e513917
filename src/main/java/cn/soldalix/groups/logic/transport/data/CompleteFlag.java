/*
 * Holds a single completion flag; setComplete returns this, so calls can be chained.
 */
package cn.soldalix.groups.logic.transport.data;

public class CompleteFlag {
	private boolean isComplete;

	public boolean isComplete() {
		return isComplete;
	}

	public CompleteFlag setComplete(boolean complete) {
		isComplete = complete;
		return this;
	}
}
