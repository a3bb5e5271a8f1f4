package com.weltavel.appmarket.widgets.textview.foldtextview;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the first FOLD_LINES lines of its text followed by "展开"; tapping that shows the whole
 * text followed by "收起". Text that fits in FOLD_LINES lines is shown as it is.
 */
public class SpannableFoldTextView extends TextView {
    private static final int FOLD_LINES = 4;
    private static final String ELLIPSIS = "…";
    private CharSequence fullText = "";
    private boolean expanded;
    private boolean applying;

    private final ClickableSpan toggle = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            expanded = !expanded;
            applyFold();
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(0xFFFF4F6B);
        }
    };

    public SpannableFoldTextView(Context context) {
        this(context, null);
    }

    public SpannableFoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullText = getText();
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!applying) {
            fullText = text == null ? "" : text;
            expanded = false;
        }
        super.setText(text, type);
        if (!applying) {
            post(new Runnable() {
                @Override
                public void run() {
                    applyFold();
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    applyFold();
                }
            });
        }
    }

    private void applyFold() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        Layout layout = new StaticLayout(fullText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        CharSequence shown = fullText;
        if (layout.getLineCount() > FOLD_LINES) {
            SpannableStringBuilder builder;
            String label;
            if (expanded) {
                builder = new SpannableStringBuilder(fullText).append(' ');
                label = "收起";
            } else {
                int end = Math.max(0, layout.getLineEnd(FOLD_LINES - 1) - 4);
                while (end > 0 && Character.isWhitespace(fullText.charAt(end - 1))) {
                    end--;
                }
                builder = new SpannableStringBuilder(fullText.subSequence(0, end)).append(ELLIPSIS);
                label = "展开";
            }
            int start = builder.length();
            builder.append(label);
            builder.setSpan(toggle, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shown = builder;
        }
        applying = true;
        setText(shown);
        applying = false;
    }
}
