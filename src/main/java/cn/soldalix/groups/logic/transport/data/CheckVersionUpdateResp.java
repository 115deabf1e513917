/*
 * Holds the latest client version info as a default VersionInfo plus a list of versions.
 * VersionInfo is Serializable so it can be passed whole, and it keeps its numeric values as
 * primitives.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

/**
 * 客户端最新版本信息.
 */
@SuppressWarnings("UnusedDeclaration")
public class CheckVersionUpdateResp extends BaseResp2 {

    private VersionInfo version;//默认版本
	/**
	 * This class has no getter for the list, so it is not readable from outside.
	 */
	private List<VersionInfo> versions;

	public VersionInfo getVersion() {
		return version;
	}

	public static class VersionInfo implements Serializable {

		/**
		 * Primitives read as 0 when never set, so an absent buildCount, fileSize or status reads
		 * as 0, which is none of the status codes listed beside status.
		 */
		private int buildCount;
		private String clientOSVersion;
		private String currentVersion;
		private String downLoadUrl; //android下载地址
		private long fileSize;	 //文件大小 字节为单位
		private int status;	//针对每个用户是否更新的状态 1 自动更新 2 强制更新  3表示取消或者不更新  4提示升级版本

		private String versionDesc;
		public int getBuildCount() {
			return buildCount;
		}
		public String getClientOSVersion() {
			return clientOSVersion;
		}
		public String getCurrentVersion() {
			return currentVersion;
		}
		/**
		 * The accessor name differs from the field: getDownloadUri and setDownloadUri read and
		 * write downLoadUrl.
		 */
		public String getDownloadUri() {
			return downLoadUrl;
		}
		public long getFileSize() {
			return fileSize;
		}
		public int getStatus() {
			return status;
		}
		public String getVersionDesc() {
			return versionDesc;
		}
		public void setBuildCount(int buildCount) {
			this.buildCount = buildCount;
		}
		public void setClientOSVersion(String clientOSVersion) {
			this.clientOSVersion = clientOSVersion;
		}
		public void setCurrentVersion(String currentVersion) {
			this.currentVersion = currentVersion;
		}
		public void setDownloadUri(String downLoadUrl) {
			this.downLoadUrl = downLoadUrl;
		}
		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public void setVersionDesc(String versionDesc) {
			this.versionDesc = versionDesc;
		}

	}	
}
