package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 字库返回值包装类
 */
public class FontResp extends BaseResponse {
	/**
	 * 字库具体内容
	 */
	public FontInfo font;

	/**
	 * 字库具体内容
	 */
	public class FontInfo {
		/**
		 * 文字字体xml
		 */
		public String text;
		/**
		 * 文字字体图片
		 */
		public String image;
		/**
		 * 汉字高度
		 */
		public String height;
		/**
		 * 汉字宽度
		 */
		public String width;
		/**
		 * 字模
		 */
		public List<Integer> lattice;
	}
}
