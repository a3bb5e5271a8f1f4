/*
 * Shows the search page before a query is run: hot-word tags from AdvertManager, the user's saved
 * search history as tags, and a "guess you like" list. The two string lists are given to their
 * TagAdapters in initData. After that they are only changed in place and then notifyDataSetChanged
 * is called, so the tag clouds stay bound to them. Tapping a tag in either cloud moves the word to
 * the front of the history, saves it, and asks the host AppSearchActivity to search for it.
 * lazyLoad fills the guess list, the recommended tags and the history, in that order.
 */
package com.weltavel.appmarket.ui.fragment.search

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.aihuanji.commonres.widgets.tagcloud.TagAdapter
import com.weltavel.aihuanji.commonres.widgets.tagcloud.TagCloudLayout
import com.weltavel.appmarket.AppMarketApplication
import com.weltavel.appmarket.R
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.ui.activity.AppSearchActivity
import com.weltavel.appmarket.utils.AdvertManager
import com.weltavel.appmarket.utils.AppListUtils
import com.weltavel.appmarket.utils.AppPreferences

/**
 * className：SearchHistoryFragment
 * packageName：com.weltavel.appmarket.ui.fragment.search
 * description：搜索历史
 */
class SearchHistoryFragment : BaseFragment() {

    /**推荐标签adapter*/
    var mTagRecommendAdapter : TagAdapter? = null

    /**历史记录adapter*/
    var mTagHistoryAdapter : TagAdapter? = null

    /**推荐标签数据*/
    var mRecommendOptionList : ArrayList<String> = ArrayList()

    /**历史记录数据*/
    var mHistoryOptionList : ArrayList<String> = ArrayList()

    companion object Factory {
        fun newInstance(): SearchHistoryFragment{
            val args = Bundle()
            val fragment = SearchHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initData() {
        // The adapters hold these list objects, so the lists must not be reassigned later or the
        // tags would stop updating.
        mTagRecommendAdapter = TagAdapter(activity, mRecommendOptionList)
        mTagHistoryAdapter = TagAdapter(activity, mHistoryOptionList)
    }

    override fun initView() {
        // 设置adapter
        view?.findViewById<TagCloudLayout>(R.id.tcl_recommend_tag)?.let {
            it.setAdapter(mTagRecommendAdapter)
        }
        view?.findViewById<TagCloudLayout>(R.id.tcl_history_tag)?.let {
            it.setAdapter(mTagHistoryAdapter)
        }
    }

    override fun initListener() {
        view?.findViewById<ImageView>(R.id.iv_history_trash)?.let {
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    clearHistory()
                }
            })
        }
        view?.findViewById<TextView>(R.id.tv_clear)?.let {
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    clearHistory()
                }
            })
        }
        // A recommended tag is recorded in the history before the search starts, just as a history
        // tag is.
        view?.findViewById<TagCloudLayout>(R.id.tcl_recommend_tag)?.let {
            it.setItemClickListener(object : TagCloudLayout.TagItemClickListener{
                override fun itemClick(position: Int) {
                    // A position outside the current list is ignored.
                    if(position < mRecommendOptionList.size){
                        val keyWord = mRecommendOptionList[position]
                        addHistory(keyWord)
                        searchFor(keyWord)
                    }

                }
            })
        }
        view?.findViewById<TagCloudLayout>(R.id.tcl_history_tag)?.let {
            it.setItemClickListener(object : TagCloudLayout.TagItemClickListener{
                override fun itemClick(position: Int) {
                    if(position < mHistoryOptionList.size){
                        val keyWord = mHistoryOptionList[position]
                        addHistory(keyWord)
                        searchFor(keyWord)
                    }
                }
            })
        }
    }

    override fun lazyLoad() {
        loadGuessList()
        showRecommend()
        showHistory()
    }

    /** 显示推荐标签
     */
    fun showRecommend(){
        // Each hot key's AdvertTitle becomes one tag. A null result is treated like an empty one.
        val hotWordList = AdvertManager.getSearchHotKey()
        val nameList = ArrayList<String>()
        hotWordList?.let {
            for(hotWord in it){
                nameList.add(hotWord.AdvertTitle)
            }
        }
        // With no titles the section is hidden and the previous recommended list is left as it
        // was.
        if(nameList.isEmpty()){
            view?.findViewById<LinearLayout>(R.id.ll_recommend)?.let {
                it.visibility = View.GONE
            }
        }else{
            view?.findViewById<LinearLayout>(R.id.ll_recommend)?.let {
                it.visibility = View.VISIBLE
            }
            // The list is filled in place so that the adapter, which holds this list object, sees
            // the new tags.
            mRecommendOptionList.clear()
            mRecommendOptionList.addAll(nameList)
            mTagRecommendAdapter?.notifyDataSetChanged()
        }
    }

    /** 显示历史记录
     */
    fun showHistory(){
        //获取历史记录
        var temList = ArrayList<String>()
        // 获取上下文
        val context = AppMarketApplication.context
        context?.let {
            // The history is read from the "json" key of the "SearchHistory" preferences, with ""
            // when nothing is stored. That file name is the same one addHistory and clearHistory
            // pass to AppPreferences.saveJson.
            val sp = context.getSharedPreferences("SearchHistory",Context.MODE_PRIVATE)
            val json = sp.getString("json","")
            val savedHistory : List<String>? = GsonUtils.getPersons(json,String::class.java)
            // If parsing gives null, the history is shown as empty.
            savedHistory?.let {
                temList.addAll(it)
            }

        }
        com.orhanobut.logger.Logger.t("SearchHistory").d(temList)
        temList?.let {
            // The history section is made visible even when there are no saved entries.
            view?.findViewById<RelativeLayout>(R.id.ll_history)?.let {
                it.visibility = View.VISIBLE
            }
            mHistoryOptionList.clear()
            mHistoryOptionList.addAll(temList)
            mTagHistoryAdapter?.notifyDataSetChanged()
        }
    }

    /** 添加历史记录
     * @param text 搜索关键词
     */
    fun addHistory(text : String){
        // Empty text is not added, but the size cap and the save below still run.
        if(!TextUtils.isEmpty(text)){
            // A repeated keyword is moved to the front, not added twice: [a, b, c] plus b gives
            // [b, a, c].
            if(mHistoryOptionList.contains(text)){
                mHistoryOptionList.remove(text)
            }
            mHistoryOptionList.add(0,text)
        }
        // At most one entry is added per call, so dropping index 9 keeps the history at 9 entries
        // at most. With 9 entries, adding x gives 10, and the oldest entry is then removed.
        if(mHistoryOptionList.size > 9){
            mHistoryOptionList.removeAt(9)
        }
        AppPreferences.saveJson("SearchHistory", mHistoryOptionList)
        mTagHistoryAdapter?.notifyDataSetChanged()
    }

    /** 清除历史记录
     */
    fun clearHistory(){
        // When the history is already empty, nothing is written back to storage.
        if(mHistoryOptionList.isEmpty()){
            return
        }
        mHistoryOptionList.clear()
        mTagHistoryAdapter?.notifyDataSetChanged()
        AppPreferences.saveJson("SearchHistory", mHistoryOptionList)
    }

    /** 搜索内容
     * @param keyword 搜索关键词
     */
    private fun searchFor(keyword : String){
        // A search runs only when the host is AppSearchActivity; otherwise a tag tap only updates
        // the history.
        val activity = activity
        if(activity is AppSearchActivity){
            activity.searchData(keyword)
        }
    }

    /** 加载猜你喜欢列表
     */
    private fun loadGuessList(){
        // Returns early when the cv_guess view is already visible, so a repeated lazyLoad does not
        // start another load.
        if(view?.findViewById<CardView>(R.id.cv_guess)?.visibility == View.VISIBLE){
            return
        }
        // Loads 10 apps into the ll_hot container and rv_hot_list, passing true where
        // NoSearchFragment passes false. The returned disposable is handed to addDisposable.
        addDisposable(AppListUtils.guessAppListByCount(getHostContext(), 10, view?.findViewById<LinearLayout>(R.id.ll_hot)!!, view?.findViewById<RecyclerView>(R.id.rv_hot_list),true))
    }

    override fun getLayoutId(): Int = R.layout.fragment_search_history


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
