// Stand-in for BigImageViewer (not served on Maven Central): shows a list of images full screen in a pager; a tap closes it.
package cc.shinichi.library;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import cc.shinichi.library.bean.ImageInfo;
import com.bumptech.glide.Glide;
import java.util.List;

public class ImagePreview {
    public enum LoadStrategy { NetworkAuto }

    private static final ImagePreview INSTANCE = new ImagePreview();
    private Context context;
    private int index;
    private List<ImageInfo> imageInfoList;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageInfoList(List<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
        return this;
    }

    // The settings below change nothing here: no save button, and each page loads its thumbnail, then its origin image.
    public ImagePreview setShowDownButton(boolean show) {
        return this;
    }

    public ImagePreview setLoadStrategy(LoadStrategy strategy) {
        return this;
    }

    public ImagePreview setFolderName(String folderName) {
        return this;
    }

    public ImagePreview setScaleLevel(int min, int medium, int max) {
        return this;
    }

    public ImagePreview setZoomTransitionDuration(int millis) {
        return this;
    }

    public void start() {
        final Context context = this.context;
        final List<ImageInfo> images = imageInfoList;
        // Shows the pages in a full-screen Dialog on the given context with plain ImageViews,
        // where BigImageViewer starts its own preview activity with zoomable images.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(context);
                ImageInfo image = images.get(position);
                Glide.with(context).load(image.getOriginUrl()).thumbnail(Glide.with(context).load(image.getThumbnailUrl())).into(imageView);
                imageView.setOnClickListener(v -> dialog.dismiss());
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(index);
        dialog.setContentView(pager);
        dialog.show();
    }
}
