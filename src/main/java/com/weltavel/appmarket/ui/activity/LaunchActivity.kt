/*
 * Splash screen that, once loaded, drops a repeated launcher start and records the first-run time.
 * It also fills two missing settings, optionally shows a launch advert, and then opens
 * MainActivity when a countdown ends or the user taps. setupAdvert reads the "LaunchAdvert" space
 * and, if it has an entry, lengthens the countdown and wires up an image or a local video. Every
 * exit goes through goToMain, which stops the video, cancels the timer and forwards any URI stored
 * in this activity's intent data. The video and timer are also paused, resumed and released along
 * with the activity lifecycle.
 */
package com.weltavel.appmarket.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.aihuanji.commonres.utils.statusbar.StatusBarUtils
import com.weltavel.appmarket.R
import com.weltavel.appmarket.utils.AdvertManager
import com.weltavel.appmarket.utils.AppInstallHelper
import com.weltavel.appmarket.utils.AppPreferences
import com.weltavel.appmarket.utils.IntentNavigator
import com.weltavel.appmarket.utils.SettingsStore
import com.weltavel.appmarket.utils.image.ImageLoader
import com.weltavel.appmarket.widgets.AdvVideoView

class LaunchActivity : BaseActivity() {
    /**
     * Kept so goToMain and onDestroy can cancel it; startCountDown replaces it on each call.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * 1500 ms without an advert; setupAdvert raises it to 5500 ms before it calls startCountDown,
     * which reads this value, so that order matters.
     */
    private var countDownMillis = 1500L


    override fun layoutId(): Int {
        return R.layout.activity_launch
    }

    override fun initData() {

    }

    override fun initView() {
        StatusBarUtils.NavigationBarStatusBar(this, false)
    }

    override fun initListener() {

    }

    override fun loadData() {
        if (!isTaskRoot) {//用于检测当前Activity是否为任务栈的根Activity
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN == action) { //点击图标进入应用时，如果不是根Activity（用户从多层应用中启动程序），就结束当前Activity
                    finish()
                    return
                }
            }
        }
        // Runs before setupAdvert, which reads adverts from the same helper.
        AdvertManager.helper.launchLoad()
        recordInstallTime()
        initSettingDefaults()
        setupAdvert()
        AppInstallHelper.scanPhoneInstallApp()
    }

    private fun recordInstallTime() {
        // Writes only when no positive time is stored, so the first launch's time survives later
        // starts.
        if (AppPreferences.instance.getInstallTime() <= 0) {
            AppPreferences.instance.saveInstallTime(System.currentTimeMillis())
        }
    }

    private fun initSettingDefaults() {
        // Defaults only fill keys that are missing, so a value the user saved, even false, is
        // never overwritten.
        if (!SettingsStore.containsSettingKey("deleteApk")) {
            SettingsStore.saveSettingDeleteApk(true)
        }
        if (!SettingsStore.containsSettingKey("wifiDownload")) {
            SettingsStore.saveSettingWifiDownload(true)
        }
    }

    /**
     * Unlike setupAdvert, the video branch plays TargetUrl, and taps on the image or video open
     * the advert page instead of going to main.
     */
    private fun showLaunchAdvert() {
        val advertList = AdvertManager.helper.getAdvertBySpaceCode("LaunchAdvert")
        if (advertList != null && advertList.isNotEmpty()) {
            val advert = advertList[0]
            //广告类型 1：图片 3：视频
            when (advert.AdvertType) {
                1 -> {
                    findViewById<AdvVideoView>(R.id.vv_launch_video)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_launch_img)?.visibility = View.VISIBLE
                    ImageLoader.instance.showGlideImage(this, advert.AdvertImg, findViewById(R.id.iv_launch_img))

                    findViewById<ImageView>(R.id.iv_launch_img)?.setOnClickListener {
                        IntentNavigator.gotoAdvertPager(this, advert)
                    }
                }
                3 -> {
                    findViewById<AdvVideoView>(R.id.vv_launch_video)?.setOnClickListener {
                        IntentNavigator.gotoAdvertPager(this, advert)
                    }
                    playLaunchVideo(advert.TargetUrl)
                }
            }

            findViewById<RelativeLayout>(R.id.rl_launch_countDown)?.setOnClickListener {
                goToMain()
            }
        }
    }

    private fun setupAdvert() {
        val advertList = AdvertManager.helper.getAdvertBySpaceCode("LaunchAdvert")
        if (advertList != null && advertList.isNotEmpty()) {
            // With 1000 ms ticks, 5500 ms shows about 5, 4, 3, 2, 1 and then "0" in onFinish.
            countDownMillis = 5500L
            findViewById<RelativeLayout>(R.id.rl_launch_countDown)?.visibility = View.VISIBLE

            // Only the first advert in the space is used.
            val advert = advertList[0]
            //广告类型 1：图片 3：视频
            when (advert.AdvertType) {
                1 -> {
                    findViewById<AdvVideoView>(R.id.vv_launch_video)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_launch_img)?.visibility = View.VISIBLE
                    ImageLoader.instance.showGlideImage(this, advert.AdvertImg, findViewById(R.id.iv_launch_img))

                    findViewById<ImageView>(R.id.iv_launch_img)?.setOnClickListener {
                        try {
                            // The URL is stashed in this activity's intent data because goToMain
                            // copies that data into the MainActivity intent; a parse failure is
                            // ignored so the tap still proceeds.
                            intent.data = Uri.parse(advert.TargetUrl)
                        } catch (e: Exception) {
                        }
                        goToMain()
                    }
                }
                3 -> {
                    // The video branch needs the file on disk; if it is missing, nothing is shown,
                    // but the 5500 ms countdown and the skip button still run.
                    if (FileUtils.isFileExists(advert.AdvertPath)) {
                        findViewById<AdvVideoView>(R.id.vv_launch_video)?.setOnTouchListener { _, _ ->
                            try {
                                intent.data = Uri.parse(advert.TargetUrl)
                            } catch (e: Exception) {
                            }
                            goToMain()
                            // Returning false leaves the touch unconsumed for the view.
                            false
                        }
                        playLaunchVideo(advert.AdvertPath)
                    }
                }
            }
            findViewById<RelativeLayout>(R.id.rl_launch_countDown)?.setOnClickListener {
                goToMain()
            }
        }
        // Runs whether or not there is an advert, so the splash always ends by itself.
        startCountDown()
    }

    private fun playLaunchVideo(advertPath: String) {
        val uri = Uri.parse(advertPath)
        findViewById<AdvVideoView>(R.id.vv_launch_video)?.visibility = View.VISIBLE
        findViewById<AdvVideoView>(R.id.vv_launch_video)?.playVideo(uri)
    }

    private fun goToMain() {
        // Stopping the video and cancelling the timer first keeps onFinish from calling goToMain
        // again after a tap.
        findViewById<AdvVideoView>(R.id.vv_launch_video)?.stopPlayback()
        countDownTimer?.cancel()

        // Read from the activity's own intent before the local intent below shadows that name.
        val uri = intent.data
        val intent = Intent(this, MainActivity::class.java)
        if (uri != null) intent.data = uri
        startActivity(intent)
        finish()
    }

    private fun startCountDown() {
        // Cancelling any earlier timer leaves only one that can fire onFinish.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(countDownMillis, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the value, so 4999 ms shows 4.
                findViewById<TextView>(R.id.tv_countDown)?.text = (millisUntilFinished.toInt() / 1000).toString()
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.tv_countDown)?.text = "0"
                goToMain()
            }
        }
        countDownTimer?.start()
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback paused in onPause when the screen returns.
        findViewById<AdvVideoView>(R.id.vv_launch_video)?.resume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<AdvVideoView>(R.id.vv_launch_video)?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the video and stops the timer so neither acts on a destroyed activity.
        findViewById<AdvVideoView>(R.id.vv_launch_video)?.stopPlayback()
        countDownTimer?.cancel()
    }
}
