/*
 * Activity base that wraps a subclass's body layout in a shared frame with a toolbar at the top.
 * onCreate calls inflateLayouts, which sets the frame, inflates the app bar from a ViewStub
 * through getToolBar, installs it as the support action bar and then inflates the body into a
 * second stub; the title-bar, view and listener hooks run after that. The cached toolbar field is
 * the state the later helpers share: padding, background colour and navigation listener calls do
 * nothing while it is null.
 */
package com.weltavel.aihuanji.commonres.base

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import com.weltavel.aihuanji.commonres.R
import com.weltavel.aihuanji.commonres.utils.statusbar.StatusBarUtils

/**
 * Activity模板类, 提供[BaseActivity]的基础上提供一个应用标题栏
 */
abstract class NavBaseActivity : BaseActivity() {

    private var toolbar: Toolbar? = null

    private var isTitleBarReady: Boolean = false

    protected fun getCachedToolbar(): Toolbar? {
        return toolbar
    }

    protected fun setToolbar(toolbar: Toolbar?) {
        this.toolbar = toolbar
    }

    /**
     * 初始化页面上的标题栏
     */
    protected fun initToolbar(): Toolbar? {
        val toolbar = getToolBar()
        setSupportActionBar(toolbar)
        return toolbar
    }

    /**
     * 标题栏布局ID
     * @return xml_id
     */
    @get:LayoutRes
    protected val appbarLayoutId: Int
        get() = R.layout.public_appbar_base

    /**
     * 获取标题栏
     * @return Toolbar
     */
    @SuppressLint("ResourceType")
    fun getToolBar(): Toolbar? {
        // Inflates at most once, because a ViewStub can be inflated only a single time and leaves
        // the hierarchy afterwards; later calls return the cached view. A missing stub or a
        // non-positive id falls back to any toolbar already in the layout.
        if (toolbar == null) {
            val stub = findViewById<ViewStub>(R.id.appbar_view_stub)
            if (stub != null && appbarLayoutId > 0) {
                stub.layoutResource = appbarLayoutId
                val inflatedView = stub.inflate()
                // The app bar layout may be a Toolbar itself, or may hold one under R.id.toolbar.
                toolbar =
                    if (inflatedView is Toolbar) inflatedView else findViewById<View>(R.id.toolbar) as Toolbar?
            } else {
                toolbar = findViewById<View>(R.id.toolbar) as Toolbar?
            }
        }
        return toolbar
    }

    fun getTitleView(): TextView? {
        // Looked up on every call, and null when the current layout has no view with this id.
        return findViewById<View>(R.id.toolbar_title_text) as TextView?
    }

    /**
     * 内容布局ID
     * @return xml_id
     */
    @get:LayoutRes
    protected val bodyLayoutId: Int
        get() = layoutId()

    /**
     * 内容布局ID
     * @return xml_id
     */
    @get:LayoutRes
    protected val baseContentLayoutId: Int
        get() = R.layout.public_base_nav_content

    /**
     * 初始化标题栏, 当使用[appbarLayoutId]中的布局时, 需要重写此函数已获得布局中View功能
     */
    abstract fun initTitleBarView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateLayouts()
        // The frame replaced the content BaseActivity set up, so the hooks run again on the new views.
        initTitleBarView()
        initView()
        initListener()

        // isShowToolbar returns true here, so the toolbar stays visible. The hide branch
        // only runs when it returns false.
        if (!isShowToolbar()) {
            val toolbar = getToolBar()
            toolbar?.visibility = View.GONE
        }

        // Light status-bar mode applies only to the default app bar, only while the toolbar is
        // shown, and only on API 21 and above.
        if (appbarLayoutId == R.layout.public_appbar_base && isShowToolbar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.StatusBarLightMode(this)
        }
    }

    @SuppressLint("ResourceType")
    protected fun inflateLayouts() {
        // The frame must be set before either stub can be found, and initToolbar must run before
        // the padding step, because that step reads the cached toolbar field.
        setContentView(baseContentLayoutId)
        initToolbar()
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            // The frame's own title view shows the text, so the action bar's built-in title is
            // hidden while the back arrow stays visible.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // 适配 5.0+ 系统沉浸式菜单栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pushes the toolbar content below the status bar by adding its height to the existing
            // top padding. For example, a 24 px status bar on a 0 px top padding gives 24 px, and
            // a second call would add another 24.
            toolbar?.run {
                setPadding(
                    paddingLeft, paddingTop + StatusBarUtils.getStatusBarHeight(this@NavBaseActivity),
                    paddingRight, paddingBottom
                )
            }
        }

        val contentStub = findViewById<ViewStub>(R.id.base_content_stub)
        // The body is inflated only when the subclass reports a positive layout id; otherwise the
        // content area stays empty.
        if (contentStub != null && bodyLayoutId > 0) {
            contentStub.layoutResource = bodyLayoutId
            contentStub.inflate()
        }
    }

    /**
     * 设置页面标题
     * @param title
     */
    fun setTitleBarText(title: String) {
        // Sets both the activity title and the frame's title text, since the action bar's own
        // title is hidden.
        setTitle(title)
        val tv_title = findViewById<View>(R.id.toolbar_title_text) as TextView?
        tv_title?.text = title
    }

    fun resetTitleBarBackgroundColor() {
        setTitleBarBackgroundColor(R.color.public_white)
    }

    /**
     * 设置标题栏背景颜色
     * @param color
     */
    fun setTitleBarBackgroundColor(color: Int) {
        toolbar?.run {
            setBackgroundColor(ContextCompat.getColor(this@NavBaseActivity, color))
            // color is a colour resource id, not a colour value, and it is compared with
            // R.color.public_white to pick contrast. Passing R.color.public_white gives a black
            // arrow and dark public_color_333333 text; any other id gives a white arrow and white
            // text.
            if (color == R.color.public_white) {
                setNavigationIcon(R.drawable.public_ic_arrow_back_black)
                val tv = this@NavBaseActivity.findViewById<View>(R.id.toolbar_title_text) as TextView?
                tv?.setTextColor(ContextCompat.getColor(this@NavBaseActivity, R.color.public_color_333333))
            } else {
                setNavigationIcon(R.drawable.public_ic_arrow_back_white)
                val tv = this@NavBaseActivity.findViewById<View>(R.id.toolbar_title_text) as TextView?
                tv?.setTextColor(ContextCompat.getColor(this@NavBaseActivity, R.color.public_white))
            }
        }
    }

    /**
     * 显示返回图标按钮
     */
    fun showHomeAsUpEnabled() {
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * 隐藏返回图标按钮
     */
    fun hideHomeAsUpEnabled() {
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
    }

    fun setNavigationOnClickListener(listener: View.OnClickListener) {
        toolbar?.run {
            setNavigationOnClickListener(listener)
        }
    }

    protected fun isShowToolbar(): Boolean {
        return true
    }

}
