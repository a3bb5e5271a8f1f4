package com.weltavel.appmarket;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import org.litepal.LitePal;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: starts the libraries the code uses (the task and advert store, the downloader,
 * utilcode, the logger, the push client) and hands out the application context.
 */
public class AppMarketApplication extends Application {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /** Set while an install is pending; the install paths reset it. */
    public static boolean waitInstall;
    public static final Holder holder = new Holder();

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        LitePal.initialize(this);
        FileDownloader.setup(this);
        Utils.init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
        JPushInterface.init(this);
    }

    /** The same context and flag, for callers that reach them through `holder`. */
    public static final class Holder {
        public Context getContext() {
            return context;
        }

        public boolean getWaitInstall() {
            return waitInstall;
        }

        public void setWaitInstall(boolean value) {
            waitInstall = value;
        }
    }
}
