/*
 * Base for the app's activities. onCreate inflates the subclass layout, registers the activity
 * with ActivityTracker, reads screen metrics, locks portrait and makes the status bar transparent,
 * then calls initData, initView, initListener and loadData in that order. One lazily built loading
 * dialog serves showLoading, dismissLoading, succeedMsg and errorMsg, and a single Handler task
 * handles both the 35-second timeout and the short delayed dismiss. Start and finish transitions
 * use the pairs set by setOpenActivityAnimation and setCloseActivityAnimation, or
 * ActivityAnimUtils otherwise. Disposables added by subclasses are cleared in onDestroy, before
 * the activity leaves the tracker.
 */
package com.weltavel.aihuanji.commonres.base

import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Bundle
import android.os.Handler
import android.support.annotation.LayoutRes
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import com.b.a.d
import com.weltavel.aihuanji.commonres.utils.ActivityTracker
import com.weltavel.aihuanji.commonres.utils.anim.ActivityAnimUtils
import com.weltavel.aihuanji.commonres.utils.statusbar.StatusBarUtils
import com.weltavel.aihuanji.commonres.widgets.dialog.LoadingDialog
import com.weltavel.aihuanji.commonres.widgets.dialog.MessageDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    /**
     * These stay 0 until onCreate runs initWindow, and then hold the pixel values from the display
     * metrics at that moment.
     */
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    var screenDPI: Int = 0
    private var loadingDialog: LoadingDialog? = null
    private var messageDialog: MessageDialog? = null
    private val disposables = CompositeDisposable()
    private val handler = Handler()
    /**
     * The same Runnable instance is posted for both the timeout and the delayed dismiss, so one
     * removeCallbacks cancels whichever is pending.
     */
    private val hideLoadingTask = Runnable {
        loadingDialog?.dismiss()
    }
    /**
     * -1 means unset. While both values of a pair are -1, the ActivityAnimUtils defaults apply.
     */
    private var openEnterAnim = -1
    private var openExitAnim = -1
    private var closeEnterAnim = -1
    private var closeExitAnim = -1

    @LayoutRes
    abstract fun layoutId(): Int

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the init hooks so subclasses can find views in initView, and
        // loadData runs last, once listeners are attached.
        setContentView(layoutId())
        initWindow()
        initData()
        initView()
        initListener()
        loadData()
    }

    abstract fun initData()

    abstract fun initView()

    abstract fun initListener()

    abstract fun loadData()

    private fun initWindow() {
        ActivityTracker.getInstance().addActivity(this)
        val dm = resources.displayMetrics
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        screenDPI = dm.densityDpi
        //强制竖屏
        requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        StatusBarUtils.transparencyBar(this)
    }

    fun toastShort(message: CharSequence) {
        showToast(message)
    }

    fun toastLong(message: CharSequence) {
        showToast(message, Toast.LENGTH_LONG)
    }

    fun showToast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(this, message, duration).show()
    }

    /**
     * This overload does not check isShowing, so calling it while the dialog is shown resets the
     * title and restarts the 35-second timeout.
     */
    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog?.setTitle("加载中...")
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        scheduleLoadingTimeout()
    }

    fun showLoading(title: String) {
        if (loadingDialog == null) {
            // The title becomes the content only when the dialog is first built. Later calls
            // change just the title.
            loadingDialog = LoadingDialog(this).setContent(title)
        }
        // Returning while shown leaves both the title and the running timeout untouched.
        if (loadingDialog?.isShowing() == true) {
            return;
        }
        loadingDialog?.setCancelable(false)
        loadingDialog?.setTitle(title)
        loadingDialog?.show()
        scheduleLoadingTimeout()
    }

    fun dismissLoading() {
        // The dismiss waits 200 ms in place of the timeout, so a showLoading within that time
        // cancels it with the timeout.
        cancelLoadingTimeout()
        handler.postDelayed(hideLoadingTask, 200)
    }

    /**
     * The dismiss is scheduled 200 ms later and the long toast shows at once, so the toast appears
     * while the dialog is still up.
     */
    fun succeedMsg(msg: String) {
        dismissLoading()
        toastLong(msg)
    }

    fun errorMsg(msg: String) {
        dismissLoading()
        toastLong(msg)
    }

    /**
     * One MessageDialog per activity is reused. Each call overwrites its title and content, and
     * this overload sets a single submit button whose listener does nothing.
     */
    fun getMessageDialog(title: String, content: String): MessageDialog? {
        if (messageDialog == null) {
            messageDialog = MessageDialog(this)
        }
        return messageDialog?.setTitle(title)
                ?.setContent(content)
                ?.setBtnSubmit("我知道了", NoOpClickListener)
    }

    /**
     * Uses the same shared dialog as the two-argument overload, with caller-supplied submit and
     * cancel labels and listeners.
     */
    fun getMessageDialog(title: String, content: String, submitText: String, submitListener: View.OnClickListener, cancelText: String, cancelListener: View.OnClickListener): MessageDialog? {
        if (messageDialog == null) {
            messageDialog = MessageDialog(this)
        }
        return messageDialog?.setTitle(title)
                ?.setContent(content)
                ?.setBtnSubmit(submitText, submitListener)
                ?.setBtnCancel(cancelText, cancelListener)
    }

    private fun scheduleLoadingTimeout() {
        // Cancelling first keeps only one pending hideLoadingTask. Repeated showLoading calls
        // therefore restart the 35000 ms countdown from the latest call instead of stacking
        // dismissals.
        cancelLoadingTimeout()
        handler.postDelayed(hideLoadingTask, (35 * 1000).toLong())
    }

    private fun cancelLoadingTimeout() {
        handler.removeCallbacks(hideLoadingTask)
    }

    /**
     * @param enterResId 入场动画
     * @param exitResId  出场动画
     */
    fun setOpenActivityAnimation(enterResId: Int, exitResId: Int) {
        this.openEnterAnim = enterResId
        this.openExitAnim = exitResId
    }

    /**
     * @param enterResId 入场动画
     * @param exitResId  出场动画
     */
    fun setCloseActivityAnimation(enterResId: Int, exitResId: Int) {
        this.closeEnterAnim = enterResId
        this.closeExitAnim = exitResId
    }

    fun addDisposable(disposable: Disposable?) {
        // Null is ignored. Added disposables are cleared in onDestroy.
        if (disposable == null) {
            return
        }
        disposables.add(disposable)
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // The override comes after super.startActivity because overridePendingTransition affects
        // the transition just requested. If either value of the open pair is set, both are passed
        // as they stand. The launch has already happened, and any exception from the animation
        // call is swallowed.
        try {
            if (openEnterAnim != -1 || openExitAnim != -1) {
                overridePendingTransition(openEnterAnim, openExitAnim)
            } else {
                ActivityAnimUtils.`in`(this)
            }
        } catch (e: Exception) {
        }

    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        // Uses the same animation choice as startActivity, applied after the request-code launch.
        try {
            if (openEnterAnim != -1 || openExitAnim != -1) {
                overridePendingTransition(openEnterAnim, openExitAnim)
            } else {
                ActivityAnimUtils.`in`(this)
            }
        } catch (e: Exception) {
        }

    }

    override fun finish() {
        super.finish()
        // super.finish runs first, then the close pair or ActivityAnimUtils.exit supplies the
        // closing transition.
        try {
            if (closeEnterAnim != -1 || closeExitAnim != -1) {
                overridePendingTransition(closeEnterAnim, closeExitAnim)
            } else {
                ActivityAnimUtils.exit(this)
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Any exception from this call is discarded, so onResume still completes.
        try {
            d.onResume(this)
        } catch (e: Exception) {
        }

    }

    override fun onPause() {
        super.onPause()
        try {
            d.onPause(this)
        } catch (e: Exception) {
        }


    }

    override fun onDestroy() {
        // clear disposes every added Disposable but leaves the composite usable.
        if (!disposables.isDisposed()) {
            disposables.clear()
        }
        // The dialog closes at once, and the pending timeout or delayed dismiss is cancelled, so
        // hideLoadingTask does not run after destroy.
        loadingDialog?.dismiss()
        cancelLoadingTimeout()
        super.onDestroy()
        // The activity is removed from ActivityTracker only after super.onDestroy has run.
        ActivityTracker.getInstance().finishActivity(this)
    }
}
