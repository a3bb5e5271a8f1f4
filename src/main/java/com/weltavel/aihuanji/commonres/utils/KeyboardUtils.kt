/*
 * Static helpers that show or hide the soft keyboard and decide, from a touch-down position,
 * whether a tap landed outside the input area so that the keyboard should close. The
 * softCloseHelper variants take each MotionEvent and act only on ACTION_DOWN. They run an
 * isShouldHideInput check, against the focused EditText or against a list of views, and on an
 * outside tap they call hideInputMethod and clear the focus. Most methods swallow every exception,
 * so failures pass silently.
 */
package com.weltavel.aihuanji.commonres.utils

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import java.lang.ref.WeakReference

/**
 * 键盘相关工具类
 *
 */
class KeyboardUtils {

    companion object {
        /**
         * 打开软键盘
         *
         * @param mEditText 输入框
         * @param context  上下文
         */
        fun openKeyBord(context: Context, mEditText: EditText) {
            // Any exception, such as a failed service lookup, is caught and ignored, and the
            // keyboard state then stays as it was.
            try {
                val context1: Context = WeakReference(context).get() ?: return
                val imm = context1.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN)
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                mEditText.requestFocus()
            } catch (ignored: Exception) {

            }

        }

        /**
         * 关闭软键盘
         *
         * @param mEditText 输入框
         * @param mContext  上下文
         */
        fun closeKeyBord(mContext: Context, mEditText: EditText) {
            try {
                val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
            } catch (ignored: Exception) {

            }

        }

        fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
            if (v != null && v is EditText) {
                val l = intArrayOf(0, 0)
                v.getLocationInWindow(l)
                // Only the left and top edges get a 20 px margin; bottom and right land exactly on
                // the view's edges. For example, a 300x50 view at window position (100, 200) gives
                // left 80, top 180, right 400 and bottom 250, so a touch at (90, 210) counts as
                // inside and returns false. The inequalities are strict, so a touch exactly on an
                // edge counts as outside.
                val left = l[0] - 20
                val top = l[1] - 20
                val bottom = top + v.height + 20
                val right = left + v.width + 20
                // 点击EditText的事件，忽略它。
                return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
            }
            // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
            return false
        }

        fun isShouldHideInput(vList: List<View>?, event: MotionEvent): Boolean {
            if (vList != null && !vList.isEmpty()) {
                // The flag starts as "hide" and flips to false at the first view that contains the
                // touch. The result is therefore true only when the point lies outside every view;
                // the loop keeps running, but later views cannot change it.
                var bool = true
                for (v in vList) {
                    val l = intArrayOf(0, 0)
                    v.getLocationInWindow(l)
                    val left = l[0] - 20
                    val top = l[1] - 20
                    val bottom = top + v.height + 20
                    val right = left + v.width + 20
                    // 点击EditText的事件，忽略它。
                    if (bool && event.x > left && event.x < right && event.y > top && event.y < bottom) {
                        bool = false
                    }
                }
                return bool
            }
            // A null or empty list never asks for the keyboard to be hidden.
            return false
        }

        /**
         * 多种隐藏内容大于想要隐藏的View的List的软键盘
         *
         * @param activity 上下文
         * @param ev       按下的坐标
         * @param vList       不想要隐藏键盘的View的坐标类
         */
        fun softCloseHelper(activity: Activity, ev: MotionEvent?, vList: List<View>) {
            if (null == ev) {
                return
            }
            try {
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    val v = activity.currentFocus
                    // v!! throws when nothing has focus, and the catch below swallows that, so the
                    // call then does nothing.
                    if (isShouldHideInput(vList, ev)) {
                        hideInputMethod(activity, v!!)
                        for (view in vList) {
                            if (v is EditText) {
                                v.clearFocus()
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {

            }

        }

        /**
         * 多种隐藏内容大于想要隐藏的View的List的软键盘
         *
         * @param activity 上下文
         * @param ev       按下的坐标
         */
        fun softCloseHelper(activity: Activity, ev: MotionEvent?) {
            if (null == ev) {
                return
            }
            try {
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    val v = activity.currentFocus
                    // Keyed to the focused view alone: a tap inside the focused EditText's box
                    // keeps the keyboard, and any other tap hides it and drops the focus.
                    if (v != null && isShouldHideInput(v, ev)) {
                        hideInputMethod(activity, v)
                        if (v is EditText) {
                            v.clearFocus()
                        }
                    }
                }
            } catch (ignored: Exception) {

            }

        }

        fun hideInputMethod(context: Context, v: View): Boolean {
            val context1: Context? = WeakReference(context).get()
            val imm = context1?.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            // Returns whatever InputMethodManager reports for the hide request. Exceptions are not
            // caught here; they reach the caller, and both softCloseHelper variants catch them.
            return imm.hideSoftInputFromWindow(v.windowToken, 0)
        }

    }


}
