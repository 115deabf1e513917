/*
 * Response wrapping one sign record under the sign field, with a getter and a setter.
 */
package cn.soldalix.groups.logic.transport.data;

public class SignDataResp extends BaseResponse {

	private SignResp sign;

	public SignResp getSign() {
		return sign;
	}

	public void setSign(SignResp sign) {
		this.sign = sign;
	}
}
