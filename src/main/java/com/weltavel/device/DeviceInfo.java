package com.weltavel.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * Static helpers that read device identifiers, hardware figures and app package data. Read
 * failures come back as "", 0, 1, -1 or null rather than as exceptions.
 */
public class DeviceInfo {

    /**
     * 获取主卡imei
     */
    public static String getIMEI1(Context context) {
        // Any failure, including a missing permission, is caught and yields "", so callers never
        // receive null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            assert tm != null;
            String deviceId = tm.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取副卡imei
     */
    public static String getIMEI2(Context context) {
        // The slot-indexed getDeviceId is looked up by reflection, so a missing or failing method
        // yields "" instead of an exception.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //反射调用方法获取
            Method method = telephonyManager.getClass().getMethod("getDeviceId", int.class);
            assert telephonyManager != null;
            // Slot index 1 is read here; getMeid reads index 2 through the same method.
            String imei = (String) method.invoke(telephonyManager, 1);
            return TextUtils.isEmpty(imei) ? "" : imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取Meid
     */
    public static String getMeid(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = telephonyManager.getClass().getMethod("getDeviceId", int.class);
            assert telephonyManager != null;
            String meid = (String) method.invoke(telephonyManager, 2);
            return TextUtils.isEmpty(meid) ? "" : meid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    //IMSI(获取SIM卡的IMSI码（IMSI仅在用户更换SIM时更改）)
    public static String getIMSI(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String subscriberId = telephonyManager.getSubscriberId();
            return subscriberId == null ? "" : subscriberId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }

    /**
     * 获取手机厂商
     */
    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    /**
     * 获取手机cpu型号
     */
    public static synchronized String getHardWare() {
        return Build.HARDWARE;
    }

    /**
     * 获取手机运行内存
     */
    public static double getMaxRam(Context context) {
        try {
            //获取运行时内存
            String[] array = {"", ""};
            //获取当前系统可用内存
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(outInfo);
            long availMem = outInfo.availMem;
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // The first line of /proc/meminfo has the form "MemTotal: <n> kB", so field 1 is the
            // total in kB.
            String[] totalMemoryArray = br.readLine().split("\\s+");
            int totalMem = Integer.valueOf(totalMemoryArray[1]).intValue();
            br.close();
            array[0] = Formatter.formatFileSize(context, totalMem);
            array[1] = Formatter.formatFileSize(context, availMem);
            // 获取出厂运行内存
            double result = totalMem / 1024.0 / 1024.0;
            return formatRam(result);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // 获取机身存储总容量
    public static double getMaxRom() {
        DecimalFormat df = new DecimalFormat("#.#");
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long allBlocks = stat.getAvailableBlocks();
        //获取机身存储的总空间，单位：GB
        double externalTotalSpace = getTotalInternalMemorySize() / (1024.0 * 1024.0);
        return formatRom(externalTotalSpace / (1024.0));
    }

    /**
     * 获取到手机机身总内存
     */
    public static long getTotalInternalMemorySize() {
        // Measures the volume behind getExternalStorageDirectory, not getDataDirectory.
        File file = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize;
        long totalBlockCount;
        // The long getters exist only from API 18 on. Older releases fall back to the int getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            totalBlockCount = statFs.getBlockCountLong();
        } else {
            blockSize = statFs.getBlockSize();
            totalBlockCount = statFs.getBlockCount();
        }
        return totalBlockCount * blockSize;
    }

    /**
     * Rounds a GB figure up to a marketed capacity. Up to 3 it uses fixed steps, and above 3 it
     * uses the next power of two (55.3 gives 64). Zero or negative input returns 0.
     */
    public static double formatRom(double rom) {
        if (rom > 0) {
            if (rom <= 0.032) {
                return 0.032;
            } else if (rom <= 0.064) {
                return 0.064;
            } else if (rom <= 0.128) {
                return 0.128;
            } else if (rom <= 0.256) {
                return 0.256;
            } else if (rom <= 0.512) {
                return 0.512;
            } else if (rom <= 1) {
                return 1;
            } else if (rom <= 2) {
                return 2;
            } else if (rom <= 3) {
                return 3;
            } else {
                for (int i = 0; i < 1024; i++) {
                    if (rom <= Math.pow(2, i)) {
                        return Math.pow(2, i);
                    }
                }
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 获取手机核心数（cpu）
     */
    public static synchronized int getNumCoresInt() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a number
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // listFiles returns null when the directory cannot be read. The resulting exception is
            // caught below and reported as 1 core.
            return files.length;
        } catch (Exception e) {
            //Print exception
            //Default to return 1 core
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * 获取手机屏幕分辨率
     */
    public static synchronized String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Height comes first, for example "2340 * 1080".
        String screenResolution = height + " * " + width;
        return screenResolution;
    }

    public static synchronized int getDensityDpi(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        return densityDpi;
    }

    /**
     * Rounds a GB figure up to a marketed RAM size. Up to 0.512 it uses fixed steps, above that
     * the next whole number (3.72 gives 4). Zero or negative input returns 0.
     */
    static public double formatRam(double ram) {
        if (ram > 0) {
            if (ram <= 0.032) {
                return 0.032;
            } else if (ram <= 0.064) {
                return 0.064;
            } else if (ram <= 0.128) {
                return 0.128;
            } else if (ram <= 0.256) {
                return 0.256;
            } else if (ram <= 0.512) {
                return 0.512;
            } else {
                for (int i = 0; i < 1024; i++) {
                    int dbRam = i;
                    if (ram <= dbRam) {
                        return dbRam;
                    }
                }
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns true only when an adapter exists and is currently enabled, so hardware that is
     * present but switched off reports false.
     */
    static public boolean hasNfc(Context ctx) {
        if (ctx == null) {
            return false;
        }
        NfcManager manager = (NfcManager) ctx.getSystemService(Context.NFC_SERVICE);
        if (manager == null) {
            return false;
        }
        NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            return true;
        }
        return false;
    }

    public static int getVersion(Context context) {
        int version;
        try {
            version = android.os.Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
            version = 0;
        }
        return version;
    }

    /**
     * Slots 0 and 1 are read by reflection. Any entry not read before a failure stays null.
     */
    public static String[] getImei(Context context) {
        String[] imeis = new String[2];
        try {
            TelephonyManager iTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getImei = iTelephony.getClass().getDeclaredMethod("getImei", int.class);
            getImei.setAccessible(true);
            imeis[0] = (String) getImei.invoke(iTelephony, 0);
            imeis[1] = (String) getImei.invoke(iTelephony, 1);
            return imeis;
        } catch (Exception e) {
            return imeis;
        }
    }


    /**
     * 获取apk路径
     *
     * @param context 上下文
     * @return 路径 or null
     */
    private static String getApkPath(Context context) {
        String apkPath = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            apkPath = applicationInfo.sourceDir;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return apkPath;
    }

    /**
     * 获取apk文件的zip注释
     *
     * @param context 上下文
     * @return zip注释 or null
     * @throws IOException IO异常
     */
    public static String getZipComment(Context context) throws IOException {
        ZipFile zipFile = null;
        try {
            File apkFile = new File(DeviceInfo.getApkPath(context));
            zipFile = new ZipFile(apkFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return zipFile.getComment();
            }
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    public static int getIntUserId(String userId) {
        int intUserId = -1;
        if (!TextUtils.isEmpty(userId)) {
            try {
                // The last two characters are dropped before parsing, so "12345" gives 123. Empty
                // input, a single character, exactly two characters or a non-numeric prefix all
                // give -1.
                intUserId = Integer.parseInt(userId.substring(0, userId.length() - 2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intUserId;
    }

}
