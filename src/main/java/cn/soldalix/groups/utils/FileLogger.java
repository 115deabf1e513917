/*
 * Writes app log lines to a text file in the cache directory through one static auto-flushing
 * PrintWriter; warnings and errors also go to logcat. initLogFile opens the writer once storage is
 * ready, and until it succeeds every file write is skipped. setContext must be called before the
 * first formatted line, because LogFormatter's static initializer reads the context. Debug and
 * info lines are kept only for allowed tags, while warnings and errors are written for every tag.
 * A file found larger than the limit at open time is rolled over to log.1.txt.
 */
package cn.soldalix.groups.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FileLogger {

	/**
	 * Compared with the file length only when the file is opened; it is evaluated at class load,
	 * so MGApp's instance must exist by then.
	 */
	private static final long maxLogSize = MGApp.getInstance().getDiskCacheSize();

	/**
	 * Null until initLogFile succeeds. Because auto-flush is on, each println reaches the file at
	 * once.
	 */
	private static PrintWriter writer;
	private static Context context;
	/**
	 * Tags whose debug and info lines reach the file; contains() scans this list linearly.
	 */
	private static final ArrayList<String> allowedTags = new ArrayList<String>();
	static {
		allowedTags.add("MGAppEvent");
		allowedTags.add("DBHelper");
		allowedTags.add("MGException");
		allowedTags.add("BootReceiver");
		allowedTags.add("MqttEvent");
		allowedTags.add("UserManager");
		allowedTags.add("CoreServiceEvent");
		allowedTags.add("PAY");
		allowedTags.add("Mp4Recorder");
		allowedTags.add("VcMessageDetailFragment");
		allowedTags.add("InClassFragment");
		allowedTags.add("OkHttpUtil");
		allowedTags.add("MessageManager");
		allowedTags.add("IMManager");
		allowedTags.add("SendMessageProcess");
		allowedTags.add("ResendScheduler");
		allowedTags.add("GroupEvent");
		allowedTags.add("R_HTTP_EVENT");
        allowedTags.add("ApkDownloadManager");
        allowedTags.add("MGJobServer");
		allowedTags.add("VBookTagManager");
		allowedTags.add("VSReader");
		allowedTags.add("GTDataIntentService");

		allowedTags.add("MLIVE_AUDIENCE_ACTION");
		allowedTags.add("MLIVE_SDK");
		allowedTags.add("MLIVE_ANCHOR_ACTION");
		allowedTags.add("CCR_BASE");
        allowedTags.add("MLIVE_Anchor");
        allowedTags.add("MLIVE_Watch");
        allowedTags.add("MLIVE_MQTT");
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	// level: 1 debug, 2 info, 3 warn, 4 error; warnings and errors are written for any tag
	private static void writeLog(int level, String tag, String msg) {
		if (writer == null) {
			return;
		}
		// Example: debug("Foo", ...) with Foo not listed is dropped, while warn("Foo", ...) is
		// written.
		if (!allowedTags.contains(tag) && (level != 3 && level != 4)) {
			return;
		}
		// PrintWriter does not throw I/O errors, so this catch only covers runtime failures such
		// as one while formatting.
		try {
			writer.println(LogFormatter.format(level, tag, msg));
		} catch (RuntimeException ignored) {}
	}

	private static void writeLog(int level, String tag, String msg, Throwable tr) {
        if (writer == null) {
            return;
        }
        if (!allowedTags.contains(tag) && (level != 3 && level != 4)) {
            return;
        }
		try {
			writer.println(LogFormatter.format(level, tag, msg, tr));
		} catch (RuntimeException ignored) {}
	}

	public static void debug(String tag, String msg) {
		writeLog(1, tag, msg);
	}

	public static void info(String tag, String msg) {
		writeLog(2, tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg); // also write to logcat, without this, the message will only write to file
		writeLog(4, tag, msg);
	}

	public static void errorWithThrowable(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr); // also write to logcat
        writeLog(4, tag, msg, tr);
	}


	public static void warn(String tag, String msg) {
		Log.w(tag, msg); // also write to logcat
		writeLog(3, tag, msg);
	}

	public static void warnWithThrowable(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr); // also write to logcat
		writeLog(3, tag, msg, tr);
	}

	/**
	 * Index 0 or below gives log.txt, and any other index gives log.N.txt; for example, index 1
	 * gives the rolled-over log.1.txt.
	 */
	public static File getLogFile(int index) {
		String fileName;
		if (index < 1) {
			fileName = "log.txt";
		} else {
			fileName = String.format("log.%d.txt", index);
		}
		return new File(MGApp.getAppCacheDir(), fileName);
	}

	public static void initLogFile() {
		// Without ready storage the writer stays null and nothing is logged to file.
		if(!IoUtils.isStorageReady()){
			return;
		}

		// Only the first successful call opens the file; later calls do nothing.
		if (writer == null) {
			try {
				File file = getLogFile(0);
				boolean append = true;
				if (file.exists()) {
					if (file.length() > maxLogSize) {
						// 无法转存旧文件时清空当前文件
						append = false;
						File old = getLogFile(1);
						// An existing log.1.txt must be deleted before the rename. If that delete
						// or the rename fails, the current file is reopened in overwrite mode.
						boolean canRenameIfExists = old.exists() ? old.delete() : true;
						if (canRenameIfExists) {
							if (file.renameTo(old)) {
								append = true;
								file = getLogFile(0);	// 新的文件
							}
						}
					}
				}
				// After a rollover or an overwrite the file is empty, so the length check below
				// writes the device-info header.
				writer = new PrintWriter(new FileWriter(file, append), true);
				if (file.length() < 1) {
					// 刚开始写入log文件, 输出设备信息
					logDeviceInfo();
				}
			} catch (Exception ex) {
				// The failure reaches logcat only, because the writer is still null.
				FileLogger.errorWithThrowable("Log", "initLogFile error", ex);
			}
		}
	}

	/**
	 * Writes one info line of device and system details built by CrashHandler, joined with commas.
	 */
	public static void logDeviceInfo() {
		if (writer == null) {
			return;
		}
		try {
			StringBuilder sb = new StringBuilder();
			String split = ", ";
			CrashHandler.appendDeviceInfo(context, sb, split);
			sb.append(split);
			CrashHandler.appendSystemInfo(context, sb, split);
			writer.println(LogFormatter.format(2, "DeviceInfo", sb.toString()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void logMemoryInfo() {
		if (writer == null) {
			return;
		}
		try {
			StringBuilder sb = new StringBuilder();
			String split = "&";
			CrashHandler.appendMemoryInfo(context, sb, split);
			writer.println(LogFormatter.format(2, "MemoryInfo", sb.toString()));
		} catch (Exception ex) {
		}
	}

	public static void logSdCardLoaded() {
		PrintWriter w = writer;
		if (w == null) {
			return;
		}
		try {
			w.println(LogFormatter.format(2, "SDCard", "Loaded"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void logServerInfo() {
		if (writer == null) {
			return;
		}
		// With no auto-login account recorded, nothing is written.
		ContentQueries.LoginAccount la = ContentQueries.LoginAccount.queryAutoLogin(context);
		if (la == null) {
			return;
		}
		String bsv = la.getBsv();
		String fsv = la.getFsv();
		String csv = la.getCsv();
		StringBuilder sb = new StringBuilder();
		try {
			if (bsv != null && bsv.length() > 0) {
				// Only element 1 of each split value is logged, for example "B=" plus that
				// element. A value that splits into fewer than two parts throws, and the catch
				// below drops the whole line.
				String[] ret = UserManager.splitSeparated(bsv);

				sb.append("B=").append(ret[1]).append(";");
			}
			if (csv != null && csv.length() > 0) {
				String[] ret = UserManager.splitSeparated(csv);
				sb.append("C=").append(ret[1]).append(";");
			}
			if (fsv != null && fsv.length() > 0) {
				String[] ret = UserManager.splitSeparated(fsv);
				sb.append("F=").append(ret[1]);
			}
			writer.println(LogFormatter.format(2, "SrvInfo", sb.toString()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void logVersionInfo() {
		if (writer == null) {
			return;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			writer.println(LogFormatter.format(2, "VerInfo", StringUtils.concat(info.versionName, "_", String.valueOf(info.versionCode))));
		} catch (Exception ignored) {}
	}

	/**
	 * 记录未处理的异常
	 */
	public static void logUncaughtException(Thread t, Throwable e) {
		// A crash can arrive before the file was opened, so opening is tried once more here.
		if (writer == null) {
			initLogFile();
		}
		if (writer == null) {
			return;
		}

		final String tag = "MGException";
		String split = "&";
		final StringBuilder sb = new StringBuilder();
		CrashHandler.appendDeviceInfo(context, sb, split);
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sb.append(split).append("Ver=").append(info.versionName).append('_').append(info.versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Level 4 is written for any tag, so this line passes the tag filter.
		writeLog(4, tag, sb.toString());

		try {
			// The full stack trace goes straight to the file, and flush pushes it out before the
			// process may end.
			e.printStackTrace(writer);
			writer.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 仅供LogcatUtil使用
	 * @param s 要写入log文件的字符串
	 */
	static void writeRaw(String s) {
		if (writer == null) {
			return;
		}
		try {
			// Written as is, without the tag filter or the timestamp prefix.
			writer.println(s);
		} catch (RuntimeException ignored) {}
	}

	/**
	 * Formats lines as "MM-dd HH:mm:ss.SSS: userId: I/processTag/tag: msg"; the userId part is
	 * left out when it is null.
	 */
	private static class LogFormatter {

		private static final String processTag;
		private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

		static {
			// Runs on first use of LogFormatter, so FileLogger's context must be set by then. For
			// the main process the tag is the pid. For a secondary process it is the pid plus the
			// text after ':'; for example, pid 1234 in a process named with suffix ":push" gives
			// 1234push. Otherwise the tag is empty.
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			String pkgName = context.getPackageName();
			String tag = null;
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			if (list != null) {
				int pid = android.os.Process.myPid();
				for (ActivityManager.RunningAppProcessInfo ra : list) {
					if (ra.pid == pid) {
						String p = ra.processName;
						if (p.equals(pkgName)) {
							tag = String.valueOf(pid);
							break;
						}
						if (p.indexOf(':') > 0) {
							tag = pid + p.substring(p.indexOf(':') + 1);
							break;
						}
					}
				}
			}
			if (tag == null) {
				tag = "";
			}
			processTag = tag;
		}

		public static String format(int level, String tag, String msg) {
			return format(level, tag, msg, null);
			
		}
		public static String format(int level, String tag, String msg, Throwable tr) {
			StringBuilder sb = new StringBuilder();
			// SimpleDateFormat is not thread-safe, so the shared instance is locked while
			// formatting.
			synchronized (timeFormat) {
				sb.append(timeFormat.format(new Date()));
			}
			sb.append(": ");
			String userId = UserInfo.getInstance().getUserId();
	        if (userId != null) {
	        	sb.append(userId).append(": ");
	        }
			// Levels 1 to 4 map to D, I, W and E; any other value prints V.
			switch (level) {
			case 1:
				sb.append("D");
				break;
			case 2:
				sb.append("I");
				break;
			case 3:
				sb.append("W");
				break;
			case 4:
				sb.append("E");
				break;
			default:
				sb.append("V");
				break;
			}
			sb.append("/").append(processTag);
			sb.append("/").append(tag);
			sb.append(": ").append(msg);
			if (tr != null) {
				// Only the throwable's toString is appended, on an indented new line, not its
				// stack trace.
				sb.append("\n\t\t\t\t").append(tr.toString());
			}
			return sb.toString();
		}
		
	}

	public static void error(String tag, String msg, Throwable tr) {
		errorWithThrowable(tag, msg, tr);
	}

	public static void logSdCardInfo() {
		logSdCardLoaded();
	}
}
