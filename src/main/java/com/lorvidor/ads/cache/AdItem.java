package com.lorvidor.ads.cache;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** 一条广告. */
public final class AdItem {
    /** 2 图片, 3 卡片, 5 HTML. */
    public int creativeType;
    /** 本地文件路径. */
    public List<String> imagePaths = new ArrayList<>();
    public List<String> iconPaths = new ArrayList<>();
    public String title;
    public String description;
    public String clickUrl;
    /** 1 打开链接, 2 下载. */
    public int interactionType;
    String impressionUrl;
    String clickReportUrl;
    private boolean impressionReported;

    /** 上报点击(带最近一次按下的坐标), 再打开链接或交给系统下载. */
    public void handleClick(Activity act) {
        if (clickReportUrl != null) {
            AdResponse.ping(clickReportUrl + "?x=" + (int) AdResponse.touchX + "&y=" + (int) AdResponse.touchY);
        }
        Uri uri = Uri.parse(clickUrl);
        if (interactionType == 2) {
            ((DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(uri)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
        } else {
            act.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /** 上报展示, 每条广告一次. */
    public void reportImpression() {
        if (impressionUrl != null && !impressionReported) {
            impressionReported = true;
            AdResponse.ping(impressionUrl);
        }
    }
}
