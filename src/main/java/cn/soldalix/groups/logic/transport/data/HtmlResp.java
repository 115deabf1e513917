/*
 * Response whose html field is kept as a raw Gson JsonObject.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonObject;

public class HtmlResp extends BaseResponse {

	private JsonObject html;

	public JsonObject getHtml() {
		return html;
	}
}
