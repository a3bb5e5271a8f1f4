package com.weltavel.appmarket.widgets.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A rounded download button that fills from the left with the progress. Its colours follow the
 * state: 0 retry (orange), 1 downloading (pink, red fill), 2 paused (grey, dark grey fill),
 * 3 install (green), 4 normal (white with a red outline). Text over the fill is drawn white.
 */
public class DownloadProgressButton extends TextView {
    private static final int STATE_RETRY = 0, STATE_DOWNLOADING = 1, STATE_PAUSED = 2, STATE_INSTALL = 3, STATE_NORMAL = 4;
    private static final int RED = 0xFFFF4F6B;
    private static final int[] BACKGROUND = {0xFFFF9800, 0xFFFFE0E6, 0xFFEEEEEE, 0xFF4CAF50, Color.WHITE};
    private static final int[] FILL = {0xFFFF9800, RED, 0xFF9E9E9E, 0xFF4CAF50, Color.WHITE};
    private static final int[] TEXT = {Color.WHITE, RED, 0xFF666666, Color.WHITE, RED};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float density;
    private CharSequence currentText = "";
    private int state = STATE_NORMAL;
    private float progress;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setCurrentText(getText().length() == 0 ? "下载" : getText());
    }

    public CharSequence getCurrentText() {
        return currentText;
    }

    public void setCurrentText(CharSequence text) {
        currentText = text == null ? "" : text;
        setText(currentText);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state < STATE_RETRY || state > STATE_NORMAL ? STATE_NORMAL : state;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** 0 to 100; NaN counts as 0. */
    public void setProgress(float progress) {
        this.progress = progress > 0 ? Math.min(progress, 100f) : 0f;
        invalidate();
    }

    /** Shows text followed by the whole percent, e.g. ("", 37.5) shows "37%". */
    public void setProgressText(String text, float progress) {
        setProgress(progress);
        setCurrentText(text + (int) this.progress + "%");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        bounds.set(0, 0, getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BACKGROUND[state]);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        if (state == STATE_NORMAL) {
            float half = density / 2;
            bounds.inset(half, half);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(RED);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            bounds.inset(-half, -half);
            paint.setStyle(Paint.Style.FILL);
        }
        float fillRight = state == STATE_DOWNLOADING || state == STATE_PAUSED ? getWidth() * progress / 100f : 0;
        if (fillRight > 0) {
            canvas.save();
            canvas.clipRect(0, 0, fillRight, getHeight());
            paint.setColor(FILL[state]);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            canvas.restore();
        }
        Paint textPaint = getPaint();
        String text = currentText.toString();
        float x = (getWidth() - textPaint.measureText(text)) / 2;
        float y = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        textPaint.setColor(TEXT[state]);
        canvas.drawText(text, x, y, textPaint);
        if (fillRight > 0) {
            canvas.save();
            canvas.clipRect(0, 0, fillRight, getHeight());
            textPaint.setColor(Color.WHITE);
            canvas.drawText(text, x, y, textPaint);
            canvas.restore();
        }
    }
}
