/*
 * A plain JUnit test feeds byte counts across each 1024 step to formatFileSize and checks the unit
 * and the two decimals.
 */
package com.weltavel.appmarket.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class FileSizeFormatterTest {
    @Test
    fun sizesStepBy1024() {
        // The US locale makes the decimal separator a dot.
        Locale.setDefault(Locale.US)
        assertEquals("0B", FileSizeFormatter.formatFileSize(-1))
        assertEquals("512.00B", FileSizeFormatter.formatFileSize(512))
        // 1536 / 1024 = 1.5, shown as 1.50KB.
        assertEquals("1.50KB", FileSizeFormatter.formatFileSize(1536))
        assertEquals("2.00MB", FileSizeFormatter.formatFileSize(2L * 1024 * 1024))
        assertEquals("3.00GB", FileSizeFormatter.formatFileSize(3L * 1024 * 1024 * 1024))
    }
}
