/*
 * Modal advert popup in the customDialog theme. The constructor inflates the layout and wires the
 * close icon, then callers chain setImage or setAdvertEntity and setCancel before show. The
 * showing flag becomes true in show and false in dismiss.
 */
package com.weltavel.appmarket.widgets.update

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import com.weltavel.appmarket.R
import com.weltavel.appmarket.bean.common.AdvertEntity
import com.weltavel.appmarket.utils.IntentNavigator
import com.weltavel.appmarket.utils.image.ImageLoader

class AdvertDialog(context: Context?) : Dialog(context, R.style.customDialog) {
    private val context: Context = getContext()

    var showing = false

    init {
        initView()
    }

    private fun initView() {
        setContentView(R.layout.dialog_common_advert)

        initCloseButton()
    }

    private fun initCloseButton() {
        val btnClose = findViewById<ImageView>(R.id.iv_advert_close)
        btnClose?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Only loads the picture; unlike setAdvertEntity, it adds no click handling to the image.
     */
    fun setImage(url: String): AdvertDialog {
        val advertImg = findViewById<ImageView>(R.id.iv_advert_img)
        ImageLoader.instance.showGlideImage(context, url, advertImg)
        return this
    }

    /**
     * A null entity leaves the dialog untouched. Otherwise the image is loaded from AdvertImg, and
     * tapping it opens the advert page for that entity and then dismisses the dialog.
     */
    fun setAdvertEntity(entity: AdvertEntity?): AdvertDialog {
        if(entity == null){
            return this
        }
        val advertImg = entity.AdvertImg
        val advertImgView = findViewById<ImageView>(R.id.iv_advert_img)
        ImageLoader.instance.showGlideImage(context, advertImg, advertImgView)

        advertImgView?.setOnClickListener {
            IntentNavigator.gotoAdvertPager(context, entity)
            dismiss()
        }
        return this
    }

    fun setCancel(cancelable: Boolean): AdvertDialog {
        setCancelable(cancelable)
        return this
    }

    override fun show() {
        super.show()
        showing = true
    }

    override fun dismiss() {
        super.dismiss()
        showing = false
    }




}
