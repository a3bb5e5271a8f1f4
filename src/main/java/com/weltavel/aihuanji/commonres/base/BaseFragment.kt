/*
 * Base for fragments. onViewCreated runs initData, initView and initListener, then a one-time
 * lazyLoad gated on the visibility hint. Loading, message and dialog helpers forward to the host
 * BaseActivity, so all fragments of one activity share its loading dialog and timeout. Optional
 * start animations go out as an ActivityOptions bundle, and disposables are cleared in onDestroy.
 */
package com.weltavel.aihuanji.commonres.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.weltavel.aihuanji.commonres.widgets.dialog.MessageDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {
    private val disposables = CompositeDisposable()
    private var enterAnim = -1
    private var exitAnim = -1
    //页面是否初始化
    private var isViewCreated = false
    //懒加载是否执行
    private var isLazyLoaded = false

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initData()

    abstract fun initView()

    abstract fun lazyLoad()

    abstract fun initListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // With attachToRoot false, the container only supplies layout params, and the fragment
        // manager adds the view itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true

        initData()
        initView()
        initListener()
        tryLazyLoad()
    }

    /**
     * 已经初始化之后，第一次显示的时候才执行懒加载
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            tryLazyLoad()
        }
    }

    private fun tryLazyLoad() {
        // In a ViewPager the hint can turn true before the view exists. The call then returns here
        // and onViewCreated retries later. A fragment shown directly keeps the default hint of
        // true, so lazyLoad runs from onViewCreated.
        if (userVisibleHint && isViewCreated && !isLazyLoaded) {
            lazyLoad()
            isLazyLoaded = true
        }
    }

    fun toastShort(message: CharSequence) {
        showToast(message, Toast.LENGTH_SHORT)
    }

    fun toastLong(message: CharSequence) {
        showToast(message, Toast.LENGTH_LONG)
    }

    /**
     * The host must be a BaseActivity. Any other host, or none, makes the cast throw.
     */
    fun showLoading() {
        (getActivity() as BaseActivity).showLoading()
    }

    fun showLoading(title: String) {
        (getActivity() as BaseActivity).showLoading(title)
    }

    fun dismissLoading() {
        (getActivity() as BaseActivity).dismissLoading()
    }

    fun succeedMsg(msg: String) {
        (getActivity() as BaseActivity).succeedMsg(msg)
    }

    fun errorMsg(msg: String) {
        (getActivity() as BaseActivity).errorMsg(msg)
    }

    private fun showToast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        // Unlike the loading helpers, this falls back to a plain Toast when the host is not a
        // BaseActivity.
        if (getActivity() is BaseActivity) {
            (getActivity() as BaseActivity).showToast(message, duration)
        } else {
            Toast.makeText(getActivity(), message, duration).show()
        }
    }

    fun addDisposable(disposable: Disposable?) {
        if (disposable == null) {
            return
        }
        disposables.add(disposable)
    }

    fun getHostContext(): Context {
        // This returns the host itself only when it is a BaseActivity. Any other host yields its
        // application context, and a detached fragment throws at the !!.
        val activity = getActivity()
        if (activity is BaseActivity) {
            return activity
        }
        return activity?.getApplicationContext()!!
    }

    fun requireView(): View {
        // view is null before onCreateView and after onDestroyView, so calls in those periods
        // throw.
        return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
    }

    fun setStartActivityAnimation(enterResId: Int, exitResId: Int) {
        // Both values default to -1, which makes the start methods launch without custom options.
        this.enterAnim = enterResId
        this.exitAnim = exitResId
    }


    fun getMessageDialog(title: String, content: String): MessageDialog? {
        return (getActivity() as BaseActivity).getMessageDialog(title, content)
    }

    fun getMessageDialog(title: String, content: String, submitText: String, submitListener: View.OnClickListener, cancelText: String, cancelListener: View.OnClickListener): MessageDialog? {
        return (getActivity() as BaseActivity).getMessageDialog(title, content, submitText, submitListener, cancelText, cancelListener)
    }

    override fun startActivity(intent: Intent?) {
        if (enterAnim == -1 && exitAnim == -1) {
            super.startActivity(intent)
            return
        }
        // If building the options or launching with them throws, the intent is started without
        // options instead.
        try {
            val bundle = ActivityOptionsCompat.makeCustomAnimation(getHostContext(), enterAnim, exitAnim)
            super.startActivity(intent, bundle.toBundle())
        } catch (e: Exception) {
            super.startActivity(intent)
        }

    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        if (enterAnim == -1 && exitAnim == -1) {
            super.startActivityForResult(intent, requestCode)
            return
        }
        // Handled the same way as startActivity, including the plain fallback.
        try {
            val bundle = ActivityOptionsCompat.makeCustomAnimation(getHostContext(), enterAnim, exitAnim)
            super.startActivityForResult(intent, requestCode, bundle.toBundle())
        } catch (e: Exception) {
            super.startActivityForResult(intent, requestCode)
        }

    }

    fun finish() {
        // This closes the host, so BaseActivity's close transition applies when the host is one.
        // It does nothing when the fragment is detached.
        getActivity()?.finish()
    }

    override fun onDestroy() {
        // Disposables are cleared here, not in onDestroyView, so subscriptions outlive a destroyed
        // view while the fragment instance remains.
        if (!disposables.isDisposed()) {
            disposables.clear()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
