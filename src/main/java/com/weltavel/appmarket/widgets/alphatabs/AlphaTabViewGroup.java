/*
 * A bottom-menu tab that stacks a normal and a selected icon and cross-fades them by one alpha
 * value. init inflates the tab layout, finds the child views and applies the styled text, icons
 * and two text colors, with the selected icon starting fully transparent. setIconAlpha only stores
 * the value and requests a redraw; onDraw then pushes it into the icons and label, so a new alpha
 * shows only after the next draw. The badge methods switch between a "new" image and a point badge
 * that can carry a count.
 */
package com.weltavel.appmarket.widgets.alphatabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltavel.appmarket.R;
import com.weltavel.appmarket.widgets.textview.MaterialBadgeTextView;

public class AlphaTabViewGroup extends RelativeLayout {

    private ImageView normalIcon;
    private ImageView selectedIcon;
    private ImageView newBadge;
    private TextView label;
    private MaterialBadgeTextView pointBadge;

    // 通知数
    private int badgeCount;

    private Drawable normalDrawable;
    private Drawable selectedDrawable;

    /**
     * 0 shows the normal state and 1 the selected state; setIconAlpha keeps it within that range.
     */
    private float iconAlpha;

    private String text;

    private int normalColor = 0xFF999999;
    private int selectedColor = 0xFFFF7A00;

    public AlphaTabViewGroup(Context context) {
        super(context);
        init(context, null);
    }

    public AlphaTabViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AlphaTabViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.item_bottom_menu, this);

        // A ViewGroup skips onDraw by default, and onDraw is where the alpha is applied, so
        // without this the cross-fade would never show.
        setWillNotDraw(false);
        normalIcon = findViewById(R.id.iv_image_nor);
        selectedIcon = findViewById(R.id.iv_image_sel);
        newBadge = findViewById(R.id.iv_new);
        label = findViewById(R.id.tv_text);
        pointBadge = findViewById(R.id.mbtv_badge);

        // The getColor calls below fall back to the field initializers when the attribute is
        // absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AlphaTabView);

        text = ta.getString(R.styleable.AlphaTabView_tabText);
        normalDrawable = ta.getDrawable(R.styleable.AlphaTabView_tabIconNormal);
        selectedDrawable = ta.getDrawable(R.styleable.AlphaTabView_tabIconSelected);
        normalColor = ta.getColor(R.styleable.AlphaTabView_tabTextColorNormal, normalColor);
        selectedColor = ta.getColor(R.styleable.AlphaTabView_tabTextColorSelected, selectedColor);

        if (normalIcon != null)
            normalIcon.setImageDrawable(normalDrawable);
        if (selectedIcon != null) {
            selectedIcon.setImageDrawable(selectedDrawable);
            // The selected icon starts hidden, so the tab shows its normal state until the alpha
            // is raised.
            selectedIcon.setAlpha(0f);
        }
        if (label != null) {
            label.setText(text);
            label.setTextColor(normalColor);
        }
        if (pointBadge != null)
            pointBadge.setVisibility(GONE);

        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The two icon alphas always sum to 1. For example, 0.3 gives the normal icon 0.7 and the
        // selected icon 0.3.
        if (normalIcon != null && selectedIcon != null) {
            normalIcon.setAlpha(1.0f - iconAlpha);
            selectedIcon.setAlpha(iconAlpha);
        }

        if (label != null) {
            // The label uses the selected color faded by the alpha. Below 0.2 it switches to the
            // normal color at full opacity, so 0.1 gives an opaque normal label and 0.5 gives a
            // half-transparent selected label.
            label.setTextColor(selectedColor);
            label.setAlpha(iconAlpha);
            if (iconAlpha < 0.2f) {
                label.setTextColor(normalColor);
                label.setAlpha(1.0f);
            }
        }
    }

    /**
     * 显示new标签
     */
    public void showNewBadge() {
        // The point badge is left as it is here; the other badge methods hide the "new" image.
        newBadge.setVisibility(VISIBLE);
    }

    /**
     * 显示一个点
     */
    public void showPointBadge() {
        newBadge.setVisibility(GONE);
        pointBadge.setVisibility(VISIBLE);
        // The dot is shown without a number.
        pointBadge.setHighLightMode();
    }

    /**
     * 显示带有数字的通知
     * @param bages 通知数量
     */
    public void showPointBadgeNumber(int bages) {
        // The count is kept in badgeCount and passed as given to the badge view.
        badgeCount = bages;
        newBadge.setVisibility(GONE);
        pointBadge.setVisibility(VISIBLE);
        pointBadge.setBadgeCount(badgeCount);
    }

    /**
     * 移除通知
     */
    public void removeBadege() {
        badgeCount = 0;
        pointBadge.setVisibility(GONE);
        newBadge.setVisibility(GONE);
    }

    public void setIconAlpha(float alpha) {
        // Both bounds are inclusive, so 0.0 and 1.0 are accepted.
        if (alpha < 0.0f || alpha > 1.0f) {
            throw new IllegalArgumentException("\u900f\u660e\u5ea6\u5fc5\u987b\u662f 0.0 - 1.0");
        }
        iconAlpha = alpha;
        invalidateOnAnyThread();
    }

    public void updateIcon(String nor, String active) {
        if (normalIcon != null && selectedIcon != null) {
            if (!TextUtils.isEmpty(nor)) {
                // TODO 更改底部标签图片
            }

            if (!TextUtils.isEmpty(active)) {
                // TODO 更改底部标签图片
            }
        }
    }

    private void invalidateOnAnyThread() {
        // invalidate is only valid on the main thread, while postInvalidate queues the redraw from
        // any other thread. This lets setIconAlpha be called from any thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

}
