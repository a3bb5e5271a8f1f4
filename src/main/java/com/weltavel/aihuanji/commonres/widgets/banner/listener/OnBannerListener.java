package com.weltavel.aihuanji.commonres.widgets.banner.listener;

public interface OnBannerListener {
    /** Called with the position of the image that was tapped. */
    void OnBannerClick(int position);
}
