package cn.soldalix.groups.logic.transport.data;

public class CategoryInfo {

	/**
	 * 分类id
	 */
	private Long id;
	/**
	 * 类别名称
	 */
	private String name;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 状态
	 */
	private String status;
	/**
	 * 分类拼音
	 */
	private String pinyin;
	/**
	 * 群id
	 */
	private String groupId;
	/**
	 * 分类类型
	 */
	private String type;
	/**
	 * 父类id
	 */
	private int parentId;
	/**
	 * 用户id
	 */
	private Long userId;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 修改时间
	 */
	private String modifyTime;
	/**
	 * 分类消息数量
	 */
	private Long msgCount;
	/**
	 * sort and msgCount are boxed and may be null; only the name has a getter.
	 */
	private Long sort;

	public String getName() {
		return name;
	}
}
