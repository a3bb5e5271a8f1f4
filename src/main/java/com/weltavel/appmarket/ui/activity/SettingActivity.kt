/*
 * Drives the settings screen. initView loads two switches, Wi-Fi download and APK deletion, from
 * SettingsStore, and the stateless listener objects attached in initListener write each toggle
 * straight back. loadData asks VersionRequest for the latest version and compares it with the
 * installed version code to choose between a new-version marker and an up-to-date label. It also
 * puts the installed version name into the version row title. Tapping the version row runs
 * UpdateChecker behind a loading dialog, and the about row opens AboutActivity.
 */
package com.weltavel.appmarket.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.aihuanji.commonres.utils.statusbar.StatusBarUtils
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.common.AppVersion
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.callback.StreamCallback
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.request.VersionRequest
import io.reactivex.rxkotlin.subscribeBy
import com.weltavel.appmarket.utils.SettingsStore
import com.weltavel.appmarket.utils.UpdateChecker

class SettingActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_setting

    override fun initView() {
        setupTitleBar()
        // Only the stored values are applied here; the listeners that save changes are attached
        // separately in initListener.
        findViewById<Switch>(R.id.switch_wifi_download).apply {
            isChecked = SettingsStore.getSettingWifiDownload()
        }
        findViewById<Switch>(R.id.switch_delete_apk).apply {
            isChecked = SettingsStore.getSettingDeleteApk()
        }
    }

    private fun setupTitleBar() {
        StatusBarUtils.StatusBarLightMode(this)
        // The centre title is blanked and the left-hand text serves as the heading; the nullable
        // lookups let a layout without these views skip them instead of throwing.
        findViewById<TextView?>(R.id.tv_titleBar_title)?.apply {
            text = ""
        }
        findViewById<TextView?>(R.id.tv_titleBar_left)?.apply {
            visibility = View.VISIBLE
            text = "设置"
        }
        findViewById<ImageView?>(R.id.iv_titleBar_left)?.apply {
            setOnClickListener { finish() }
        }
    }

    override fun initData() {

    }

    override fun initListener() {
        // Both rows and both switches are looked up with safe calls, so a missing view just leaves
        // that control without a handler.
        findViewById<LinearLayout>(R.id.ll_setting_version)?.apply {
            setOnClickListener {
                startUpdate()
            }
        }
        findViewById<LinearLayout>(R.id.ll_setting_about)?.apply {
            setOnClickListener {
                startActivity(Intent(this@SettingActivity, AboutActivity::class.java))
            }
        }
        findViewById<Switch?>(R.id.switch_delete_apk)?.apply {
            // Each listener holds no reference to the activity and only forwards the new checked
            // state to SettingsStore.
            setOnCheckedChangeListener(DeleteApkSwitchListener)
        }
        findViewById<Switch?>(R.id.switch_wifi_download)?.apply {
            setOnCheckedChangeListener(WifiDownloadSwitchListener)
        }
    }

    override fun loadData() {
        checkForUpdate()
        showCurrentVersion()
    }

    @SuppressLint("SetTextI18n")
    private fun showCurrentVersion() {
        try {
            val versionName = AppUtils.getAppVersionName()
            AppUtils.getAppVersionCode()

            findViewById<TextView>(R.id.tv_setting_version_title)?.apply {
                // For a version name of 1.2.0 the row reads "版本更新（版本：1.2.0）".
                text = "版本更新（版本：$versionName）"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun checkForUpdate() {
        val versionCode = AppUtils.getAppVersionCode()
        // The empty error and completion lambdas, together with the empty onError below, mean a
        // failed request leaves both version labels as the layout defines them.
        VersionRequest().getVersion(15L, versionCode).subscribeBy({ data ->
            ResponseHandler.helper.handleResponse(data, object : ResultCallback<String> {
                override fun onError(reason: String) {
                }

                override fun onSucceed(response: String?) {
                    // A response that does not parse to an AppVersion gives null and changes
                    // nothing on screen.
                    val version = GsonUtils.getPerson(response, AppVersion::class.java)
                    if (version != null) {
                        // With a server Version of 12 and an installed code of 10, the
                        // current-version label hides and the new marker shows; with 10 against
                        // 10, the marker hides and the label reads "已是最新版本".
                        if (version.Version > versionCode) {
                            findViewById<TextView>(R.id.tv_setting_version)?.visibility = View.GONE
                            findViewById<TextView>(R.id.tv_setting_version_new)?.visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.tv_setting_version_new)?.visibility = View.GONE
                            findViewById<TextView>(R.id.tv_setting_version)?.text = "已是最新版本"
                        }
                    }
                }
            })
        }, {}, {})

    }

    private fun startUpdate() {
        // Every one of the four callbacks dismisses this dialog, so no outcome leaves it showing;
        // only the non-success outcomes toast their text.
        showLoading("检测中...")
        UpdateChecker.UpdateVersion(this, object : StreamCallback {
            override fun onSucceed(response: String) {
                dismissLoading()
            }

            override fun onMessage(message: String) {
                dismissLoading()
                toastShort(message)
            }

            override fun onError(error: String) {
                dismissLoading()
                toastShort(error)
            }

            override fun onFailure(cause: String) {
                dismissLoading()
                toastShort(cause)
            }
        })
    }

    /**
     * Shared by every instance of the screen; it simply persists whatever state the switch
     * reports.
     */
    private object DeleteApkSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
            SettingsStore.saveSettingDeleteApk(checked)
        }
    }

    private object WifiDownloadSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
            SettingsStore.saveSettingWifiDownload(checked)
        }
    }

    override fun onResume() {
        super.onResume()
    }

}
