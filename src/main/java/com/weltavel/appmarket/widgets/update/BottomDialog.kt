/*
 * Bottom-anchored dialog with a title, body text and one or two buttons. Each builder setter fills
 * its view and records a flag. show then runs setLayout, which reads those flags to hide unset
 * parts and choose button backgrounds. Both buttons dismiss first and then call the caller's
 * listener.
 */
package com.weltavel.appmarket.widgets.update

import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.weltavel.appmarket.R

class BottomDialog(context: Context?) : Dialog(context, R.style.customDialog) {
    private val context: Context = getContext()

    /**
     * These flags are read only by setLayout. Each setter sets its flag to true and nothing clears
     * it, so a part that was set once stays visible on later shows.
     */
    private var titleSet = false
    private var contentSet = false
    private var cancelSet = false
    /**
     * Starts true, so the submit button is shown and given a background even when setBtnSubmit is
     * never called.
     */
    private var submitSet = true

    var showing = false

    init {
        initWindow()
    }

    private fun initWindow() {
        setContentView(R.layout.dialog_common)
        val window = window
        if (window != null) {
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            // The height is fixed at 220dp converted to pixels, at full width. If window is null,
            // none of these attributes are applied.
            params.height = SizeUtils.dp2px(220f)
            window.attributes = params
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.BottomDialog_Animation)
        }
    }

    /**
     * Overloads Dialog.setTitle for String arguments and writes into tv_title instead of the
     * window title. An empty string shows a fixed default instead.
     */
    fun setTitle(title: String): BottomDialog {
        titleSet = true
        if(TextUtils.isEmpty(title)){
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle?.text = "温馨提示"
        }else {
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle?.text = title
        }
        return this
    }

    fun setContent(content: String): BottomDialog {
        contentSet = true
        if(TextUtils.isEmpty(content)){
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent?.text = "内容"
        }else {
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent?.text = content
        }
        return this
    }

    /**
     * An empty label falls back to a default. On click the dialog is dismissed before the listener
     * runs. Calling this again replaces the earlier handler.
     */
    fun setBtnSubmit(submit: String, listener: View.OnClickListener): BottomDialog {
        submitSet = true
        if(TextUtils.isEmpty(submit)){
            val tvSubmit = findViewById<TextView>(R.id.tv_submit)
            tvSubmit?.text = "确认"
        }else {
            val tvSubmit = findViewById<TextView>(R.id.tv_submit)
            tvSubmit?.text = submit
        }
        val tvSubmit = findViewById<TextView>(R.id.tv_submit)
        tvSubmit?.setOnClickListener {
            dismiss()
            listener.onClick(it)
        }
        return this
    }

    fun setBtnCancel(cancel: String, listener: View.OnClickListener): BottomDialog {
        cancelSet = true
        if(TextUtils.isEmpty(cancel)){
            val tvCancel = findViewById<TextView>(R.id.tv_cancel)
            tvCancel?.text = "取消"
        }else {
            val tvCancel = findViewById<TextView>(R.id.tv_cancel)
            tvCancel?.text = cancel
        }
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        tvCancel?.setOnClickListener {
            dismiss()
            listener.onClick(it)
        }
        return this
    }

    /**
     * color is a colour resource id resolved through ContextCompat, not an ARGB value. This method
     * returns Unit, so it cannot be chained.
     */
    fun setBtnSubmitColor(color: Int) {
        val tvSubmit = findViewById<TextView>(R.id.tv_submit)
        tvSubmit?.setTextColor(ContextCompat.getColor(context, color))
    }

    fun setBtnCancelColor(color: Int) {
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        tvCancel?.setTextColor(ContextCompat.getColor(context, color))
    }

    fun setCancel(cancelable: Boolean): BottomDialog {
        setCancelable(cancelable)
        return this
    }

    /**
     * Example: if only setContent and setBtnSubmit were called, the title is hidden and the
     * content is shown. Submit gets the full bottom-rounded background, and both cancel and the
     * divider are hidden.
     */
    fun setLayout() {
        if(titleSet){
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle?.visibility = View.VISIBLE
        }else {
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle?.visibility = View.GONE
        }
        if(contentSet){
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent?.visibility = View.VISIBLE
        }else {
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent?.visibility = View.GONE
        }
        if(submitSet){
            val tvSubmit = findViewById<TextView>(R.id.tv_submit)
            tvSubmit?.visibility = View.VISIBLE
            tvSubmit?.setBackgroundResource(R.drawable.public_click_shadow_round_bottom_selector)
        }
        // This branch runs after the submit branch and overrides its background. When cancel is
        // shown, the buttons take right and left rounded corners and the divider line appears.
        if(cancelSet){
            val tvSubmit = findViewById<TextView>(R.id.tv_submit)
            tvSubmit?.setBackgroundResource(R.drawable.public_click_shadow_round_bottom_right_selector)
            val tvCancel = findViewById<TextView>(R.id.tv_cancel)
            tvCancel?.setBackgroundResource(R.drawable.public_click_shadow_round_bottom_left_selector)
            tvCancel?.visibility = View.VISIBLE

            val vOptionLine = findViewById<View>(R.id.v_option_line)
            vOptionLine?.visibility = View.VISIBLE
        }else {
            val tvSubmit = findViewById<TextView>(R.id.tv_submit)
            tvSubmit?.setBackgroundResource(R.drawable.public_click_shadow_round_bottom_selector)
            val tvCancel = findViewById<TextView>(R.id.tv_cancel)
            tvCancel?.visibility = View.GONE

            val vOptionLine = findViewById<View>(R.id.v_option_line)
            vOptionLine?.visibility = View.GONE
        }
    }

    override fun show() {
        // setLayout runs before super.show so that visibility and backgrounds are settled before
        // display.
        setLayout()
        super.show()
        showing = true
    }

    override fun dismiss() {
        super.dismiss()
        showing = false
    }




}
