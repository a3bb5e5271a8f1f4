/*
 * Asks the version service whether a build newer than the running one exists. When the returned
 * version number is larger, it shows a VersionUpdateDialog with the version name, description and
 * download URL. Both overloads send the same request and parse the success payload as AppVersion.
 * The one-argument form says nothing on any other outcome, while the two-argument form reports
 * each outcome to a StreamCallback. The context must be a BaseActivity, because the dialog is
 * built from it.
 */
package com.weltavel.appmarket.utils

import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.weltavel.aihuanji.commonres.base.BaseActivity
import com.weltavel.appmarket.bean.common.AppVersion
import com.weltavel.appmarket.callback.ErrorCodeCallback
import com.weltavel.appmarket.callback.ResultCallback
import com.weltavel.appmarket.callback.StreamCallback
import com.weltavel.appmarket.json.GsonUtils
import com.weltavel.appmarket.json.ResponseHandler
import com.weltavel.appmarket.request.VersionRequest
import com.weltavel.appmarket.widgets.update.VersionUpdateDialog
import io.reactivex.rxkotlin.subscribeBy

class UpdateChecker {

    companion object {
        /**
         * Silent check: the dialog appears only when the payload parses and its Version exceeds
         * the installed version code. Parse failures, response errors and stream errors reach no
         * one.
         */
        fun UpdateVersion(context: Context) {
            val currentVersion = AppUtils.getAppVersionCode()

            VersionRequest()
                    .getVersion(15L, currentVersion)
                    .subscribeBy(
                    onNext = {
                ResponseHandler.handleResponse(it, object : ResultCallback<String> {
                    override fun onSucceed(result: String?) {
                        val appVersion = GsonUtils.getPerson(result, AppVersion::class.java)
                        if (appVersion != null && appVersion.Version > currentVersion) {
                            // The cast sits outside the try, so a context that is not a
                            // BaseActivity throws here instead of being swallowed. Only building
                            // and showing the dialog is guarded.
                            val activity = context as BaseActivity
                            try {
                                VersionUpdateDialog(activity)
                                        .setVersionName(appVersion.VersionName)
                                        .setVersionDescription(appVersion.VersionDescription)
                                        .setVersionUrl(appVersion.UpdateUrl)
                                        .show()
                            } catch (e: Exception) {
                            }
                        }
                    }

                    override fun onError(msg: String) {
                    }
                })
            }, onError = {
                ResponseHandler.handleError(it, object : ErrorCodeCallback {
                    override fun onError(code: Int, message: String) {
                    }
                })
            }, onComplete = {
            })

        }

        /**
         * Reporting check: onSucceed("") fires first for every handled response. It is then
         * followed by onMessage when the app is already current, by onError when the payload does
         * not parse, or by no further callback when the dialog is attempted.
         */
        fun UpdateVersion(context: Context, callBack: StreamCallback) {

            val currentVersion = AppUtils.getAppVersionCode()

            VersionRequest()
                    .getVersion(15L, currentVersion)
                    .subscribeBy(
                    onNext = {
                ResponseHandler.handleResponse(it, object : ResultCallback<String> {
                    override fun onSucceed(result: String?) {
                        callBack.onSucceed("")
                        val appVersion = GsonUtils.getPerson(result, AppVersion::class.java)
                        if (appVersion != null) {
                            // The versions are compared as numbers. For example, a server Version
                            // of 12 against an installed code of 11 shows the dialog, while 11
                            // against 11 gives the up-to-date message.
                            if (appVersion.Version > currentVersion) {
                                val activity = context as BaseActivity
                                try {
                                    VersionUpdateDialog(activity)
                                            .setVersionName(appVersion.VersionName)
                                            .setVersionDescription(appVersion.VersionDescription)
                                            .setVersionUrl(appVersion.UpdateUrl)
                                            .show()
                                } catch (e: Exception) {
                                }

                            } else {
                                callBack.onMessage("当前已经是最新版本!")
                            }
                        } else {
                            // Reached when the parser returns null for the success payload.
                            callBack.onError("版本信息获取异常")
                        }
                    }

                    override fun onError(msg: String) {
                        // The handler's message is translated by ErrorMessages before it
                        // reaches the caller.
                        callBack.onError(ErrorMessages.getErrorMessage(msg))
                    }
                })
            }, onError = {
                ResponseHandler.handleError(it, object : ErrorCodeCallback {
                    override fun onError(code: Int, message: String) {
                        // Stream-level failures reach the caller as onFailure with the handler's
                        // message. This keeps them apart from the onError used for response and
                        // parse problems.
                        callBack.onFailure(message)
                    }
                })
            }, onComplete = {
            })

        }

    }
}
