package com.weltavel.appmarket.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.orhanobut.logger.Logger
import com.blankj.utilcode.util.FileUtils
import com.weltavel.appmarket.AppMarketApplication
import com.weltavel.appmarket.bean.AppInfoEntity
import com.weltavel.appmarket.bean.DownloadTaskEntity
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.AppPreferences
import com.weltavel.appmarket.utils.SettingsStore
import com.weltavel.appmarket.utils.download.DownloadManager
import com.weltavel.appmarket.utils.download.DownloadTaskStore
import com.lorvidor.mmalib.util

class AppInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val uri = intent.data
        val appInfoEntity = AppInfoEntity()
        // For a package broadcast the URI prints as "package:<name>". If the data is null or has
        // no colon, the name is empty and no task matches.
        appInfoEntity.pkgName = extractPackageName(uri.toString())
        var taskEntity: DownloadTaskEntity? = null
        // Only the first task with a matching package is updated. Later duplicates keep their old
        // downloadType.
        for (task in DownloadTaskStore.getTaskList()) {
            if (appInfoEntity.pkgName.contentEquals(task.packName)) {
                taskEntity = task
                break
            }
        }
        when (action) {
            Intent.ACTION_PACKAGE_ADDED -> {
                appInfoEntity.type = AppInfoEntity.TYPE_ADDED
                // DOWNLOAD_TYPE_INSTALLED is the value that installPendingApks skips and that allows
                // the APK deletion below.
                taskEntity?.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                Logger.t("ApkInstallReceiver").d("${uri}被安装了")
                // The flag is cleared on any package addition, not only for packages the store
                // knows.
                AppMarketApplication.holder.waitInstall = false
                if (appInfoEntity.pkgName.contentEquals("com.tencent.android.qqdownloader")) {
                    AppPreferences.instance.saveYYBInstallStatus(true)
                }
                if (appInfoEntity.pkgName.contentEquals("com.sina.news")) {   //新浪新闻
                    try {
                        // Exceptions are swallowed so this call cannot stop the task update and
                        // the broadcasts below.
                        util.startCounter(AppMarketApplication.holder.context)
                    } catch (e: Exception) {
                    }
                }
            }
            Intent.ACTION_PACKAGE_REMOVED -> {
                appInfoEntity.type = AppInfoEntity.TYPE_REMOVED
                taskEntity?.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_DEFAULT
                Logger.t("ApkInstallReceiver").d("${uri}被卸载了")
            }
            Intent.ACTION_PACKAGE_REPLACED -> {
                appInfoEntity.type = AppInfoEntity.TYPE_REPLACED
                taskEntity?.downloadType = DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED
                Logger.t("ApkInstallReceiver").d("${uri}被更新了")
                if (appInfoEntity.pkgName == "com.tencent.android.qqdownloader") {
                    AppPreferences.instance.saveYYBInstallStatus(true)
                }
            }
            else -> {
                Logger.t("ApkInstallReceiver").d("$uri : $action")
            }
        }

        // Subscribers get the task before the store is updated. Removal sets DOWNLOAD_TYPE_DEFAULT,
        // so a removal never deletes the file.
        if (taskEntity != null) {
            RxBus.getBus().send(taskEntity)
            DownloadTaskStore.instance.updateTask(taskEntity)
            if (taskEntity.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED && SettingsStore.getSettingDeleteApk()) {//需要删除安装包时
                FileUtils.delete(taskEntity.downloadPath)
            }
        }
        // This is sent for every action, including unknown ones where type keeps its default and
        // the name may be empty.
        RxBus.getBus().send(appInfoEntity)
    }
    /**
     * 更新后台安装状态
     */
    private fun updateInstallStatus(context: Context, taskEntity: DownloadTaskEntity?) {
        taskEntity?.let {
            AppRequest().updateInstallApp(context, taskEntity.appName, taskEntity.packName, taskEntity.appID)
        }
    }

    /**
     * 安装待安装任务
     */
    private fun installPendingApks(data: ArrayList<DownloadTaskEntity>?) {
        if (data == null) {
            return
        }
        try {
            var index = 0
            for (task in data) {
                when {
                    // Tasks skipped here are counted in index.
                    task.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_INSTALLED -> {
                        index++
                        continue
                    }
                    AppInstallHelper.isApplicationAvilible(AppMarketApplication.holder.context,task.packName) -> {//如果安装过了也不并发安装
                        index ++
                        continue
                    }
                    // Only the first qualifying DOWNLOAD_TYPE_COMPLETED task is installed per call,
                    // because the method returns right after it.
                    task.downloadType == DownloadTaskEntity.DOWNLOAD_TYPE_COMPLETED -> {
                        DownloadManager.impl.installApp(
                            AppMarketApplication.holder.context,
                            task.downloadPath,
                            task
                        )
                        return
                    }
                }
            }
            if (index == data.size) {//列表中没有在下载任务或待尝试任务
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 通过pn获取包名
     */
    private fun extractPackageName(pn: String): String {
        // "package:com.example.app" gives ["package", "com.example.app"]. With more colons, only
        // the second segment is returned.
        val list = pn.split(":")
        if ( list.size > 1) {
            return list[1]
        }
        return ""
    }
}
