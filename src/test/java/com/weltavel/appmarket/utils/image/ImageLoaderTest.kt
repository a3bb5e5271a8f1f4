/*
 * Calls the three circle-image methods of ImageLoader on separate ImageViews. Reflection then
 * reads back the options of the Glide request each view keeps in its tag, to check the circle crop
 * and the placeholder and error images.
 */
package com.weltavel.appmarket.utils.image

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.SingleRequest
import com.weltavel.appmarket.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    /** The options of the request that Glide keeps on [view]. */
    private fun optionsOn(view: ImageView) = SingleRequest::class.java.getDeclaredField("requestOptions")
            .apply { isAccessible = true }.get(view.tag) as BaseRequestOptions<*>

    @Test
    fun circleImagesAreCroppedToACircleWithTheirDefaultImages() {
        val context = RuntimeEnvironment.getApplication()
        val views = List(3) { ImageView(context) }
        ImageLoader.showGlideCircleImage(context, R.drawable.icon_app, views[0])
        ImageLoader.showGlideCircleImage(context, R.drawable.icon_app, R.drawable.icon_default_image_long, R.drawable.icon_empty_no_net, views[1])
        ImageLoader.showGlideCircleImageDefault(context, R.drawable.icon_app, views[2])
        // Every method sets CircleCrop as the Bitmap transformation.
        for (view in views) assertTrue(optionsOn(view).transformations[Bitmap::class.java] is CircleCrop)
        // The first method sets no placeholder or error image (0), the second uses the two it is
        // given, and the Default method uses icon_default for both.
        assertEquals(listOf(0, R.drawable.icon_default_image_long, R.drawable.icon_default), views.map { optionsOn(it).placeholderId })
        assertEquals(listOf(0, R.drawable.icon_empty_no_net, R.drawable.icon_default), views.map { optionsOn(it).errorId })
    }
}
