/*
 * Shows the screen used when a search finds nothing: a list of recommended apps from
 * AdvertManager, a contact phone number, and a "guess you like" card that is filled only on lazy
 * load. initData reads the fragment arguments, fills appList and builds the adapter over that same
 * list. initListener attaches the item click handler only if that adapter already exists. A tapped
 * app opens AppDetailsActivity with its id and the whole entity.
 */
package com.weltavel.appmarket.ui.fragment.search

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.aihuanji.commonres.widgets.dialog.MessageDialog
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.ui.activity.download.AppDetailsActivity
import com.weltavel.appmarket.ui.adapter.apps.MainAppAdapter
import com.weltavel.appmarket.utils.AdvertManager
import com.weltavel.appmarket.utils.AppListUtils

/**
 * className：NoSearchFragment
 * packageName：com.weltavel.appmarket.ui.fragment.search
 * description：未产生搜索结果
 */
class NoSearchFragment : BaseFragment() {

    /**回收id*/
    private var recycleId : Int = 0

    /**随便看看列表*/
    private var appAdapter : MainAppAdapter? = null

    private var messageDialog : MessageDialog? = null


    /**置顶电话*/
    private var telephone : String = "400-000-0000"

    /**随便看看数据列表*/
    private var appList : ArrayList<AppEntity> = ArrayList()

    companion object Factory {
        // The id is kept in the fragment arguments under "recycleID", so it outlives recreation of
        // the fragment; initData reads it back.
        fun newInstance(recycleID: Int): NoSearchFragment{
            val args = Bundle()
            args.putInt("recycleID", recycleID)
            val fragment = NoSearchFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initData() {
        // If there are no arguments or the key is absent, recycleId stays 0.
        arguments?.let {
            if (it.containsKey("recycleID")) {
                recycleId = it.getInt("recycleID")
            }
        }
        // The adapter is built on this same list object, so an adapter row index is also an index
        // into appList in the click handler.
        appList.addAll(AdvertManager.getRecommendAppList())
        appAdapter = MainAppAdapter(getHostContext(), appList)
    }

    override fun initView() {
        view?.findViewById<TextView>(R.id.tv_tel)?.text = telephone
    }

    override fun initListener() {

        appAdapter?.let { adapter ->
            adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
                    // Taps beyond the list are ignored; with 5 apps, position 5 does nothing.
                    if(position < appList.size){
                        val appEntity : AppEntity = appList[position]
                        appEntity?.let {
                            val intent = Intent(getHostContext(), AppDetailsActivity::class.java)
                            intent.putExtra("id", it.AppID)
                            // The entity is sent as a Parcelable extra, so AppEntity must
                            // implement Parcelable or this cast throws on click.
                            intent.putExtra("obj", it as Parcelable)
                            startActivity(intent)
                        }
                    }
                }
            })
        }
        view?.findViewById<TextView>(R.id.tv_submit)?.let {
            it.setOnClickListener { }
        }
        view?.findViewById<LinearLayout>(R.id.ll_tel)?.let {
            it.setOnClickListener { }
        }
    }


    override fun lazyLoad() {
        loadGuessList()
    }

    //加载猜你喜欢列表
    private fun loadGuessList(){
        // The card and the recycler come from the inflated view, so this must run after the view
        // exists. The count is 10, and the final flag is false here where SearchHistoryFragment
        // passes true.
        addDisposable(AppListUtils.guessAppListByCount(getHostContext(), 10, view?.findViewById<CardView>(R.id.cv_guess)!!, view?.findViewById<RecyclerView>(R.id.rv_guess),false))
    }

    override fun getLayoutId(): Int = R.layout.fragment_no_search


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
