package com.weltavel.aihuanji.commonres.utils.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 状态栏 Activity（含有ActionBar或Title）解决Android软键盘对Activity布局的影响
 */

public class StatusBarKeyboardResizer {
    private Activity activity;

    private View contentView;

    private FrameLayout.LayoutParams contentLayoutParams;

    private int lastVisibleHeight;

    /**
     * Read from the platform's status_bar_height dimen resource.
     */
    private int statusBarHeight; //状态栏的高度

    private boolean isFirstLayout = true;

    private int fullHeight = 0;

    public static void assistActivity(Activity activity) {
        new StatusBarKeyboardResizer(activity);
    }

    private StatusBarKeyboardResizer(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first pass records the normal full height of the content. It is restored
                // whenever the keyboard counts as hidden.
                if (isFirstLayout) {
                    fullHeight = contentView.getHeight();//插入到childView的高度就是正常充满后的高度
                    isFirstLayout = false;
                }
                resizeContent();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void resizeContent() {
        int usableHeight = computeUsableHeight();
        if (usableHeight != lastVisibleHeight) {
            int rootHeight = this.contentView.getRootView().getHeight();
            int keyboardHeight = rootHeight - usableHeight;
            // The keyboard counts as shown when it hides more than a quarter of the root height.
            if (keyboardHeight > rootHeight / 4) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The visible frame starts below the status bar, so its height is added back.
                    // For example, with root 2000 and visible 1150, the height becomes 1150 + 60 =
                    // 1210 when the status bar is 60.
                    contentLayoutParams.height = rootHeight - keyboardHeight + statusBarHeight;
                } else {
                    contentLayoutParams.height = rootHeight - keyboardHeight;
                }

            } else {
                // Keyboard is hidden
                contentLayoutParams.height = fullHeight;
            }
            // This schedules another global layout. Resizing runs only when the usable height
            // differs from lastVisibleHeight.
            contentView.requestLayout();
            lastVisibleHeight = usableHeight;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
