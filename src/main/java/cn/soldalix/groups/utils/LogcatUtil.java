/*
 * Runs the logcat command to clear the device log or to dump it. A dump copies at most maxLines
 * lines, either into FileLogger's file or into a supplied Writer. Failures are reported through
 * FileLogger, and the reader is closed in every case.
 */
package cn.soldalix.groups.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;

public final class LogcatUtil {

	public static void clearLogcat() {
		try {
			Runtime.getRuntime().exec(new String[] {"logcat", "-c"});
		} catch (Exception ex) {
			FileLogger.errorWithThrowable("Logcat", "clear error", ex);
		}
	}

	public static void captureLogcat(final int maxLines) {
		BufferedReader reader = null;
		try {
			// -d dumps the current buffer and exits, and -v time puts a timestamp on each line.
			Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			int count = 0;

			while ((line = reader.readLine()) != null) {
				// count is compared before it is incremented, so a maxLines of 3 copies three
				// lines and the fourth read ends the loop; zero or a negative value copies
				// nothing.
				if (count++ < maxLines) {
					FileLogger.writeRaw(line);
				} else {
					break;
				}
			}

		} catch (Exception ex) {
			FileLogger.errorWithThrowable("Logcat", "capture error", ex);
		} finally {
			IoUtils.close(reader);
		}
	}

    public static void captureLogcatTo(final Writer writer, final int maxLines) {
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            int count = 0;

            while ((line = reader.readLine()) != null) {
                if (count++ < maxLines) {
                    // Lines are written with no separator between them, and the supplied writer is
                    // neither flushed nor closed here.
                    writer.write(line);
                } else {
                    break;
                }
            }

        } catch (Exception ex) {
            FileLogger.errorWithThrowable("Logcat", "capture error", ex);
        } finally {
            IoUtils.close(reader);
        }
    }

}
