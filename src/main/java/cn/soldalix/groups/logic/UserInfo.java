/*
 * Holds the signed-in user's session as one shared object: ids, token, server addresses, theme
 * colors, education id and visitor and super-manager flags. getInstance creates it lazily, and
 * building one from a Parcel also replaces the shared instance, so a restored object becomes
 * current. File-server getters prefer values from ServerConfigManager and fall back to the stored
 * ones. fileServerUri is derived from fileServerUriBase by parseFileServerUri whenever that base
 * is set or read from a Parcel. Several static helpers are shortcuts to the shared instance.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 「<b>功能描述</b>」用户信息<br>
 */
public class UserInfo implements Parcelable {
	private String userId;
	private String loginAccountName;
	private String token;
	private String mqttServerUri;
	private String fileServerUriBase;
	private Uri fileServerUri;
	private String clientId;
	private String avatar;
	private String businessServerUriBase;
	private String type;
	private String painterServerUri;
	private String name;
	private String color;
	public String educationId;
	public boolean visitor;
	public boolean superManager;
	private String pressColor; // 按下背景色
	private String fontColor; // 字色
	private String tipColor; // 提示色



	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile UserInfo instance;

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an object.
	 */
	public static UserInfo getInstance() {
		if (instance == null) {
			synchronized (UserInfo.class) {
				if (instance == null) {
					instance = new UserInfo();
				}
			}
		}
		return instance;
	}

	public static boolean isVisitorEnabled() {
		return isVisitorBuild();
	}

	public static boolean isVisitorBuild() {
		return false;
	}

	/**
	 * Whether the signed-in user is a user of the course edition, whose message pages offer no
	 * replies or admin actions. This build carries no course edition, so it is always false.
	 */
	public static boolean isCourseUser() {
		return false;
	}

	/**
	 * Keeps fileServerUri in step with fileServerUriBase: it is null when the base is empty or
	 * Uri.parse throws.
	 */
	private void parseFileServerUri() {
		if (!StringUtils.isEmpty(fileServerUriBase)) {
			try {
				fileServerUri = Uri.parse(fileServerUriBase);
			} catch (Exception e) {
				fileServerUri = null;
			}
		} else {
			fileServerUri = null;
		}
	}

	private UserInfo() {}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBusinessServerUriBase() {
		return businessServerUriBase;
	}

	public String getClientId() {
		return clientId;
	}

	public String getColor() {
		return color;
	}


	/**
	 * A non-empty base from ServerConfigManager takes precedence, and the stored value is only the
	 * fallback. getFileServerUri follows the same rule, using a non-null Uri from the config.
	 */
	public String getFileServerUriBase() {
		String url = ServerConfigManager.getInstance().getFileServerUriBase();
		if (!StringUtils.isEmpty(url)) {
			return url;
		}
		return fileServerUriBase;
	}

	public Uri getFileServerUri() {
		Uri uri = ServerConfigManager.getInstance().getFileServerUri();
		if (uri != null) {
			return uri;
		}
		return fileServerUri;
	}

	public void setUserId(String id) {
		this.userId = id;
	}

	public String getUserId() {
		return userId;
	}

	public String getLoginAccountName() {
		return loginAccountName;
	}

	public String getName() {
		return name;
	}

	public String getPainterServerUri() {
		return painterServerUri;
	}

	public String getPressColor() {
		return pressColor;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String mToken) {
		this.token = mToken;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * Switching education also clears superManager, so that flag has to be set again after this
	 * call if it still applies.
	 */
	public void setEducationId(String educationId) {
		this.educationId = educationId;
		superManager = false;
	}

	@Override
	public String toString() {
		return "UserInfo{" +
				"mId='" + userId + '\'' +
				", mLoginAccountName='" + loginAccountName + '\'' +
				", mToken='" + token + '\'' +
				", mMqttServerURI='" + mqttServerUri + '\'' +
				", mFileServerURIBase='" + fileServerUriBase + '\'' +
				", mFileServerURIBaseUri=" + fileServerUri +
				", mClientId='" + clientId + '\'' +
				", mAvatar='" + avatar + '\'' +
				", mBusinessServerURIBase='" + businessServerUriBase + '\'' +
				", mType='" + type + '\'' +
				", mPainerServerURI='" + painterServerUri + '\'' +
				", name='" + name + '\'' +
				", color='" + color + '\'' +
				", pressColor='" + pressColor + '\'' +
				", fontColor='" + fontColor + '\'' +
				", tipColor='" + tipColor + '\'' +
				", isSuMannger=" + superManager +
				", mEducationId='" + educationId + '\'' +
				", isVisitor=" + visitor +
				'}';
	}


	public int describeContents() {
		return 0;
	}

	/**
	 * Writes thirteen strings in a fixed order that readFromParcel reads back. name,
	 * painterServerUri, educationId, visitor and superManager are not carried.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userId);
		out.writeString(loginAccountName);
		out.writeString(token);
		out.writeString(mqttServerUri);
		out.writeString(fileServerUriBase);
		out.writeString(businessServerUriBase);
		out.writeString(clientId);
		out.writeString(avatar);
		out.writeString(type);
		out.writeString(color);
		out.writeString(pressColor);
		out.writeString(fontColor);
		out.writeString(tipColor);
	}

	protected void readFromParcel(Parcel in) {

		userId = in.readString();
		loginAccountName = in.readString();
		token = in.readString();
		mqttServerUri = in.readString();
		fileServerUriBase = in.readString();
		// Runs right after fileServerUriBase is read so that the derived Uri matches the restored
		// base.
		parseFileServerUri();
		businessServerUriBase = in.readString();
		clientId = in.readString();
		avatar = in.readString();
		type = in.readString();
		color = in.readString();
		pressColor = in.readString();
		fontColor = in.readString();
		tipColor = in.readString();

	}


	public void setBusinessServerUriBase(String businessServerUriBase) {
		this.businessServerUriBase = businessServerUriBase;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setLoginAccountName(String loginAccountName) {
		this.loginAccountName = loginAccountName;
	}

	public String getMqttServerUri() {
		return mqttServerUri;
	}

	public void setMqttServerUri(String mqttServerURI) {
		this.mqttServerUri = mqttServerURI;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPainterServerUri(String painterServerUri) {
		this.painterServerUri = painterServerUri;
	}

	public void setPressColor(String pressColor) {
		this.pressColor = pressColor;
	}

	public void setTipColor(String tipColor) {
		this.tipColor = tipColor;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	/**
	 * Restoring from a Parcel makes the new object the shared instance, replacing whatever
	 * getInstance held before.
	 */
	private UserInfo(Parcel in) {
		readFromParcel(in);
		instance = this;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void resetSuperManager() {
		this.superManager = false;
	}

	public void setFileServerUriBase(String fileServerUriBase) {
		this.fileServerUriBase = fileServerUriBase;
		parseFileServerUri();
	}


	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse. A null or
	 * empty color falls back to the link_text color resource.
	 */
	public int resolveColor(Context context) {
		if (!StringUtils.isEmpty(color)) {
			return Color.parseColor(color);
		}
		return context.getResources().getColor(R.color.link_text);
	}

	/** The signed-in user (the shared instance). */
	public static UserInfo getCurrent() {
		return getInstance();
	}

	/** A visitor may not use what a signed-in member may. */
	public static boolean isRestricted() {
		// True only when the shared instance's visitor field is set.
		return getInstance().visitor;
	}

	/** The theme color as the server gave it (see {@link #resolveColor}). */
	public String getColor2() {
		return color;
	}

	public String getThemeColor() {
		return color;
	}

	public String getUserName() {
		return name;
	}

	public String getUserType() {
		return type;
	}

	public String getTokenId() {
		return token;
	}

	public String getServerUrl() {
		return businessServerUriBase;
	}

	/** The host of the user's business server, null when there is none. */
	public String getServerHost() {
		return hostOf(businessServerUriBase);
	}

	/** The host of the user's file server, the other server that takes the user's token. */
	public String getBackupHost() {
		// Goes through getFileServerUriBase, so a base from the server config wins over the stored
		// one.
		return hostOf(getFileServerUriBase());
	}

	/**
	 * Returns null for an empty URL, for a parse that throws, and, through Uri.getHost, for a URL
	 * that has no host part.
	 */
	private static String hostOf(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		try {
			return Uri.parse(url).getHost();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Clears the super-manager flag and the education id together.
	 */
	public void resetEducation() {
		superManager = false;
		educationId = null;
	}
}
