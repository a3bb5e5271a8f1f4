/*
 * Writes a user id into the comment of a zip with one entry, points the app's sourceDir at it, and
 * reads the id back through DeviceInfo and each ApkCommentUtils reader. It then counts open
 * descriptors to see that the readers close the file.
 */
package com.weltavel.appmarket.apk

import com.weltavel.device.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ApkCommentTest {
    @Test
    fun userIdWrittenIntoTheApkCommentIsReadBackByTheApp() {
        val apk = File.createTempFile("app", ".apk")
        ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("AndroidManifest.xml")); it.write(1) }
        assertTrue(ApkCommentUtils.addMessage(apk.path, 88888888))

        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.sourceDir = apk.path
        val comment = DeviceInfo.getZipComment(app)
        assertEquals(88888888, DeviceInfo.getIntUserId(comment))

        // the readers close the file each time: no descriptor stays open
        fun openFiles() = File("/proc/self/fd").list()!!.size
        val open = openFiles()
        repeat(20) {
            assertEquals("88888888", ApkCommentUtils.readApk(apk))
            assertEquals("88888888", ApkCommentUtils.readApkComment(apk))
            ApkCommentUtils.getMessage(apk.path)
        }
        // There are sixty reads in all, so fewer than 10 new entries in /proc/self/fd means they
        // were closed, with slack for unrelated descriptors.
        assertTrue(openFiles() < open + 10)
    }
}
