package com.lorvidor.carousel;

/**
 *
 * 广告交互事件接口
 *
 */
public abstract class AdEventListener
{
    /**
     * 当广告加载完成后会触发该回调
     */
    public void onLoaded()
    {
    }

    /**
     * 当广告加载失败后会触发该回调
     */
    public void onLoadFailed()
    {
    }

    /**
     * 当广告被点击后会触发该回调
     */
    public void onClicked()
    {
    }

    /**
     * 当广告被关闭时，会触发该回调
     */
    public void onClosed()
    {
    }
}
