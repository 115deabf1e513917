/*
 * Response carrying a contact list and one target contact, which can convert itself to and from
 * JSON through JsonUtils' Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

/**
 * 获取通讯录信息
 */
public class ContactResp extends BaseResponse {
	/**
	 * 通讯录（导入到手机中）
	 */
	private List<ContactInfo> contacts;
	/**
	 * 目标对象
	 */
	private ContactInfo object;

	public ContactInfo getObject() {
		return object;
	}

	// 返回该对象的json字符串
	public String toJson() {
		try {
			return JsonUtils.getGson().toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 返回json 解析
	public static ContactResp fromJson(String string) {
		try {
			return JsonUtils.getGson().fromJson(string, ContactResp.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<ContactInfo> getContacts() {
		return contacts;
	}

	public void setObject(ContactInfo object) {
		this.object = object;
	}

}
