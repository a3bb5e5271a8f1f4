/*
 * Shows an update prompt for a new app version, downloads the APK into the public Downloads
 * directory, and hands the finished file to the installer. Callers chain setVersionUrl,
 * setVersionName (which also fixes the save path) and setVersionDescription before showing the
 * dialog. Tapping the update button requests storage permission where runtime permissions apply,
 * then starts a FileDownloader task. The task's callbacks post status codes to a Handler, which
 * rewrites the button text and enabled state and offers a retry prompt on failure.
 */
package com.weltavel.appmarket.widgets.update

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ToastUtils
import com.weltavel.aihuanji.commonres.widgets.dialog.MessageDialog
import com.weltavel.appmarket.R
import com.weltavel.appmarket.utils.AppInstallHelper
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloader
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import java.io.File

class VersionUpdateDialog(context: Context?) : Dialog(context, R.style.customDialog) {

    /**
     * Taken from Dialog's getContext, so permission requests, toasts and the nested message
     * dialogs all use the dialog's own context.
     */
    private val context: Context = this.getContext()
    private var updateUrl: String = ""
    private var savePath: String = ""

    /**
     * Set true only by the DOWNLOAD_COMPLETE branch of messageHandler and cleared by every other
     * status.
     */
    private var complete: Boolean = false
    private var downloadTask: BaseDownloadTask? = null

    private var updateDialog: MessageDialog? = null
    private var retryDialog: MessageDialog? = null
    /**
     * Mirrors visibility through the overridden show and dismiss, so callers can read it directly.
     */
    var showing = false

    private var downloadStatus: Int = 0

    init {
        initView()
    }

    override fun show() {
        super.show()
        showing = true
    }

    override fun dismiss() {
        super.dismiss()
        showing = false
    }

    private fun initView() {
        // The layout must be set before any findViewById call, and the setters below rely on it.
        // The safe calls make them do nothing if a view is absent.
        setContentView(R.layout.dialog_version_update)

        findViewById<TextView>(R.id.tv_version_update)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Without a URL from setVersionUrl, no download is attempted and a toast is shown
                // instead.
                if (!TextUtils.isEmpty(updateUrl)) {
                    requestPermissionAndDownload()
                } else ToastUtils.showLong("下载路径异常!")
            }
        })
    }


    /**
     * 设置下载地址
     * @param url 地址
     * @return 返回dialog
     */
    fun setVersionUrl(url: String): VersionUpdateDialog {
        this.updateUrl = url
        return this
    }

    /**
     * 设置版本名称
     * @param name 升级版本号
     * @return 返回dialog
     */
    fun setVersionName(name: String): VersionUpdateDialog {
        try {
            // For example, name "2.1.0" gives a path ending in Download/AiYongBao_2.1.0.apk under
            // the external storage root. savePath is set only here, so this must run before a
            // download starts.
            findViewById<TextView>(R.id.tv_version_name)?.text = name
            val apkName = "AiYongBao_" + name
            //Android 内置闪存路径
            val saveDirPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator
            this.savePath = saveDirPath + apkName + ".apk"
        } catch (e: Exception) {
        }

        return this
    }

    /**
     * 设置版本描述
     * @param content 版本描述
     * @return 返回dialog
     */
    fun setVersionDescription(content: String): VersionUpdateDialog {
        try {
            // The description is parsed as HTML, so tags in the text render as formatting.
            findViewById<TextView>(R.id.cwv_content)?.text = Html.fromHtml(content)
        } catch (e: Exception) {
        }

        return this
    }

    /**
     * 设置按钮文案
     * @param text 状态
     * @return 返回dialog
     */
    fun setUpdateButton(text: String, enable: Boolean): VersionUpdateDialog {
        try {
            findViewById<TextView>(R.id.tv_version_update)?.text = text
            findViewById<TextView>(R.id.tv_version_update)?.isEnabled = enable
        } catch (e: Exception) {
        }

        return this
    }

    private fun requestPermissionAndDownload() {
        // Below Android 6.0, storage permission is granted at install time, so the download starts
        // immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(context).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(object : Action<List<String>> {
                    override fun onAction(data: List<String>) {
                        startDownload()
                    }
                })
                .onDenied(PermissionDeniedAction).start()
        } else startDownload()
    }

    /**
     * On denial the download is not started, and the user can tap the button again.
     */
    private object PermissionDeniedAction : Action<List<String>> {
        override fun onAction(data: List<String>) {
            ToastUtils.showShort("请允许外部存储权限")
        }
    }

    private fun showUpdateDialog() {
        if (updateDialog == null) {
            // Built once and reused on later calls. Its submit button installs the file already at
            // savePath.
            updateDialog = MessageDialog(context).setTitle("更新提示").setContent("是否更新到最新版本？/n 更新失败则卸载应用后重新安装").setBtnCancel("退出", object : View.OnClickListener {
                override fun onClick(v: View) {
                    dismiss()
                }
            }).setBtnSubmit("更新", object : View.OnClickListener {
                override fun onClick(v: View) {
                    installApk()
                }
            })
        }

        updateDialog?.show()
    }

    private fun showRetryDialog() {
        if (retryDialog == null) {
            // Built lazily and reused. Choosing download repeats the permission check and starts a
            // fresh task; exit closes the whole update dialog.
            retryDialog = MessageDialog(context).setTitle("下载提示").setContent("是否重新下载？\n 无法下载则卸载应用后重新安装").setBtnCancel("退出", object : View.OnClickListener {
                override fun onClick(v: View) {
                    dismiss()
                }
            }).setBtnSubmit("下载", object : View.OnClickListener {
                override fun onClick(v: View) {
                    requestPermissionAndDownload()
                }
            })
        }

        retryDialog?.show()
    }

    private fun startDownload() {
        // 初始化（创建）
        downloadTask = FileDownloader.getImpl().create(updateUrl).setPath(savePath).setListener(object : FileDownloadLargeFileListener() {
            override fun pending(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
                // Disabling the button while the task is pending keeps a second tap from starting
                // a parallel task.
                findViewById<TextView>(R.id.tv_version_update)?.isEnabled = false
            }

            override fun progress(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
                val message = messageHandler.obtainMessage()
                message.what = DOWNLOAD_ING
                // The percentage is computed in Long and then truncated to Int. For example, 512
                // of 2048 bytes gives 512*100/2048 = 25, shown as 下载中...25%. Multiplying before
                // dividing keeps small fractions from truncating to zero.
                message.arg1 = (soFarBytes * 100 / totalBytes).toInt()
                messageHandler.sendMessage(message)
            }

            override fun paused(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
                val message = messageHandler.obtainMessage()
                message.what = DOWNLOAD_AND_RETRY
                messageHandler.sendMessage(message)
            }

            override fun completed(task: BaseDownloadTask) {
                // Installation is attempted before the complete message is posted, so the
                // installer may open while the button still shows the last progress text.
                installApk()
                messageHandler.sendEmptyMessage(DOWNLOAD_COMPLETE)
                findViewById<TextView>(R.id.tv_version_update)?.isEnabled = true
            }

            override fun error(task: BaseDownloadTask, throwable: Throwable) {
                messageHandler.sendEmptyMessage(DOWNLOAD_FAIL)
                findViewById<TextView>(R.id.tv_version_update)?.isEnabled = true
            }

            override fun warn(task: BaseDownloadTask) {
                // A warn callback is handled exactly like an error: the retry dialog appears and
                // the button is re-enabled.
                messageHandler.sendEmptyMessage(DOWNLOAD_FAIL)
                findViewById<TextView>(R.id.tv_version_update)?.isEnabled = true
            }
        })

        // 启动
        downloadTask?.start()
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the dialog. It is initialized after the init block, so initView must not use it.
     */
    private val messageHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            downloadStatus = msg.what
            when (msg.what) {
                DOWNLOAD_COMPLETE -> {
                    setUpdateButton("下载完成!", true)
                    complete = true
                }

                DOWNLOAD_FAIL -> {
                    setUpdateButton("下载失败，请重新尝试", true)
                    showRetryDialog()
                    complete = false
                }

                DOWNLOAD_ING -> {
                    val progress = msg.arg1
                    // The button stays disabled while progress arrives and is re-enabled by every
                    // other status.
                    setUpdateButton("下载中..." + progress + "%", false)
                    complete = false
                }

                DOWNLOAD_AND_RETRY -> {
                    setUpdateButton("继续下载", true)
                    complete = false
                }
            }
        }
    }

    private fun installApk() {
        try {
            val file = File(savePath)
            // A missing file is skipped silently. Only an exception from the installer helper
            // prints the stack trace and shows the fallback toast.
            if (file.exists()) {
                AppInstallHelper.install(context, file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "安装包异常，请前往应用市场下载!", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Status codes passed in Message.what from the download listener to messageHandler.
     */
    companion object {
        // 完成
        private val DOWNLOAD_COMPLETE = 1
        // 失败
        private val DOWNLOAD_FAIL = -1
        // 下载中
        private val DOWNLOAD_ING = 0
        // 暂停，可继续下载
        private val DOWNLOAD_AND_RETRY = 2
    }
}
