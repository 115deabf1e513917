/*
 * Heuristically detects whether an Android device is rooted. isRooted runs five independent probes
 * in order: a package file under /system/app, an su binary in common bin directories, non-empty
 * output from running which su, a write-then-read round trip under /data, and launching su itself.
 * It returns true at the first probe that succeeds. The probes share no state and lean on the file
 * helpers and execCommand, while md5 is a separate hex digest helper. Exceptions inside a probe
 * are logged or printed and treated as a negative result.
 */
package cn.soldalix.groups.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 安全检测工具类
 *
 */
public final class SecurityUtil {

    private static final char[] digitsUpper = { '0', '1', '2', '3', '4', '5',
                                                '6', '7', '8', '9', 'A', 'B',
                                                'C', 'D', 'E', 'F' };

    private static final String[] digitsLowerAlpha = { 
        "g", "7", "-", "c", "9", "d", "b", "8", "f", "0", "1", "e", "k",
        "h", "5", "j", "l", "i", "m", "o", "z", "p", "n", "q", "s", "6",
        "t", "u", "r", "v", "4",  "x", "a", "y", "2", "w", "3"
    };


    /**
     * Returns the digest as 32 lowercase hex characters, or null if the digest cannot be computed.
     */
    public static String md5(byte[] by) {
        String md5Str = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(by);
            byte[] digest = md5.digest();
            StringBuilder sb = new StringBuilder(2 * digest.length);
            for (byte b : digest) {
                int v = b & 0xff;
                // Integer.toHexString drops leading zeros, so values below 16 need a padding zero:
                // a byte 0x0A gives v = 10 and appends "0a" rather than "a".
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e1) {
            FileLogger.errorWithThrowable("SecurityUtil", "getMD5 error", e1);
            return md5Str;
        }
    }
    
    /**
     * Starts su, sends it an exit command and blocks until the process ends; only an exit value of
     * 0 counts as rooted, and any exception, such as su not being found, gives false.
     */
    public static boolean canExecSu() {
        boolean rooted = false;
        DataOutputStream os = null;
        try {
            FileLogger.debug("SecurityUtil", "to exec su");
            Process process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            int exitValue = process.waitFor();
            FileLogger.debug("SecurityUtil", "exitValue=" + exitValue);
            if (exitValue == 0) {
                rooted = true;
            }
        } catch (Exception e) {
            FileLogger.debug("SecurityUtil", "Unexpected error - Here is what I know: ");
        } finally {
            IoUtils.closeQuietly(os);
        }

        return rooted;
    }

    /**
     * Only checks that a file named su exists in one of the five directories; it does not check
     * that the file is executable.
     */
    public static boolean hasSuFile() {
        String[] binPaths = new String[] {
                "/system/bin/",
                "/system/xbin/",
                "/system/sbin/",
                "/sbin/",
                "/vendor/bin/"
        };
        try {
            for (String binPath : binPaths) {
                File su = new File(binPath + "su");
                if (su.exists()) {
                    FileLogger.debug("SecurityUtil", "find su in : " + binPath);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean hasWhichSu() {
        // Any output line from which su counts as found; a failed launch makes execCommand return
        // null instead of a list.
        ArrayList<String> execResult = execCommand(new String[] {"/system/xbin/which", "su"});
        FileLogger.debug("SecurityUtil", Utility.isCollectionNotEmpty(execResult) ? "execResult=" + execResult.toString() : "execResult=null");
        return Utility.isCollectionNotEmpty(execResult);
    }
    
    public static boolean hasSuperuserApk() {
        try {
            File f = new File("/system/app/Superuser.apk");
            if (f.exists()) {
                FileLogger.debug("SecurityUtil", "/system/app/Superuser.apk exist");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Probes run from file checks to process launches and stop at the first positive result;
     * isDataWritable leaves a test file behind under /data.
     */
    public static boolean isRooted() {
        if (hasSuperuserApk()) {
            return true;
        }

        if (hasSuFile()) {
            return true;
        }

        // try execute commands
        if (hasWhichSu()) {
            return true;
        }

        // try writing to and reading back from /data
        if (isDataWritable()) {
            return true;
        }

        // try executing su
        if (canExecSu()) {
            return true;
        }

        
        // rooted not found!
        return false;
    }
    
    /**
     * Returns null when the command cannot be started, otherwise the lines of its standard output,
     * which may be empty or, after a read error, partial; standard error is not read.
     */
    public static ArrayList<String> execCommand(String[] command) {
        Process process = null;
        try {
            // Executes the command.
            FileLogger.debug("SecurityUtil", "to shell exec which for find su :");
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return null;
        }
        ArrayList<String> output2 = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                FileLogger.debug("SecurityUtil", "–> Line received: " + line);
                output2.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        FileLogger.debug("SecurityUtil", "–> Full response was: " + output2);
        return output2;
    }
    
    /**
     * Succeeds only when the exact text written is read back, so a failed write or a missing or
     * different file gives false; the test file is not deleted afterwards.
     */
    public static boolean isDataWritable() {
        try {
            FileLogger.debug("SecurityUtil", "to write /data");
            Boolean writeOk = writeFile("/data/su_test", "test_ok");
            FileLogger.debug("SecurityUtil", writeOk ? "write ok" : "write failed");
            
            FileLogger.debug("SecurityUtil", "to read /data");
            String str = readFile("/data/su_test");
            FileLogger.debug("SecurityUtil", "strRead=" + str);
            FileLogger.debug("SecurityUtil", "strRead=" + str);
            return "test_ok".equals(str);
        } catch (Exception e) {
            FileLogger.debug("SecurityUtil", "Unexpected error - Here is what I know: "
                    + e.getMessage());
            return false;
        }
    }
    
    /**
     * Creates or overwrites the file with the message encoded in the platform default charset,
     * returning false on any exception.
     */
    public static Boolean writeFile(String fileName, String message) {
        try {
            FileOutputStream fout = new FileOutputStream(fileName);
            fout.write(message.getBytes());
            fout.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Returns the whole file decoded with the platform default charset, or null if it cannot be
     * opened or read.
     */
    public static String readFile(String fileName) {
        File fileDir = new File(fileName);
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fileDir);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bytes;
            // Reads in 1024-byte chunks until read reports end of stream; a 2500-byte file is read
            // as 1024, 1024 and 452 bytes.
            while ((bytes = fin.read(buffer)) > 0) {
                baos.write(buffer, 0, bytes);
            }
            String strResult = new String(baos.toByteArray());
            FileLogger.debug("SecurityUtil", strResult);
            return strResult;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fin);
        }
        return null;
    }
}
