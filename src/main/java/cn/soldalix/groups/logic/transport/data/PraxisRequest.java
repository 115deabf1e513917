/*
 * Wraps one Praxis under a praxis field; it has a setter but no getter.
 */
package cn.soldalix.groups.logic.transport.data;

public class PraxisRequest {

	private Praxis praxis;

	public void setPraxis(Praxis praxis) {
		this.praxis = praxis;
	}
}
