/*
 * Lists the installed apps found by AppInstallHelper and uninstalls the ones the user selects, one
 * after another. refreshData scans on an io thread and updateAppList copies the result into
 * appInfoList, the same list the DownloadQueueAdapter was built on, while item clicks toggle each
 * entity's select flag. delete starts the uninstall of the first selected app and records its
 * index. An RxBus AppInfoEntity with TYPE_REMOVED then makes deleteApp drop that row and call
 * delete again, continuing until no selection is found. initView and initListener use the adapter
 * created in initData, and their ?. calls do nothing while it is null.
 */
package com.weltavel.appmarket.ui.fragment.download

import android.annotation.SuppressLint
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.weltavel.aihuanji.commonres.base.BaseFragment
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.AppInfoEntity
import com.weltavel.appmarket.rxbus.RxBus
import com.weltavel.appmarket.ui.adapter.download.DownloadQueueAdapter
import com.weltavel.appmarket.utils.AdvertManager
import com.weltavel.appmarket.utils.AppInstallHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class AllAppFragment : BaseFragment() {
    private var adapter: DownloadQueueAdapter?= null
    private var appInfoList = ArrayList<AppInfoEntity>()
    /**
     * -1 means no uninstall is pending; delete sets it and deleteApp resets it.
     */
    private var selectedPosition = -1
    override fun getLayoutId(): Int {
        return R.layout.fragment_all_app
    }

    override fun initData() {
        adapter = DownloadQueueAdapter(getHostContext(), appInfoList)
    }

    override fun initView() {
        view?.findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(getHostContext())
        view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.rv_list)?.isFocusable =false
    }

    override fun initListener() {
        view?.findViewById<TextView>(R.id.tv_delete)?.setOnClickListener {
            if(countSelected()>0){
                delete()
            }else{
                toastLong("请选择要卸载应用")
            }
        }
        adapter?.setOnItemClickListener({adapter, view, position ->
            if(position<appInfoList.size) {
                val entity = appInfoList.get(position)
                // Flips the flag on the shared entity and rebinds only that row.
                entity.select = !entity.select
                this@AllAppFragment.adapter?.notifyItemChanged(position)
            }
        })
        // An event of type 2 means the last uninstall has finished
        addDisposable(RxBus.getBus().toObservable(AppInfoEntity::class.java)
                .subscribeBy(
                        onNext = {
                            if(it.type == AppInfoEntity.TYPE_REMOVED){
                                deleteApp()
                            }
                        },
                        onError = {

                        },
                        onComplete = {}
                ))
    }

    override fun lazyLoad() {
        refreshData()
    }
    @SuppressLint("SetTextI18n")
    fun refreshData(){
        showLoading()
        // Emits one scan result and never completes, so onComplete below is not reached.
        addDisposable(Observable.create<List<AppInfoEntity>> {
                        it.onNext(AppInstallHelper.scanInstallApp(getHostContext()))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                            dismissLoading()
                            updateAppList(it)
                        },
                        onError = {
                            dismissLoading()
                        },
                        onComplete = {}
                ))
    }

    private fun updateAppList(list:List<AppInfoEntity>){
        list?.run {
            // For example, a scan returning 12 apps puts the count 12 into this text.
            view?.findViewById<TextView>(R.id.tv_count)?.text = "共有${list?.size}个应用"
            appInfoList.clear()
            appInfoList.addAll(list)
            adapter?.notifyDataSetChanged()
            view?.findViewById<CardView>(R.id.cv_apk_list)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.rl_apk_delete)?.visibility = View.VISIBLE
        }
    }

    /**
     * Counts every selected entity; with 3 of 10 selected it returns 3.
     */
    private fun countSelected():Int{
        var selectCount = 0
        appInfoList.forEach({
            if(it.select){
                selectCount ++
            }
        })
        return selectCount
    }
    // Uninstalls the first selected app and remembers its position
    fun delete(){
        var deleteAppInfo:AppInfoEntity?= null
        // The scan starts at index 0, so with rows 2 and 5 selected, row 2 is uninstalled first.
        for (i in appInfoList.indices) {
            val appInfoEntity =appInfoList.get(i)
            if(appInfoEntity.select){
                deleteAppInfo = appInfoEntity
                selectedPosition = i
                break
            }
        }
        if(deleteAppInfo!=null) {
            // Hands the whole current list to AdvertManager before each uninstall starts.
            AdvertManager.addLocalAppInfoList(appInfoList)
        }
        if(deleteAppInfo!=null) {
            AppInstallHelper.uninstall(getHostContext(), deleteAppInfo!!.pkgName)
        }
    }
    // Removes the uninstalled app from the list, then continues with the next selected one
    fun deleteApp(){
        if(selectedPosition>=0){
            // Relies on the list keeping the same order between delete and the removal event. With
            // -1, no row is removed but delete still runs.
            adapter?.remove(selectedPosition)
            selectedPosition = -1
        }
        // When nothing is left selected, delete finds no entity and nothing is uninstalled, which
        // ends the chain.
        delete()
    }
    override fun onResume() {
        super.onResume()
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
