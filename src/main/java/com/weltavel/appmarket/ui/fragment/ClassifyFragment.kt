/*
 * Shows the child categories of one category code in a RecyclerView, fetching them from AppRequest
 * when the fragment lazy-loads. getInstance stores the code on a new instance, initView first
 * draws the empty panel, and lazyLoad binds a ClassifyAdapter to the shared entities list before
 * starting loadCategories. A parsed success replaces the list contents in place and reveals the
 * RecyclerView. Every error path dismisses loading, shows a message and redraws the empty panel,
 * and tapping that panel requests again.
 */
package com.weltavel.appmarket.ui.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.NetworkUtils
import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.ClassifyEntity
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.request.AppRequest
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.ui.adapter.ClassifyAdapter
import com.weltavel.appmarket.utils.ErrorMessages
import com.weltavel.appmarket.utils.image.ImageLoader

import io.reactivex.rxkotlin.subscribeBy

class ClassifyFragment : BaseFragment() {
    private val appModel by lazy { AppRequest() }
    private var adapter: ClassifyAdapter?= null
    /**
     * The adapter is built on this same list object, so updates must clear and refill it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private var entities = ArrayList<ClassifyEntity>()
    private var categoryCode = ""
    companion object {
        /**
         * The code is set on the field directly, not through fragment arguments, so it exists only
         * on this object.
         */
        fun getInstance(categoryCode: String): ClassifyFragment {
            val classifyFragment = ClassifyFragment()
            classifyFragment.categoryCode = categoryCode
            return classifyFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_classify
    }

    override fun initData() {

    }

    override fun initView() {
        showEmptyState()
    }

    override fun initListener() {

    }

    override fun lazyLoad() {
        // activity!! throws if the fragment is detached. The adapter must be created here before
        // loadCategories runs, because onSucceed dereferences it with adapter!!.
        adapter = ClassifyAdapter(activity!!, entities)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        showLoading()
        loadCategories()
    }

    private fun loadCategories(){
        addDisposable(appModel.getAppCategorySonList(categoryCode)
                .subscribeBy(
                        onNext = {
                            ResponseHandler.handleResponse(it,object :ResultCallback<String>{
                                override fun onSucceed(succeed: String?) {
                                    // A null parse result skips the run block, leaving the list
                                    // and views unchanged, but loading is still dismissed below.
                                    val datas = GsonUtils.getPersons(succeed, ClassifyEntity::class.java)
                                    datas?.run {
                                        // Only a non-empty result swaps the empty panel for the
                                        // list; an empty result still clears entities but keeps
                                        // the panel visible.
                                        if (!isNullOrEmpty()) {
                                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                                            requireView().findViewById<View>(R.id.include_empty).visibility = View.GONE
                                        }
                                        entities.clear()
                                        entities.addAll(this)
                                        adapter!!.notifyDataSetChanged()
                                    }
                                    dismissLoading()
                                }

                                // Failures reported inside a delivered response; the raw error
                                // string is mapped to user text through ErrorMessages before
                                // display.
                                override fun onError(error: String) {
                                    dismissLoading()
                                    errorMsg(ErrorMessages.getErrorMessage(error))
                                    showEmptyState()
                                }

                            })
                        },
                        onError = {
                            ResponseHandler.handleError(it,object : ErrorCodeCallback{
                                // Errors raised by the stream itself; handleError supplies a code
                                // and message, and only the message is used.
                                override fun onError(code: Int, error: String) {
                                    dismissLoading()
                                    errorMsg(error)
                                    showEmptyState()
                                }

                            })
                        },
                        onComplete = {}))
    }

    private fun showEmptyState() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        // The no-network image and texts are chosen when NetworkUtils reports no connection;
        // otherwise the no-content variant is shown. Both branches make the image visible.
        if (!NetworkUtils.isConnected()) {
            requireView().findViewById<ImageView>(R.id.iv_empty_img)?.visibility = View.VISIBLE
            ImageLoader.showGlideImage(getHostContext(), R.drawable.icon_empty_no_net, requireView().findViewById(R.id.iv_empty_img))
            requireView().findViewById<TextView>(R.id.tv_empty_title)?.text = "没有网络连接"
            requireView().findViewById<TextView>(R.id.tv_empty_content)?.text = "请连接网络后，点击页面刷新"
        } else {
            ImageLoader.showGlideImage(getHostContext(), R.drawable.icon_empty_no_content, requireView().findViewById(R.id.iv_empty_img))
            requireView().findViewById<ImageView>(R.id.iv_empty_img)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_empty_title)?.text = "暂无页面内容"
            requireView().findViewById<TextView>(R.id.tv_empty_content)?.text = "点击页面，获取当前页面内容"
        }
        // Tapping the empty view retries the request
        requireView().findViewById<View>(R.id.include_empty)?.setOnClickListener {
            // Shows loading, redraws the panel so the network check runs again, then repeats the
            // request.
            showLoading()
            showEmptyState()
            loadCategories()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
