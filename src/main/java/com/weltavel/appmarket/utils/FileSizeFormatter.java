/*
 * Formats byte counts, or megabyte counts in one method, as two-decimal strings with a unit chosen
 * by 1024-based thresholds, using the default locale's decimal separator.
 */
package com.weltavel.appmarket.utils;

import java.util.Locale;

public class FileSizeFormatter {
    /**
     * 格式化文件大小，根据文件大小显示KB、MB、GB等单位
     */
    public static String formatFileSize(long size) {
        if (size < 0) return "0B";
        if (size < 1024) {
            return String.format(Locale.getDefault(), "%.2fB", (double) size);
        } else if (size < 1024 * 1024) {
            // Example: 1536 bytes is at least 1024 and below 1048576, so it gives 1536 / 1024.0,
            // shown as "1.50KB".
            return String.format(Locale.getDefault(), "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size / (1024.0 * 1024));
        } else {
            return String.format(Locale.getDefault(), "%.2fGB", size / (1024.0 * 1024 * 1024));
        }
    }

    public static String mbformatFileSize(long size) {
        if (size < 0) return "0B";
        if (size < 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", (double) size);
        } else {
            // Input here is already in MB, so 2048 becomes "2.00GB".
            return String.format(Locale.getDefault(), "%.2fGB", (double) size / 1024);
        }
    }
}
