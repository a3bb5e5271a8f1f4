/*
 * Stores download tasks as DownloadTaskEntity rows through LitePal. addTask derives the apk file
 * path and the FileDownloader id from the URL and that path. It then upserts the row keyed on
 * downloadId, which updateTask reuses. Lookups by downloadId or by path return the first matching
 * row, or null. The delete methods report whether any row was removed, and taskCount counts every
 * row.
 */
package com.weltavel.appmarket.utils.download

import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.liulishuo.filedownloader.util.FileDownloadUtils
import org.litepal.LitePal
import java.io.File

//对接数据库的工具类
class DownloadTaskStore {
    companion object instance {
        //获取任务列表
        fun getTaskList(): ArrayList<DownloadTaskEntity> {
            // Copying into a fresh ArrayList gives callers a mutable list, and an empty one when
            // findAll yields null.
            val taskList = ArrayList<DownloadTaskEntity>()
            val taskLists = LitePal.findAll(DownloadTaskEntity::class.java)
            if (taskLists != null) taskList.addAll(taskLists)
            return taskList
        }

        //获取任务 通过downloadId
        fun getTask(downloadId: Int): DownloadTaskEntity? {
            // A query exception is printed and returned as null, the same as no match. With
            // duplicate rows only the first is returned.
            try {
                val taskLists =
                    LitePal.where("downloadId = ?", downloadId.toString()).find(DownloadTaskEntity::class.java)
                if (taskLists != null) {
                    if (!taskLists.isEmpty()) {
                        return taskLists[0]
                    }
                }
                return null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        //获取任务 通过downloadPath
        fun getTask(filePath: String): DownloadTaskEntity? {
            try {
                val taskLists =
                    LitePal.where("downloadPath = ?", filePath).find(DownloadTaskEntity::class.java)
                if (taskLists != null) {
                    if (!taskLists.isEmpty()) {
                        return taskLists[0]
                    }
                }
                return null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }


        //创建任务
        fun addTask(dte: DownloadTaskEntity): DownloadTaskEntity {
            // For example, title "Foo" and appVersion "1.2" give downloadPath/Foo1.2.apk. The same
            // title, version and URL therefore always produce the same path and the same id.
            val path = DownloadHelper.downloadPath + File.separator + "${dte.title}${dte.appVersion}" + ".apk"
            val id = FileDownloadUtils.generateId(dte.downloadUrl, path)
            dte.downloadId = id
            dte.downloadPath = path
            // Keying saveOrUpdate on downloadId updates an existing row for this file instead of
            // inserting a duplicate.
            dte.saveOrUpdate("downloadId = $id")
            return dte
        }

        //删除任务 通过ID
        fun deleteTaskByID(id: Int): Boolean {
            // Negative ids are rejected without querying. This method matches the table's id
            // column, not downloadId.
            if (id < 0) {
                return false
            }
            val deleteCount = LitePal.deleteAll(DownloadTaskEntity::class.java, "id = $id")
            return deleteCount > 0
        }

        //删除任务 通过downloadId
        fun deleteTask(downloadId: Int): Boolean {
            if (downloadId < 0) {
                return false
            }
            val deleteCount = LitePal.deleteAll(DownloadTaskEntity::class.java, "downloadId = $downloadId")
            return deleteCount > 0
        }

        //更新任务
        fun updateTask(dte: DownloadTaskEntity?): Boolean {
            if (dte == null) {
                return false
            }
            // The entity must already carry its downloadId, normally from addTask, because the
            // upsert is keyed on it.
            return dte.saveOrUpdate("downloadId = ${dte.downloadId}")
        }

        //获取数据库中任务的数量
        val taskCount: Int
            get() = LitePal.count(DownloadTaskEntity::class.java)
    }
}
