package com.weltavel.appmarket.utils.image

import android.content.Context
import android.support.v4.app.Fragment
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.weltavel.appmarket.R

/**
 * Only stateless helpers live here; every method starts its own Glide request.
 */
class ImageLoader{

    companion object instance {
        /**
         * getDefaultRequestOptions:(默认的RequestOptions)
         */
        val defaultRequestOptions: RequestOptions
            get() = RequestOptions()

        /**
         * getDefaultRequestOptions:(设置指定的Drawable)
         * @param placeholder 默认图片的ID
         * @param error 错误的默认图片
         */
        fun getDefaultRequestOptions(placeholder: Int, error: Int): RequestOptions{
            // placeholder is shown while loading and error when the load fails; both are drawable
            // resource ids.
            return RequestOptions()
                .placeholder(placeholder)
                .error(error)
        }

        /**
         * 展示Glide网络图片
         * @param context
         * @param res 图片路径
         * @param imageView 目标对象
         */
        fun showGlideImage(context: Context, res: Any, imageView: ImageView) {
            // The request is bound to this Context's lifecycle.
            Glide.with(context)
                .load(res)
                .into(imageView)
        }

        /**
         * 展示Glide网络图片
         * @param fragment
         * @param res 图片路径
         * @param imageView 目标对象
         */
        fun showGlideImage(fragment: Fragment, res: Any, imageView: ImageView) {
            // Binding to the Fragment lets Glide pause or clear the request along with the
            // fragment's lifecycle.
            Glide.with(fragment)
                .load(res)
                .into(imageView)
        }

        /**
         * 展示Glide网络图片 并进行图片圆形处理
         * @param context
         * @param res 图片路径
         * @param imageView 目标对象
         */
        fun showGlideImageDefaultCircleCrop(context: Context, res: Any, imageView: ImageView){
            // The default options are applied first, then the circle crop. Both are merged into
            // the same request.
            Glide.with(context)
                .load(res)
                .apply(getDefaultRequestOptions(R.drawable.icon_default, R.drawable.icon_default))
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(imageView)
        }

        /**
         * 展示Glide网络图片 并进行图片圆角处理
         * @param context
         * @param res 图片路径
         * @param imageView 目标对象
         */
        fun showGlideImageDefaultRoundedCorners(context: Context, res: Any, imageView: ImageView,cornersDP:Int){
            // RoundedCorners takes a radius in pixels, so cornersDP goes through dp2px first.
            Glide.with(context)
                .load(res)
                .apply(getDefaultRequestOptions(R.drawable.icon_default, R.drawable.icon_default))
                .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(cornersDP.toFloat()))))
                .into(imageView)
        }



        /**
         * 加载 Glide 默认图片
         *
         * @param context
         * @param res     图片路径
         * @param imageView
         */
        fun showGlideImageDefault(context: Context, res: Any, imageView: ImageView) {
            // icon_default serves as both the placeholder and the error image.
            showGlideImage(context, res, R.drawable.icon_default, R.drawable.icon_default, imageView)
        }

        /**
         * 展示Glide网络图片
         *
         * @param fragment
         * @param res     图片路径
         * @param imageView
         */
        fun showGlideImageDefault(fragment: Fragment, res: Any, imageView: ImageView) {
            showGlideImage(fragment, res, R.drawable.icon_default, R.drawable.icon_default, imageView)
        }

        /**
         * 展示Glide网络图片 长图片
         * @param context
         * @param res 图片路径
         * @param imageView 目标对象
         */
        fun showGlideLongImageDefault(context: Context, res: Any, imageView: ImageView) {
            // The long placeholder serves as both the loading and the error image, for tall
            // images.
            showGlideImage(
                context,
                res,
                R.drawable.icon_default_image_long,
                R.drawable.icon_default_image_long,
                imageView
            )
        }

        fun showGlideLongImageDefault(fragment: Fragment, res: Any, imageView: ImageView) {
            showGlideImage(
                fragment,
                res,
                R.drawable.icon_default_image_long,
                R.drawable.icon_default_image_long,
                imageView
            )
        }

        /**
         * 展示Glide网络图片 并设置默认的Drawable
         *
         * @param context
         * @param res     图片路径
         * @param placeholder  默认图片的ID
         * @param error    错误的默认图片
         * @param imageView
         */
        fun showGlideImage(
            context: Context, res: Any, placeholder: Int, error: Int,
            imageView: ImageView
        ) {
            // All placeholder/error overloads route through here or the Fragment twin, so
            // default-image behaviour is set in one place.
            Glide.with(context)
                .load(res)
                .apply(getDefaultRequestOptions(placeholder,error))
                .into(imageView)
        }

        /**
         * 展示Glide网络图片 并设置默认的Drawable
         *
         * @param fragment
         * @param res     图片路径
         * @param placeholder  默认图片的ID
         * @param error    错误的默认图片
         * @param imageView
         */
        fun showGlideImage(
            fragment: Fragment, res: Any, placeholder: Int, error: Int,
            imageView: ImageView
        ) {
            Glide.with(fragment)
                .load(res)
                .apply(getDefaultRequestOptions(placeholder,error))
                .into(imageView)
        }

        /**
         * 展示Glide网络图片
         *
         * @param context
         * @param res     图片路径
         * @param imageView
         */
        fun showGlideCircleImage(context: Context, res: Any, imageView: ImageView) {
            Glide.with(context)
                .load(res)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(imageView)
        }
        /**
         * 展示Glide网络图片
         *
         * @param context
         * @param res     图片路径
         * @param imageView
         */
        fun showGlideCircleImage(
            context: Context, res: Any,placeholder: Int,
            error: Int, imageView: ImageView
        ) {
            Glide.with(context)
                .load(res)
                .apply(getDefaultRequestOptions(placeholder, error))
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(imageView)
        }
        /**
         * 展示Glide网络图片 默认
         *
         * @param context
         * @param res     图片路径
         * @param imageView
         */
        fun showGlideCircleImageDefault(
            context: Context, res: Any,
            imageView: ImageView
        ) {
            Glide.with(context)
                .load(res)
                .apply(getDefaultRequestOptions(R.drawable.icon_default, R.drawable.icon_default))
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(imageView)
        }
    }
}
