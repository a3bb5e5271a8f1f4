/*
 * Gathers device, SIM, package, network and display facts on Android into public static fields,
 * and offers standalone helpers for root checks, permission checks, network state, kernel version,
 * APK digest, AES encryption and external storage. init delegates to loadDeviceInfo, which fills
 * the fields once and skips later calls unless forced, using versionCodeText as its loaded marker.
 * Per-slot telephony queries go through reflection in invokeTelephonyMethod and isSimStateReady,
 * so a vendor method that is absent turns into a null result or a signaled failure rather than a
 * crash. Callers should read the static fields only after loadDeviceInfo has run.
 */
package com.lorvidor.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 设备信息获取类
 */
public final class DeviceInfo
{
    /**
     * Stays 0 until loadDeviceInfo reads the package info successfully.
     */
    public static Integer versionCode = 0;
    /**
     * Null means loadDeviceInfo has not completed a package lookup; it is set only when
     * getPackageInfo succeeds, so a failed lookup makes the next call reload everything.
     */
    public static String  versionCodeText;
    public static String  versionName = null;

    /**
     * After loading, holds the first of the collected IDs that are at least 10 characters long;
     * deviceId2 and deviceId3 hold the second and third, or "" when there are fewer.
     */
    public static String deviceId  = null;
    public static String deviceId2 = null;
    public static String deviceId3 = null;

    public static String  subscriberId = null;
    /**
     * simReady covers the first slot and simReady2 the second; both are recomputed on every load.
     */
    public static Boolean simReady     = false;
    public static Boolean simReady2    = false;

    public static int lastState = 0;

    /**
     * Written only by getNetworkType, and only when the active network is mobile; otherwise it
     * keeps its previous value.
     */
    public static int networkSubtype = 0;

    public static String packageName       = null;
    public static String simOperator       = null;
    public static String simSerialNumber   = null;
    public static String aesKey            = "YOUR_AES_KEY_16B";
    /**
     * aesEncrypt always uses these bytes as the CBC IV, so their encoded length must equal the AES
     * block size of 16 for cipher init to succeed.
     */
    public static String aesIv             = "1234567812345678";
    public static String macAddress        = null;
    public static int    lastIndex         = -1;
    public static long   startTime         = -1L;
    /**
     * Set from isRooted during each load.
     */
    public static Boolean rooted    = false;

    /**
     * Pixel sizes captured by loadDeviceInfo; they stay 0 until a load completes.
     */
    public static int screenHeight = 0;
    public static int screenWidth  = 0;

    static String   tag = "ToolFunction";

    /**
     * Looks up a public method taking one int on the runtime class of the TelephonyManager, calls
     * it with the slot, and returns the result's toString. Any failure, such as a missing method,
     * a null service or an invocation error, is printed and yields null, so callers never receive
     * an exception from here.
     */
    private static String invokeTelephonyMethod(Context paramContext, String methodName, int slot) {
        String str = null;
        TelephonyManager telephonymanager = (TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> managerClass = Class.forName(telephonymanager.getClass().getName());
            Method   method       = managerClass.getMethod(methodName, int.class);
            Object[] args         = new Object[1];
            args[0] = Integer.valueOf(slot);
            Object obj = method.invoke(telephonymanager, args);
            if (obj != null) {
                str = obj.toString();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return str;
    }

    /**
     * Encrypts with the given key and the shared aesIv, returning Base64 text, or null if anything
     * fails, for example a key whose byte length is not a valid AES size.
     */
    public static String aesEncrypt(String keyStr, String input) {
        try {
            final Cipher cip = Cipher.getInstance("AES/CBC/NoPadding");
            int blen = cip.getBlockSize();
            byte[] bInput = input.getBytes();
            int len = bInput.length;
            // NoPadding requires whole blocks, so the length is rounded up: a 20-byte input with
            // 16-byte blocks gives 20 % 16 = 4, so len = 20 + 12 = 32.
            if ((len % blen) != 0) {
                len += (blen - (len % blen));
            }
            byte[] bInputAll = new byte[len];
            // The bytes past the input stay at their array default of zero and act as the padding.
            System.arraycopy(bInput, 0, bInputAll, 0, bInput.length);
            final SecretKeySpec sks = new SecretKeySpec(keyStr.getBytes(), "AES");
            final IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());
            cip.init(Cipher.ENCRYPT_MODE, sks, iv);
            // Base64.DEFAULT wraps long output with line breaks and ends with a newline, which
            // consumers of the text must tolerate.
            return Base64.encodeToString(cip.doFinal(bInputAll), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 初始化基础设备信息
     */
    public static void init(Context paramContext) {
        loadDeviceInfo(paramContext, false);
    }

    /**
     * 加载基础设备信息
     */
    public static void loadDeviceInfo(Context paramContext, boolean force)
    {
        // Runs on the first call, or again on a forced call; versionCodeText doubles as the
        // "already loaded" flag.
        if ((force) || (versionCodeText == null))
        {
            // These direct TelephonyManager calls are not wrapped in a try, so an exception here,
            // such as a missing phone-state permission, propagates out and leaves every later
            // field untouched.
            TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = localTelephonyManager.getDeviceId();
            subscriberId = localTelephonyManager.getSubscriberId();
            simOperator = localTelephonyManager.getSimOperator();
            simSerialNumber = localTelephonyManager.getSimSerialNumber();
            packageName = paramContext.getPackageName();
            WifiInfo localWifiInfo = ((WifiManager)paramContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (localWifiInfo != null) {
                macAddress = localWifiInfo.getMacAddress();
                // An empty MAC is treated like a missing one and ends up as "" below.
                if (macAddress != null && macAddress.length() == 0) {
                    macAddress = null;
                }
            } else {
                macAddress = null;
            }
            rooted = isRooted();
            // Null results become "" so consumers and the ID list below always see non-null
            // strings.
            if (subscriberId == null) {
                subscriberId = "";
            }
            if (deviceId == null) {
                deviceId = "";
            }
            if (macAddress == null) {
                macAddress = "";
            }
            PackageManager localPackageManager = paramContext.getPackageManager();
            try {
                PackageInfo localPackageInfo = localPackageManager.getPackageInfo(paramContext.getPackageName(), 0);
                // Setting versionCodeText here is what makes later unforced calls skip the whole
                // load.
                versionCodeText = String.valueOf(localPackageInfo.versionCode);
                versionCode = localPackageInfo.versionCode;
                versionName = localPackageInfo.versionName;
            } catch (PackageManager.NameNotFoundException localNameNotFoundException1) {
                localNameNotFoundException1.printStackTrace();
            }
            // Cleared first so a forced reload never keeps stale secondary IDs.
            deviceId2 = "";
            deviceId3 = "";
            String slot0Id = null;
            String slot1Id = null;
            String slot2Id = null;
            // Collects candidate IDs in discovery order, starting with the primary ID even when it
            // is "", so duplicates reported by several APIs are kept only once.
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(deviceId);
            // invokeTelephonyMethod already swallows its own errors, so a missing method simply
            // leaves that slot's ID null.
            try
            {
                slot0Id = invokeTelephonyMethod(paramContext, "getDeviceIdGemini", 0);
                slot1Id = invokeTelephonyMethod(paramContext, "getDeviceIdGemini", 1);
                slot2Id = invokeTelephonyMethod(paramContext, "getDeviceIdGemini", 2);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // contains compares with equals, so the same ID reported for several slots or by
            // several methods is added once.
            if ((slot0Id != null) && (!ids.contains(slot0Id))) {
                ids.add(slot0Id);
            }
            if ((slot1Id != null) && (!ids.contains(slot1Id))) {
                ids.add(slot1Id);
            }
            if ((slot2Id != null) && (!ids.contains(slot2Id))) {
                ids.add(slot2Id);
            }
            try {
                slot0Id = invokeTelephonyMethod(paramContext, "getDeviceId", 0);
                slot1Id = invokeTelephonyMethod(paramContext, "getDeviceId", 1);
                slot2Id = invokeTelephonyMethod(paramContext, "getDeviceId", 2);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if ((slot0Id != null) && (!ids.contains(slot0Id))) {
                ids.add(slot0Id);
            }
            if ((slot1Id != null) && (!ids.contains(slot1Id))) {
                ids.add(slot1Id);
            }
            if ((slot2Id != null) && (!ids.contains(slot2Id))) {
                ids.add(slot2Id);
            }
            slot0Id = null;
            slot1Id = null;
            slot2Id = null;
            try {
                slot0Id = invokeTelephonyMethod(paramContext, "getImei", 0);
                slot1Id = invokeTelephonyMethod(paramContext, "getImei", 1);
                slot2Id = invokeTelephonyMethod(paramContext, "getImei", 2);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // These checks also skip empty strings; the length filter below would drop them
            // anyway.
            if ((slot0Id != null) && (slot0Id.length() > 0) && (!ids.contains(slot0Id))) {
                ids.add(slot0Id);
            }
            if ((slot1Id != null) && (slot1Id.length() > 0) && (!ids.contains(slot1Id))) {
                ids.add(slot1Id);
            }
            if ((slot2Id != null) && (slot2Id.length() > 0) && (!ids.contains(slot2Id))) {
                ids.add(slot2Id);
            }
            // Drops every ID shorter than 10 characters, including the "" placeholder, stepping i
            // back to re-check the element that shifts into place. Example: ["",
            // "123456789012345", "abc"] loses "" at index 0, keeps the 15-character ID, then loses
            // "abc", leaving one entry.
            for (int i = 0; i < ids.size(); i++)
            {
                if (ids.get(i).length() >= 10) continue;
                ids.remove(i);
                i--;
            }
            // If every candidate was dropped, deviceId keeps the primary value read earlier, which
            // may be "" or shorter than 10 characters.
            if (ids.size() > 0) {
                deviceId = ids.get(0);
            }
            if (ids.size() > 1) {
                deviceId2 = ids.get(1);
            }
            if (ids.size() > 2) {
                deviceId3 = ids.get(2);
            }
            // Baseline from the standard single-SIM API, overridden below when a per-slot method
            // exists.
            if (localTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                simReady = true;
            } else {
                simReady = false;
            }
            simReady2 = false;
            // isSimStateReady throws when a method is unavailable, so the vendor per-slot call is
            // tried first and the per-slot getSimState is the fallback. If slot 0 fails in both,
            // simReady keeps the baseline, and simReady2 stays false.
            try {
                simReady = isSimStateReady(paramContext, "getSimStateGemini", 0);
                simReady2 = isSimStateReady(paramContext, "getSimStateGemini", 1);
            } catch (Exception exception) {
                exception.printStackTrace();
                try {
                    simReady = isSimStateReady(paramContext, "getSimState", 0);
                    simReady2 = isSimStateReady(paramContext, "getSimState", 1);
                } catch (Exception exception1) {
                    exception1.printStackTrace();
                }
            }
            paramContext.getSharedPreferences("display_metrix_info", Context.MODE_PRIVATE);
            // An Activity reports the metrics of its window's default display; any other Context
            // falls back to its resources' display metrics.
            if (paramContext instanceof Activity) {
                Display display = ((Activity) paramContext).getWindowManager().getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            } else {
                DisplayMetrics displayMetrics = paramContext.getResources().getDisplayMetrics();
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            }
        }
    }

    /**
     * Reports true when an su binary exists in either of two system paths; any exception while
     * checking gives false.
     */
    public static boolean isRooted() {
        boolean exists = false;
        try {
            if ((new File("/system/bin/su")).exists() || (new File("/system/xbin/su")).exists()) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Below API 23 it always returns true, since runtime permissions do not exist there. On newer
     * versions it calls checkSelfPermission(String) through reflection on the Context's runtime
     * class, and any reflection failure counts as not granted.
     */
    public static boolean checkPermission(Context context, String permissionName)
    {
        boolean permissionGranted = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return permissionGranted;
        }
        try {
            Class<?> cls = Class.forName(context.getClass().getName());
            Method method = cls.getMethod("checkSelfPermission", String.class);
            int result = (Integer) method.invoke(context, permissionName);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            permissionGranted = false;
        }
        return permissionGranted;
    }

    /**
     * Returns the ConnectivityManager type of the active network, or -1 when there is no
     * ConnectivityManager, -2 when there is no active network, and -3 when one exists but is not
     * both available and connected.
     */
    public static int getNetworkType(Context paramContext)
    {
        int networkType = -1;
        ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (localConnectivityManager != null)
        {
            NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
            if (localNetworkInfo != null)
            {
                if ((localNetworkInfo.isAvailable()) && (localNetworkInfo.isConnected()))
                {
                    networkType = localNetworkInfo.getType();
                    if (networkType == ConnectivityManager.TYPE_MOBILE) {
                        networkSubtype = localNetworkInfo.getSubtype();
                    }
                }
                else
                {
                    networkType = -3;
                }
            }
            else {
                networkType = -2;
            }
        }
        return networkType;
    }

    /**
     * Reads /proc/version and returns the token after the first "version ": "Linux version
     * 4.14.117-perf (builder) ..." yields "4.14.117-perf". It returns "" when the file cannot be
     * opened, or when the slicing goes out of range, for example when no space follows the
     * version.
     */
    public static String getKernelVersion() {
        String version = "";
        FileInputStream localFileInputStream;
        try {
            localFileInputStream = new FileInputStream("/proc/version");
        } catch (FileNotFoundException localFileNotFoundException) {
            localFileNotFoundException.printStackTrace();
            return version;
        }
        BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localFileInputStream), 8192);
        String content = "";
        try {
            while (true)
            {
                String line = localBufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Lines are joined with no separator, which is enough because only the first token
                // after "version " is wanted.
                content = new StringBuilder(String.valueOf(content)).append(line).toString();
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        } finally {
            // Both streams are closed whether or not reading failed, and a failure while closing
            // is only printed.
            try {
                localBufferedReader.close();
                localFileInputStream.close();
            } catch (IOException localIOException2) {
                localIOException2.printStackTrace();
            }
        }
        try {
            if (content != "") {
                int i = content.indexOf("version ");
                String afterVersion = content.substring(i + 8);
                int j = afterVersion.indexOf(" ");
                version = afterVersion.substring(0, j);
            }
        } catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
            localIndexOutOfBoundsException.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the lowercase hex MD5 of the installed APK at sourceDir, reading it in 1 KB chunks.
     * It returns "" when the package is unknown, and also on a read or digest error, because hex
     * is appended only after the whole file has been hashed.
     */
    public static String getApkMd5(Context paramContext, String paramString) {
        try {
            PackageManager localPackageManager = paramContext.getPackageManager();
            PackageInfo localPackageInfo = localPackageManager.getPackageInfo(paramString, 0);
            StringBuffer md5 = new StringBuffer();
            try {
                {
                    File localFile = new File(localPackageInfo.applicationInfo.sourceDir);
                    MessageDigest localMessageDigest = MessageDigest.getInstance("md5");
                    FileInputStream localFileInputStream = new FileInputStream(localFile);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int i = localFileInputStream.read(buffer);
                        if (i == -1) {
                            break;
                        }
                        localMessageDigest.update(buffer, 0, i);
                    }
                    byte[] digest = localMessageDigest.digest();
                    int j = digest.length;
                    for (int k = 0; k < j; k++)
                    {
                        // Masking with 0xFF stops negative bytes from sign-extending: byte -1
                        // becomes "ff", and byte 0x0a gives "a", which is padded to "0a" so every
                        // byte takes two characters.
                        String hex = Integer.toHexString(digest[k] & 0xFF);
                        if (hex.length() == 1) {
                            md5.append("0");
                        }
                        md5.append(hex);
                    }
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            return md5.toString();
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        }
        return "";
    }

    /**
     * Returns true only when the reflected method's result parses as an int equal to
     * SIM_STATE_READY, and false for a null or different result. Reflection or parse errors are
     * rethrown as IllegalStateException, so the caller can tell "not ready" apart from "cannot
     * ask".
     */
    private static boolean isSimStateReady(Context paramContext, String methodName, int slot) {
        TelephonyManager telephonymanager = (TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> managerClass = Class.forName(telephonymanager.getClass().getName());
            Method   method       = managerClass.getMethod(methodName, int.class);
            Object[] args         = new Object[1];
            args[0] = Integer.valueOf(slot);
            Object obj = method.invoke(telephonymanager, args);
            if (obj != null) {
                if (Integer.parseInt(obj.toString()) == TelephonyManager.SIM_STATE_READY) {
                    return true;
                }
            }
        } catch (Exception exception) {
            // 没有该方法时交给调用方, 由它改用另一个方法
            throw new IllegalStateException(exception);
        }
        return false;
    }

    /**
     * Returns the absolute path only when the storage state is MEDIA_MOUNTED, and null otherwise.
     */
    public static String getExternalStoragePath() {
        String str = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            str = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return str;
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it reports
     * isAvailable alone, without the isConnected check that getNetworkType also applies.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean flag;
        flag = false;
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return flag;
    }

    /**
     * Unlike getExternalStoragePath it does not check the mount state; it returns null only when
     * the directory does not exist.
     */
    public static File getExternalStorageDir() {
        File file = new File(Environment.getExternalStorageDirectory().getPath());
        if (!file.exists()) {
            return null;
        }
        return file;
    }
}
