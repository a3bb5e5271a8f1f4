/*
 * Turns links and advert targets into Activity launches. localUrlScheme routes a URI by its exact
 * path: "/details" opens AppDetailsActivity, "/package" opens AppListActivity, and any other or
 * empty path goes to the system browser. gotoAdvertPager chooses between the browser, local scheme
 * routing and a third-party scheme by TargetType. The remaining functions each build one explicit
 * Intent, taking extras keys from the target Activity's constants and page titles from PageCode.
 */
package com.weltavel.appmarket.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.text.TextUtils

import com.orhanobut.logger.Logger
import com.weltavel.appmarket.bean.AppEntity
import com.weltavel.appmarket.bean.MainTaskEntity
import com.weltavel.appmarket.bean.common.AdvertEntity
import com.weltavel.appmarket.constant.PageCode
import com.weltavel.appmarket.ui.activity.AppListActivity
import com.weltavel.appmarket.ui.activity.ClassifyActivity
import com.weltavel.appmarket.ui.activity.RankingAppListActivity
import com.weltavel.appmarket.ui.activity.download.AppDetailsActivity

object IntentNavigator {
    /**
     * 启动本地UrlScheme
     */
    fun localUrlScheme(context: Context, url: String) {
        val uri = Uri.parse(url)
        localUrlScheme(context, uri)
    }

    /**
     * A null URI opens nothing. Paths must match exactly, so "/details/" or "/Details" is not
     * routed in-app and ends up in the browser.
     */
    fun localUrlScheme(context: Context, data: Uri?) {
        if (data != null) {
            val path = data.path
            if (!path.isNullOrEmpty()) {
                when (path) {
                    "/details" -> {//应用详情
                        val appId = data.getQueryParameter("appID")
                        // appID stays -1 when it is absent or not a valid Int, for example "abc"
                        // or "99999999999"; the details screen still opens with that id and with
                        // no task or app object.
                        var id: Int = -1
                        try {
                            if (!TextUtils.isEmpty(appId)) {
                                id = appId!!.toInt()
                            }
                        } catch (e: Exception) {
                        }
                        IntentNavigator.gotoAppDetails(context, id, null, null)
                        return
                    }
                    "/package" -> {//应用列表
                        val packageId = data.getQueryParameter("packageID")
                        // A numeric packageID opens the list by id. If it is missing or
                        // non-numeric, the method falls through to packageCode, and a link with
                        // neither opens nothing.
                        try {
                            if (!TextUtils.isEmpty(packageId)) {
                                val id = packageId!!.toInt()
                                IntentNavigator.gotoAppList(context, id, "应用列表")
                                return
                            }
                        } catch (e: Exception) {
                        }

                        val code = data.getQueryParameter("packageCode")
                        if (code != null) IntentNavigator.gotoAppList(context, code)
                        return
                    }
                }
            }
            // Reached for an empty path or any path not matched above; the URI is logged and
            // opened with a view intent.
            Logger.t("localUrlScheme").d(data)
            IntentNavigator.gotoSystemWeb(context, data)
        }
    }

    /**
     * 判断是否可以使用该UrlScheme
     */
    fun checkUrlScheme(context: Context, intent: Intent): Boolean {
        // Flags 0 applies no extra match filtering; the result is true when at least one installed
        // Activity can handle the intent.
        val list = context.packageManager.queryIntentActivities(intent, 0)
        return list.isNotEmpty()
    }

    /**
     * 启动第三方UrlScheme
     */
    fun gotoUrlScheme(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // When nothing can handle the URL, the call returns without doing anything. NEW_TASK lets
        // startActivity work from a non-Activity context.
        if (checkUrlScheme(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    /**
     * 启动系统浏览器访问指定 url
     */
    fun gotoSystemWeb(context: Context, url: String) {
        val uri = Uri.parse(url)
        gotoSystemWeb(context, uri)
    }

    /**
     * Unlike gotoUrlScheme, this does not check for a handler and sets no NEW_TASK flag, so a URI
     * that no app handles makes startActivity throw ActivityNotFoundException.
     */
    fun gotoSystemWeb(context: Context, uri: Uri) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        context.startActivity(intent)
    }

    //启动广告
    fun gotoAdvertPager(context: Context, advertEntity: AdvertEntity?) {
        // A null advert, or a TargetType outside 1..3, launches nothing. Type 1 opens TargetUrl in
        // the browser, 2 routes it through localUrlScheme, and 3 starts it only if some app can
        // handle it.
        if (advertEntity == null) return
        when (advertEntity.TargetType) {
            1 -> {
                gotoSystemWeb(context, advertEntity.TargetUrl)
            }
            2 -> {
                localUrlScheme(context, advertEntity.TargetUrl)
            }
            3 -> {
                gotoUrlScheme(context, advertEntity.TargetUrl)
            }
            else -> {
            }
        }
    }

    fun gotoCategoryPage(context: Context, type: String) {
        // ClassifyActivity receives one-element lists of types and titles, and position 0 selects
        // that single entry.
        val intent = Intent(context, ClassifyActivity::class.java)
        intent.putExtra(ClassifyActivity.CLASSIFY_TYPE, arrayListOf<String>(type))
        intent.putExtra(ClassifyActivity.CLASSIFY_POSITION, 0)
        val titles = arrayListOf<String>(PageCode.instance.getPageTitle(type))
        intent.putExtra(ClassifyActivity.CLASSIFY_TITLES, titles)
        context.startActivity(intent)
    }

    /**
     * The id is always sent; the Parcelable extras "obj_main" and "obj" are added only when they
     * are non-null.
     */
    fun gotoAppDetails(context: Context, id: Int, mainTask: MainTaskEntity?, app: AppEntity?) {
        val intent = Intent(context, AppDetailsActivity::class.java)
        intent.putExtra("id", id)
        if (mainTask != null)
            intent.putExtra("obj_main", mainTask as Parcelable)
        if (app != null)
            intent.putExtra("obj", app as Parcelable)
        context.startActivity(intent)
    }

    /**
     * There are two list entry points: one by numeric id with a title supplied by the caller, and
     * one by code with the title looked up in PageCode.
     */
    fun gotoAppList(context: Context, id: Int, title: String) {
        val intent = Intent(context, AppListActivity::class.java)
        intent.putExtra(AppListActivity.APP_LIST_ID, id)
        intent.putExtra(AppListActivity.TITLE, title)
        context.startActivity(intent)
    }

    fun gotoAppList(context: Context, code: String) {
        val intent = Intent(context, AppListActivity::class.java)
        intent.putExtra(AppListActivity.APP_LIST_CODE, code)
        intent.putExtra(AppListActivity.TITLE, PageCode.instance.getPageTitle(code))
        context.startActivity(intent)
    }

    fun gotoRankList(context: Context, code: String) {
        // The ranking page receives the code together with its PageCode title.
        val intent = Intent(context, RankingAppListActivity::class.java)
        intent.putExtra(RankingAppListActivity.RANKING_PACKAGE_CODE, code)
        intent.putExtra(RankingAppListActivity.RANKING_TITLE, PageCode.instance.getPageTitle(code))
        context.startActivity(intent)
    }
}
