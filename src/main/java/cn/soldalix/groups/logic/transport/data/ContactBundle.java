/*
 * Groups the parts of a contact book into public lists: groups or classes, contacts, the relations
 * between them and extra metadata. Only clients and contacts have setters, and only contacts has a
 * getter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 通讯录数据封装
 */
public class ContactBundle {
	/**
	 * 班级或群组信息
	 */
	public List<GroupInfo> clients;

	/**
	 * 联系人数据
	 */
	public List<ContactInfo> contacts;
	/**
	 * 关系
	 */
	public List<GroupRelationInfo> relations;
	/**
	 * 扩展元数据
	 */
	public List<MetaData> metaDatas;

	public void setClients(List<GroupInfo> clients) {
		this.clients = clients;
	}

	public void setContacts(List<ContactInfo> contacts) {
		this.contacts = contacts;
	}

	public List<ContactInfo> getContacts() {
		return contacts;
	}

}
