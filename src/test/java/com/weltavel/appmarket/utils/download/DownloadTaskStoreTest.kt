/*
 * Takes one DownloadTaskStore entry through add, lookup by id and by path, update, and delete by
 * row id. The count and lookups are checked after each step.
 */
package com.weltavel.appmarket.utils.download

import com.weltavel.appmarket.bean.DownloadTaskEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadTaskStoreTest {
    private fun task() = DownloadTaskEntity().apply {
        title = "天天跑酷"
        appVersion = "1.5.2"
        downloadUrl = "http://127.0.0.1/files/apk/com.example.game.runner.apk"
        packName = "com.example.game.runner"
    }

    @Test
    fun addFindUpdateDelete() {
        val added = DownloadTaskStore.addTask(task())
        // The download path ends with title and version joined, then .apk: "天天跑酷" + "1.5.2" +
        // ".apk".
        assertTrue(added.downloadPath.endsWith("/天天跑酷1.5.2.apk"))
        DownloadTaskStore.addTask(task())
        // A second add of an equal task still leaves a single row.
        assertEquals(1, DownloadTaskStore.taskCount)
        assertEquals("com.example.game.runner", DownloadTaskStore.getTask(added.downloadId)!!.packName)
        assertEquals(added.downloadId, DownloadTaskStore.getTask(added.downloadPath)!!.downloadId)

        added.downloadType = 14
        added.downloadSoFarBytes = 4096
        assertTrue(DownloadTaskStore.updateTask(added))
        // Reading the list back shows that the changed type and byte count were stored, not just
        // set on the object.
        val stored = DownloadTaskStore.getTaskList().single()
        assertEquals(14, stored.downloadType)
        assertEquals(4096L, stored.downloadSoFarBytes)

        // as DownloadManager.deleteTask removes it: by the row's id
        assertTrue(DownloadTaskStore.deleteTaskByID(stored.ID))
        // A second delete of the same id returns false because the row is already gone.
        assertFalse(DownloadTaskStore.deleteTaskByID(stored.ID))
        assertNull(DownloadTaskStore.getTask(added.downloadId))
        assertEquals(0, DownloadTaskStore.taskCount)
    }
}
