/*
 * Carries one comment on a class-circle article: its author, text, creation time and like state,
 * with isLiked turning the string flag into a boolean.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.StringUtils;

/**
 * 班级圈文章评论
 */
public class ArticleComment {
	/**
	 * 评论id
	 */
	public Long id;

	/**
	 * 班级圈文章id
	 */
	public Long articleId;

	public String userId;

	public String userName;

	public String avatar;

	/**
     * 评论内容
     */
	public String content;

	private String createTime;

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * 0代表未点赞，1代表点赞
	 */
	public String like = "0";

	/**
	 * 点赞人数
	 */
	public int likeCount;

	/**
	 * True only when the like flag, after StringUtils.normalize, equals "1"; the default "0" reads
	 * as not liked.
	 */
	public boolean isLiked() {
		return "1".equals(StringUtils.normalize(like));
	}
}
