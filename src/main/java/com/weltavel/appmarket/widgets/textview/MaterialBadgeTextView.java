package com.weltavel.appmarket.widgets.textview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A small round red badge: a count (99+ above 99), or a plain dot in highlight mode.
 */
public class MaterialBadgeTextView extends TextView {
    private final float density;

    public MaterialBadgeTextView(Context context) {
        this(context, null);
    }

    public MaterialBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFF44336);
        background.setCornerRadius(100 * density);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setSingleLine(true);
        applyLook(false);
    }

    /** An 8dp dot without a number. */
    public void setHighLightMode() {
        setText("");
        applyLook(true);
        setVisibility(VISIBLE);
    }

    public void setBadgeCount(int count) {
        setBadgeCount(count, true);
    }

    /** With goneWhenZero a count of 0 or less hides the badge; otherwise it shows the number. */
    public void setBadgeCount(int count, boolean goneWhenZero) {
        if (count <= 0 && goneWhenZero) {
            setVisibility(GONE);
            return;
        }
        applyLook(false);
        setText(count > 99 ? "99+" : String.valueOf(Math.max(count, 0)));
        setVisibility(VISIBLE);
    }

    private void applyLook(boolean dot) {
        int min = dot ? 0 : (int) (16 * density);
        int padding = dot ? 0 : (int) (4 * density);
        setMinWidth(min);
        setMinHeight(min);
        setPadding(padding, 0, padding, 0);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = params.height = dot ? (int) (8 * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }
    }
}
