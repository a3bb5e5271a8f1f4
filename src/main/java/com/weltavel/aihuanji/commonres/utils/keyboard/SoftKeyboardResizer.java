package com.weltavel.aihuanji.commonres.utils.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 解决Android软键盘对Activity布局的影响
 */
public class SoftKeyboardResizer {
    private Activity activity;

    private View contentView;

    private FrameLayout.LayoutParams contentLayoutParams;

    private int lastVisibleHeight;

    /**
     * The layout listener keeps the instance alive, so callers need no reference. Call this after
     * setContentView so that the content's first child exists.
     */
    public static void assistActivity(Activity activity) {
        new SoftKeyboardResizer(activity);
    }

    private SoftKeyboardResizer(Activity activity) {
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // requestLayout in resizeContent triggers another global layout. The
                // lastVisibleHeight check stops this from looping.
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
            // For example, with root 2000 and usable 1200, 800 is more than 500, so the height
            // becomes 1200.
            if (keyboardHeight > rootHeight / 4) {
                contentLayoutParams.height = rootHeight - keyboardHeight;
            }else {
                contentLayoutParams.height =rootHeight;
            }

            contentView.requestLayout();
            lastVisibleHeight = usableHeight;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Rect r1 = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r1);
            // Adding the frame's top offset measures the usable height from the top of the screen
            // rather than from below the status bar.
            return (r.bottom - r.top) + r1.top;
        } else {
            return (r.bottom - r.top);
        }
    }
}
