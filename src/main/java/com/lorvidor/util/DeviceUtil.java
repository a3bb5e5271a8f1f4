/*
 * Static helpers for device data and files: Wi-Fi MAC lookup, file MD5, AES encryption to Base64,
 * network state checks, file writing and finding the foreground package. The public static fields
 * are global values shared across callers. Of the methods here, only aesEncrypt reads one (aesIv,
 * as the cipher IV), and only getNetworkType writes one (networkSubtype, as a side output).
 */
package com.lorvidor.util;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceUtil {

    public static boolean enabled = false;
    /** App Version. */
    public static String appVersion = null;
    @SuppressWarnings("UnusedDeclaration")
    public static Integer errorCode = 0;

    public static String token = null;

    /** 用户ID. */
    public static String userId = null;

    /** 渠道号. */
    public static String channel = null;

    public static String model = null;
    public static String osVersion = null;
    @SuppressWarnings("UnusedDeclaration")
    public static Boolean isRooted = false;
    @SuppressWarnings("UnusedDeclaration")
    public static Boolean isEmulator = false;
    /** 网络状态. */
    public static int networkType = 0;
    /**
     * Written by getNetworkType only when the active network is mobile; otherwise it keeps its
     * previous value.
     */
    public static int networkSubtype = 0;
    public static String carrier = null;
    @SuppressWarnings("UnusedDeclaration")
    public static String region = null;
    public static String language = null;
    public static String aesKey = "YOUR_AES_KEY_16B";  // AES的KEY
    /**
     * Used as the CBC IV by aesEncrypt. Its bytes must be exactly 16 long, the AES block size, or
     * encryption fails and returns null.
     */
    public static String aesIv = "1234567812345678";   // AES的向量
    @SuppressWarnings("UnusedDeclaration")
    public static String deviceName = null;
    @SuppressWarnings("UnusedDeclaration")
    public static int runningTaskId = -1;
    @SuppressWarnings("UnusedDeclaration")
    public static long lastTimestamp = -1;
    @SuppressWarnings("UnusedDeclaration")
    public static Boolean isForeground = false;
    public static int bootCount = 0;
    public static int launchCount = 0;

    /** Tag. */
    static String TAG = "ToolFunction";

    /**
     * 本函数用于获取Mac地址, 取不到时返回NULL.
     * @param context Context实例
     * @return 无线网卡的Mac地址
     */
    public static String getMacAddress(final Context context) {
        String macAddress = null;
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (null != wifiInfo) {
            macAddress = wifiInfo.getMacAddress();
            // A null or zero-length MAC is reported as null, so callers need to test only for
            // null.
            if (macAddress == null || macAddress.length() == 0) {
                macAddress = null;
            }
        }
        return macAddress;
    }

    /**
     * Calculate file's MD5 digest.
     * @param file file
     * @return MD5 string
     */
    public static String md5(File file) {
        // Directories and missing paths return null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        byte buffer[] = new byte[1024];
        int len;
        // Reads in 1024-byte chunks so a large file is hashed without being loaded whole. Any
        // failure, including a missing MD5 provider, returns null.
        try (FileInputStream in = new FileInputStream(file)) {
            digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // BigInteger drops leading zero bytes, so %032x pads back to 32 lowercase hex digits; a
        // digest that starts with byte 0x0a prints as 0a, not a.
        return String.format("%032x", bigInt);
    }

    /**
     * Aes encrypt string, and output Base64 string.<br />
     * Aes cipher is 'AES/CBC/NoPadding', content is zero-padded to the block size.
     * @param key 密钥
     * @param content 加密内容
     * @return Encrypted String
     */
    public static String aesEncrypt(String key, final String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            // getBytes uses the platform default charset, so the ciphertext of non-ASCII content
            // depends on that charset.
            byte[] dataBytes = content.getBytes();
            int plaintextLength = dataBytes.length;
            // NoPadding needs a whole number of blocks, so the length is rounded up: 20 bytes with
            // block size 16 gives 20 + (16 - 4) = 32.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }

            byte[] plaintext = new byte[plaintextLength];
            // A new byte array is zero-filled, so the bytes after the content are zeros, and
            // decryption yields them as trailing zero bytes.
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

            // The key comes from the parameter, not from aesKey. Its byte length must be a valid
            // AES key size (16, 24 or 32) or init throws and null is returned.
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(aesIv.getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal(plaintext);
            // Base64.DEFAULT wraps long output into lines and adds a trailing newline.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * check current network state.
     * @param context Context
     * @return Network Type (ConnectivityManager.TYPE_*), -1: 无ConnectivityManager, -2: 无可用网络, -3: 网络未连接
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        NetworkInfo info = null;
        if (manager == null) {
            return -1;
        } else {
            info = manager.getActiveNetworkInfo();
        }
        if (info == null) {
            return -2;
        } else {
            /* 网络已经不可用 */
            if (!info.isAvailable() || !info.isConnected()) {
                // A network that exists but is unavailable or not yet connected gives -3, while
                // isNetworkAvailable still returns true for one that is available but not
                // connected.
                return -3;
            } else {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    networkSubtype = info.getSubtype();
                }
                return type;
            }
        }
    }

    /**
     * 写文件. <br />
     * Note:this function will clear file's content.
     * @param path 文件名
     * @param content 待写入的文件内容
     */
    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        try {
            // append false truncates an existing file. A missing file is created, but its parent
            // directory must already exist or the IOException path returns false.
            FileWriter fWriter = new FileWriter(file, false);
            BufferedWriter buWriter = new BufferedWriter(fWriter);
            buWriter.write(content);
            // A line separator is always written after content, so the file ends with one more
            // line break than content itself has.
            buWriter.newLine();
            buWriter.flush();
            fWriter.flush();
            buWriter.close();
            fWriter.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 判断网络状态 */
    public static boolean isNetworkAvailable(Context activity) {
        if (null == activity) {
            return false;
        }
        ConnectivityManager connect = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connect.getActiveNetworkInfo();
        if (null == info) {
            return false;
        }
        // Only availability is checked, not the connection, so this can be true where
        // getNetworkType returns -3.
        return info.isAvailable();
    }

    /**
     * Returns the package in the foreground. Before Lollipop it takes the top running task; from
     * Lollipop on it picks, from usage stats, the app used most recently.
     */
    public static String getTopPackageName(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager manager = (ActivityManager)context.getSystemService(
                    Context.ACTIVITY_SERVICE
            );
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            if (runningTaskInfos == null) {
                return null;
            }
            ActivityManager.RunningTaskInfo topTaskInfo = runningTaskInfos.get(0);
            if (topTaskInfo == null) {
                return null;
            }
            return topTaskInfo.topActivity.getPackageName();
        } else {
            // Looks up the usage stats service by name. Without usage access granted to the app,
            // the query returns no entries and the method returns null.
            UsageStatsManager mUsageStatsManager = (UsageStatsManager)context.getSystemService(
                    "usagestats"
            );
            // The query window is the last 5000 ms, so an app not used within that span is not
            // seen; INTERVAL_DAILY only selects the bucket size.
            long time = System.currentTimeMillis();
            // 获得当前应用程序的使用信息, 如: 包名, 使用总时长, 上一次使用时间等
            List< UsageStats > stats = mUsageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_DAILY, time - 5000, time
            );
            if (stats == null || stats.size() == 0) {
                return null;
            }
            // 返回的UsageStats中, 上一次使用时间最大的一个是当前运行的应用
            SortedMap< Long, UsageStats > mySortedMap = new TreeMap<Long, UsageStats>();
            // Entries are keyed by last-use time, so the largest key is the most recent app; for
            // two equal times, the later entry in the list wins. Example: times 100 for A and 250
            // for B give lastKey 250, so B is returned.
            for (UsageStats usageStats : stats) {
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (mySortedMap.isEmpty()) {
                return null;
            }
            return mySortedMap.get(mySortedMap.lastKey()).getPackageName();
        }
    }
}
