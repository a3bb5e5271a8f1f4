/*
 * Drives an app search screen where each edit to the title-bar field is debounced through a
 * Handler and, 800 ms after the last edit, sent as an app-list request whose outcome picks one of
 * three fragments in a shared container. switchFragment hides every fragment created so far, then
 * adds or shows one, creating each lazily on first use, so the history, result and no-result views
 * never show together. mSearchText is shared by the typing path, the Handler callback and
 * searchData, and the Handler reads it only when it fires, so the latest keyword is the one
 * searched. A keyword passed in the intent is written into the field by loadData, and the flag set
 * in initData keeps that first text change from scheduling a search.
 */
package com.weltavel.appmarket.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentTransaction
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.aihuanji.commonres.utils.KeyboardUtils
import com.weltavel.aihuanji.commonres.utils.statusbar.StatusBarUtils
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.common.rx.scheduler.SchedulerUtils
import com.weltavel.appmarket.ui.fragment.search.NoSearchFragment
import com.weltavel.appmarket.ui.fragment.search.SearchHistoryFragment
import com.weltavel.appmarket.ui.fragment.search.SearchResultFragment
import com.weltavel.appmarket.utils.download.DownloadManager
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_app_search.*

class AppSearchActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key read in initData; the whole extras bundle is also handed to
         * SearchResultFragment.
         */
        const val SEARCH_TEXT = "SearchText"
    }

    private var mSearchHistoryFragment: SearchHistoryFragment? = null
    private var searchResultFragment: SearchResultFragment? = null
    private var noSearchFragment: NoSearchFragment? = null

    // Set when the initial text is filled in, so that this change does not start a search
    private var skipNextTextChange = false

    // Created on the first search request, not with the activity.
    private val mAppModel by lazy { AppRequest() }
    // Holds the latest non-empty keyword; the delayed search reads it at fire time, not at
    // scheduling time.
    private var mSearchText = ""

    private val MSG_SEARCH = 1

    // Runs the delayed search scheduled by performSearch
    private var searchHandler: Handler = object : Handler() {
        // msg.what is not checked, so any message delivered here searches with the current
        // mSearchText.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            requestSearch(mSearchText)
        }
    }

    override fun layoutId(): Int = R.layout.activity_app_search

    override fun initData() {
        val bundle = intent.extras
        bundle?.let {
            mSearchText = it.getString(SEARCH_TEXT)
            // Only a non-empty keyword arms the skip flag.
            if (!TextUtils.isEmpty(mSearchText)) {
                skipNextTextChange = true
            }
        }
    }

    override fun initView() {
        initTitleBar()
        // The keyboard is opened 500 ms after initView runs, not immediately.
        Handler().postDelayed(
            {
                KeyboardUtils.openKeyBord(
                    this@AppSearchActivity,
                    et_titleBar_search
                )
            }, 500
        )
    }

    override fun initListener() {
        val searchEditText = et_titleBar_search
        if (searchEditText != null) {
            searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: android.widget.TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Returns false unless the IME action is SEND or the event is an Enter
                    // key-down, leaving other actions to default handling; for example
                    // IME_ACTION_DONE with a null event falls through.
                    if (actionId != EditorInfo.IME_ACTION_SEND &&
                        (event == null || event.keyCode != KeyEvent.KEYCODE_ENTER || event.action != KeyEvent.ACTION_DOWN)
                    ) {
                        return false
                    }
                    performSearch(getSearchInput())
                    // Skipped when the history fragment has not yet been created.
                    mSearchHistoryFragment?.addHistory(getSearchInput())
                    return true
                }
            })
        }

        if (searchEditText != null) {
            searchEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every edit, deletions included, reschedules the debounced search; the skip
                    // flag absorbs only the first change after it is set.
                    if (!skipNextTextChange) {
                        performSearch(getSearchInput())
                    } else {
                        skipNextTextChange = false
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }
    }

    override fun loadData() {
        // This setText fires onTextChanged, which the skip flag swallows, and the history pane is
        // shown either way.
        setSearchText(mSearchText)
        switchFragment(0)
    }

    private fun initTitleBar() {
        try {
            StatusBarUtils.StatusBarLightMode(this)
            iv_titleBar_left?.visibility = View.VISIBLE
            iv_titleBar_left?.setOnClickListener {
                finish()
            }
            // The cancel label is reused as the search button; the click is bound to the
            // surrounding right-option container.
            tv_titleBar_cancel?.text = "搜索"
            tv_titleBar_cancel?.visibility = View.VISIBLE
            ll_titleBar_right_option?.setOnClickListener {
                performSearch(getSearchInput())
                mSearchHistoryFragment?.addHistory(getSearchInput())
            }
        } catch (ignored: Exception) {
        }
    }

    private fun setSearchText(keyword: String) {
        et_titleBar_search?.setText(keyword)
        // Moves the cursor to the end of the inserted text.
        et_titleBar_search?.setSelection(keyword.length)
    }

    private fun showHistory() {
        switchFragment(0)
    }

    // performSearch calls this with an empty keyword and list so the result pane shows empty until
    // the request returns.
    private fun showSearchResults(keyword: String, res: MutableList<AppEntity>) {
        switchFragment(1)
        searchResultFragment?.addInitModelList(keyword, res)
    }

    private fun showNoSearch() {
        switchFragment(2)
    }

    // Debounce: typing "a", "ab", "abc" less than 800 ms apart removes each earlier message, so
    // one request for "abc" goes out 800 ms after the last keystroke. Empty input shows history
    // and sends no request.
    private fun performSearch(keyword: String) {
        if (TextUtils.isEmpty(keyword)) {
            showHistory()
        } else {
            mSearchText = keyword
            showSearchResults("", mutableListOf())
            if (searchHandler.hasMessages(MSG_SEARCH)) {
                searchHandler.removeMessages(MSG_SEARCH)
            }
            searchHandler.sendEmptyMessageDelayed(MSG_SEARCH, 800)
        }
    }

    private fun getSearchInput(): String {
        // The field text is trimmed; a null field or text yields an empty string.
        return et_titleBar_search?.text?.toString()?.trim()
            ?: ""
    }

    // Requests at once instead of going through the 800 ms delay.
    fun searchData(search: String) {
        mSearchText = search
        setSearchText(mSearchText)
        requestSearch(mSearchText)
    }

    private fun requestSearch(keyword: String) {
        // The keyword is captured by the callbacks, so results are shown under the keyword that
        // was requested even if mSearchText has changed since. Results arrive on the main thread
        // through ioToMain, and the subscription is registered with addDisposable.
        addDisposable(mAppModel.getAppList(10, 1, keyword)
            .compose(SchedulerUtils.ioToMain())
            .subscribeBy(
                onNext = { res ->
                    ResponseHandler.handleResponse(res, object : ResultCallback<String> {
                        override fun onSucceed(data: String?) {
                            val list = GsonUtils.getPersons(data, AppEntity::class.java)
                            // The parsed list is passed to DownloadManager before it is shown,
                            // even when it is empty.
                            DownloadManager.impl.appListConvertDownLoadTaskList(list)
                            // Only a non-empty list shows results; an empty list, a response error
                            // or a stream error each lead to the no-result pane.
                            if (list.isNotEmpty()) {
                                showSearchResults(keyword, list)
                            } else {
                                showNoSearch()
                            }
                        }

                        override fun onError(msg: String) {
                            showNoSearch()
                        }
                    })
                },
                onError = { error ->
                    ResponseHandler.handleError(
                        error,
                        object : ErrorCodeCallback {
                            override fun onError(code: Int, msg: String) {
                                showNoSearch()
                            }
                        }
                    )
                },
                onComplete = {}
            ))
    }

    override fun onDestroy() {
        // Drops any pending delayed search so it cannot send a request after the activity is
        // destroyed.
        searchHandler.removeMessages(MSG_SEARCH)
        super.onDestroy()
    }

    // Index 0 is history, 1 results and 2 no results; any other value falls back to history. Each
    // fragment is added once under its tag and afterwards only shown or hidden.
    private fun switchFragment(index: Int) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        hideAllFragments(beginTransaction)
        when (index) {
            0 -> {
                if (mSearchHistoryFragment == null) {
                    mSearchHistoryFragment = SearchHistoryFragment.newInstance()
                    beginTransaction.add(R.id.fl_content, mSearchHistoryFragment!!, "history")
                } else {
                    beginTransaction.show(mSearchHistoryFragment!!)
                }
            }

            1 -> {
                if (searchResultFragment == null) {
                    // The result fragment receives the activity's extras, or an empty Bundle when
                    // there are none.
                    val arguments = intent?.extras ?: Bundle()
                    searchResultFragment = SearchResultFragment.newInstance(arguments)
                    beginTransaction.add(R.id.fl_content, searchResultFragment!!, "result")
                } else {
                    beginTransaction.show(searchResultFragment!!)
                }
            }

            2 -> {
                if (noSearchFragment == null) {
                    noSearchFragment = NoSearchFragment.newInstance(0)
                    beginTransaction.add(R.id.fl_content, noSearchFragment!!, "noSearch")
                } else {
                    beginTransaction.show(noSearchFragment!!)
                }
            }

            else -> {
                if (mSearchHistoryFragment == null) {
                    mSearchHistoryFragment = SearchHistoryFragment.newInstance()
                    beginTransaction.add(R.id.fl_content, mSearchHistoryFragment!!, "history")
                } else {
                    beginTransaction.show(mSearchHistoryFragment!!)
                }
            }
        }
        // Lets a commit after the state has been saved, such as a network result arriving then, go
        // through without throwing, at the cost of the change possibly not being restored.
        beginTransaction.commitAllowingStateLoss()
    }

    // Hides only fragments that already exist; ones never created are skipped.
    private fun hideAllFragments(transaction: FragmentTransaction) {
        if (mSearchHistoryFragment != null) {
            transaction.hide(mSearchHistoryFragment!!)
        }
        if (searchResultFragment != null) {
            transaction.hide(searchResultFragment!!)
        }
        if (noSearchFragment != null) {
            transaction.hide(noSearchFragment!!)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Each touch goes through the keyboard helper first; the result of normal dispatch is
        // returned unchanged.
        KeyboardUtils.softCloseHelper(this, ev)
        return super.dispatchTouchEvent(ev)
    }
}
