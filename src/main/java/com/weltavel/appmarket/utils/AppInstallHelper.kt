/*
 * Wraps installing, uninstalling, launching and checking other apps, and keeps process-wide caches
 * of installed apps and available updates in the companion object. scanPhoneInstallApp scans
 * installed apps on an io thread into mInstallAppList, then calls loadUpdateAppList. That method
 * builds the package-name list mAllAppList and sends it through AppRequest. It keeps in
 * mUpdateAppList each returned app whose VersionCode is higher than the installed one, then posts
 * an "AppUpdate" event on RxBus. isAppInstalled uses mAllAppList once it is filled and queries the
 * system until then.
 */
package com.weltavel.appmarket.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast

import com.blankj.utilcode.util.ToastUtils
import com.weltavel.aihuanji.commonres.utils.ActivityTracker
import com.weltavel.appmarket.AppMarketApplication
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.AppInfoEntity
import com.weltavel.appmarket.bean.RxBusEntity
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils

import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.DecimalFormat
import java.util.Collections

class AppInstallHelper {

    companion object {

        /**
         * Server apps found newer than the installed copy; cleared and refilled in onSucceed and
         * exposed through updateAppList.
         */
        private var mUpdateAppList = ArrayList<AppEntity>()

        /**
         * Package names of the scanned apps, replaced as a whole in loadUpdateAppList; while it is
         * empty, isAppInstalled falls back to a system query.
         */
        private var mAllAppList = ArrayList<String>()

        /**
         * Cached result of scanInstallApp, filled only by scanPhoneInstallApp on an io thread.
         */
        private var mInstallAppList = ArrayList<AppInfoEntity>()

        /**
         * Shared rationale that AndPermission shows before asking for the install permission.
         */
        val mRationale: Rationale<File> = InstallRationale

        /**
         * If the user denies the permission, AppMarketApplication.waitInstall is reset to false
         * and a toast explains that the app cannot be installed.
         */
        fun install(context: Context, apkFile: File) {
            AndPermission.with(context)
                    .install()
                    .file(apkFile)
                    .rationale(mRationale)
                    .onDenied { _ ->
                        AppMarketApplication.waitInstall = false
                        ToastUtils.showLong("取消授权将无法安装应用")
                    }
                    .start()
        }

        /**
         * A missing file returns silently with no message; exceptions while building the File or
         * starting the install are printed and reported by toast.
         */
        fun install(context: Context, filePath: String) {
            try {
                val apk = File(filePath)
                if (!apk.exists()) {
                    return
                }
                install(context, apk)
            } catch (exception: Exception) {
                exception.printStackTrace()
                Toast.makeText(context, "安装包异常!", Toast.LENGTH_LONG).show()
            }

        }


        /**
         * 卸载应用
         * @param context
         * @param packageName
         */
        fun uninstall(context: Context, packageName: String) {
            // A package: URI with ACTION_DELETE opens the system uninstall prompt for that
            // package.
            val packageURI = Uri.parse("package:$packageName")
            val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI)
            context.startActivity(uninstallIntent)
        }


        /**
         * 运行应用
         * @param context
         * @param packageName
         */
        fun runApp(context: Context, packageName: String) {
            try {
                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity; the catch turns any failure to start into a toast.
                context.startActivity(context.packageManager
                        .getLaunchIntentForPackage(packageName))
            } catch (e: Exception) {
                ToastUtils.showLong("无法启动该应用")
            }

        }


        /**
         * 当前手机是否安装制定的软件
         *
         * @param context
         * @param appPackageName 应用包名
         * @return 安装返回true, 否则返回false
         */
        fun isApplicationAvilible(context: Context,
                                  appPackageName: String): Boolean {
            try {
                val packageManager = context.packageManager// 获取packagemanager
                // Only packages with a MAIN/LAUNCHER activity are matched, so an installed app
                // without a launcher entry gives false.
                val i = Intent(Intent.ACTION_MAIN, null)
                i.addCategory(Intent.CATEGORY_LAUNCHER)
                val pinfo = packageManager.queryIntentActivities(i, 0)// 获取所有已安装程序的包信息
                val count = pinfo.size// 获取安装包数量
                for (j in 0 until count) {// 循环判断是否存在指定包名
                    if (appPackageName == pinfo[j].activityInfo.packageName) {
                        return true
                    }
                }
            } catch (e: Exception) {
                return false
            }

            return false
        }

        /**
         * 已扫描到的包名列表为空时直接查询系统，否则在列表中查找
         * @param packageName
         * @return 安装返回true, 否则返回false
         */
        fun isAppInstalled(context: Context, packageName: String): Boolean {
            // An empty list means no load has finished yet, so the system is asked directly.
            if (allAppList.isEmpty()) {
                return AppInstallHelper.isApplicationAvilible(context, packageName)
            }
            for (value in allAppList) {
                if (value == packageName) {
                    return true
                }
            }

            return false
        }

        /**
         * Each field is read in its own try, so one failure leaves the others set; fields that
         * fail keep their AppInfoEntity defaults.
         */
        private fun buildAppInfo(ai: ApplicationInfo, pm: PackageManager): AppInfoEntity {
            val appInfoEntity = AppInfoEntity()
            // 获取应用 信息
            // 获取应用名
            try {
                appInfoEntity.appName = pm.getApplicationLabel(ai).toString() //获取应用名
            } catch (e: Exception) {
            }


            // 获取应用 图标
            try {
                appInfoEntity.appIcon = ai.loadIcon(pm)
            } catch (e: Exception) {
            }


            // 获取应用安装包名
            try {
                appInfoEntity.pkgName = ai.packageName
            } catch (e: Exception) {
            }


            try {
                // Size is the byte length of the base APK at sourceDir, e.g. 5242880 bytes is
                // stored as a float and also passed to FileSizeFormatter for display.
                val appSize = File(ai.sourceDir).length()
                appInfoEntity.appSizeNum = appSize.toFloat()
                appInfoEntity.appSize = FileSizeFormatter.formatFileSize(appSize)
            } catch (e: Exception) {
            }


            try {
                // A null result returns the entity with only the earlier fields set;
                // NameNotFoundException is printed and the entity is returned the same way.
                val packageInfo = pm.getPackageInfo(
                        ai.packageName, 0) ?: return appInfoEntity
                appInfoEntity.appVersion = if (packageInfo.versionName != null) packageInfo.versionName else ""
                appInfoEntity.appVersionCode = packageInfo.versionCode
                appInfoEntity.firstInstallTime = packageInfo.firstInstallTime
                appInfoEntity.lastUpdateTime = packageInfo.lastUpdateTime
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return appInfoEntity
        }


        /**
         * 扫描手机安装应用
         */
        fun scanInstallApp(mContext: Context): List<AppInfoEntity> {
            val appInfoList = ArrayList<AppInfoEntity>()
            val pm = mContext.packageManager
            // 获取所有应用
            val allAppInfos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)
            // 排序
            Collections.sort(allAppInfos,
                    ApplicationInfo.DisplayNameComparator(pm))
            // The list is sorted by display label before this loop, so results come out in label
            // order.
            for (ai in allAppInfos) {
                // Infix and binds tighter than <=, so this tests flags masked by FLAG_SYSTEM; user
                // apps pass here, and system apps pass only if they carry FLAG_UPDATED_SYSTEM_APP.
                if (ai.flags and ApplicationInfo.FLAG_SYSTEM <= 0) {
                    // 设置应用信息
                    appInfoList.add(buildAppInfo(ai, pm))
                } else
                // 可升级系统应用
                    if (ai.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0) {
                        // 设置应用信息
                        appInfoList.add(buildAppInfo(ai, pm))
                    }
            }

            // The scan result is also passed to AdvertManager before it is returned.
            AdvertManager.addLocalAppInfoList(appInfoList)
            return appInfoList
        }

        /**
         * When the cache is empty, this starts an asynchronous scan and returns at once, so the
         * first read can give an empty list that is filled in place later.
         */
        val phoneInstallAppList: ArrayList<AppInfoEntity>
            get() {
                if (mInstallAppList.size <= 0) {
                    scanPhoneInstallApp()
                }

                return mInstallAppList
            }

        val allAppList: ArrayList<String>
            get() = mAllAppList

        val updateAppList: ArrayList<AppEntity>
            get() = mUpdateAppList

        /**
         * Runs on io threads: the package names go to the server, and the reply decides the update
         * list.
         */
        fun loadUpdateAppList() {
            Observable.create(ObservableOnSubscribe<ArrayList<String>> { emitter ->
                val appInfoList = phoneInstallAppList
                // The names are gathered in a new list that then replaces the shared one, so
                // isAppInstalled never reads it cleared or half filled.
                val appKeyList = ArrayList<String>()
                for (appInfoEntity in appInfoList) {
                    appKeyList.add(appInfoEntity.pkgName)
                }
                mAllAppList = appKeyList
                emitter.onNext(mAllAppList)
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribeBy(onNext = { appKey ->
                        if (appKey != null) {
                            // 获取更新列表
                            AppRequest().getAppListByAppkey(appKey).compose(SchedulerUtils.ioToIo())
                                    .subscribeBy(onNext = { s ->

                                        ResponseHandler.handleResponse(s, object : ResultCallback<String> {
                                            // Runs on an io thread, so readers of updateAppList on
                                            // other threads can see the list while it is being
                                            // cleared or refilled.
                                            override fun onSucceed(result: String?) {
                                                val installList = phoneInstallAppList
                                                // The reply is parsed as a list of AppEntity; if
                                                // parsing gives null, the old update list is kept.
                                                val appList = GsonUtils.getPersons(result, AppEntity::class.java)
                                                if (appList != null) {
                                                    mUpdateAppList.clear()
                                                    for (app in appList) {
                                                        for (install in installList) {
                                                            // Each server app is compared with every installed
                                                            // app, e.g. installed code 12 and server code 15
                                                            // adds the app, while equal codes 12 and 12 do not.
                                                            if (app.AppKey == install.pkgName && app.VersionCode > install.appVersionCode) {
                                                                mUpdateAppList.add(app)
                                                            }
                                                        }
                                                    }
                                                }
                                                // Sent even when parsing failed, so listeners
                                                // refresh with whatever list is current.
                                                RxBus.getBus().send(RxBusEntity("AppUpdate"))
                                            }

                                            // Server errors are ignored, so no AppUpdate event is
                                            // sent in that case.
                                            override fun onError(error: String) {}
                                        })
                                    }, onError = { }, onComplete = { })
                        }
                    }, onError = { }, onComplete = { })
        }

        /**
         * 扫描手机安装应用
         */
        fun scanPhoneInstallApp() {
            // Uses the application context, so the scan does not need an activity.
            Observable.create(ObservableOnSubscribe<List<AppInfoEntity>> { emitter -> emitter.onNext(scanInstallApp(AppMarketApplication.context)) })
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribeBy(onNext = { customPhoneAppsEntity ->
                        if (customPhoneAppsEntity != null) {
                            // Cleared and refilled in place, so callers holding the list from
                            // phoneInstallAppList see the new contents.
                            mInstallAppList.clear()
                            mInstallAppList.addAll(customPhoneAppsEntity)
                            // Update checking starts only after the installed list is filled,
                            // because it reads that list.
                            loadUpdateAppList()
                        }
                    }, onError = { }, onComplete = { })
        }

        /**
         * Counts above 10000 are shown in 万 with one decimal, e.g. 123456 gives 12.3456 and then
         * "12.3万", and above 100000000 in 亿, e.g. 250000000 gives "2.5亿"; exactly 10000 stays
         * "10000".
         */
        fun formatDownloadCount(count: Long): String {
            var countStr = count.toString()
            val df = DecimalFormat("#.0")
            if (count > 100000000) {
                countStr = df.format(count / 100000000.0) + "亿"
            } else if (count > 10000) {
                countStr = df.format(count / 10000.0) + "万"
            }
            return countStr
        }

        const val SINA_NEWS_PKG = "com.sina.news"

        const val QQ_DOWNLOADER_PKG = "com.tencent.android.qqdownloader"
    }

    private object InstallRationale : Rationale<File> {
        /**
         * The dialog is built on the activity that ActivityTracker reports, not on the given
         * context; 允许 calls executor.execute, 取消 calls executor.cancel, and setCancelable(false)
         * means only the buttons close it.
         */
        override fun showRationale(context: Context, file: File, executor: RequestExecutor?) {
            // 弹窗询问用户是否授予安装应用权限
            val builder = AlertDialog.Builder(ActivityTracker.getInstance().currentActivity())
            builder.setTitle("安装提示")
            builder.setMessage("更新版本需要允许安装应用权限")
            builder.setPositiveButton("允许", DialogInterface.OnClickListener { dialog, i -> executor?.execute() })
            builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, i -> executor?.cancel() })
            builder.setIcon(R.drawable.icon_app)
            val dialog = builder.create()
            dialog.setCancelable(false)
            dialog.show()
        }
    }
}
