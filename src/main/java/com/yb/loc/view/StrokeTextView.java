/*
 * Draws text with an outline by pairing the view with a second TextView whose paint uses stroke
 * style with the configured color and width. That second view is not added to any parent. This
 * view passes its layout params, text, measure specs and bounds to it, then draws it onto its own
 * canvas just before its normal text. The stroke color and width come from XML attributes.
 */
package com.yb.loc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapvr.wxjj.R;

@SuppressLint("AppCompatCustomView")
public class StrokeTextView extends TextView {
    private TextView overlayText = null;
    private int strokeColor;
    private float strokeWidth;

    public StrokeTextView(Context context) {
        super(context);
        overlayText = new TextView(context);
        // No attributes are read here, so strokeColor and strokeWidth stay 0 and the outline is
        // fully transparent.
        configureStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
        readStyleAttributes(context,attrs);
        // The overlay gets the same attributes, so its text size and padding match this view;
        // configureStroke then applies the stroke settings.
        overlayText = new TextView(context,attrs);
        configureStroke();
    }

    public StrokeTextView(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleAttributes(context,attrs);
        overlayText = new TextView(context,attrs, defStyle);
        configureStroke();
    }

    private void readStyleAttributes(Context context,AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.StrokeTextView);
        // The default 0xffffff has zero alpha, so an unset color draws nothing.
        strokeColor = typedArray.getColor(R.styleable.StrokeTextView_textStrokeColor,0xffffff);
        strokeWidth = typedArray.getFloat(R.styleable.StrokeTextView_textStrokeWidth,0.0f);
        typedArray.recycle();
    }

    // The overlay text is drawn underneath as the outline of this view's text
    private void configureStroke() {
        TextPaint paint = overlayText.getPaint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        overlayText.setTextColor(strokeColor);
        // Gravity is copied once, at construction, so a later setGravity on this view does not
        // reach the overlay.
        overlayText.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        overlayText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence txt = overlayText.getText();
        // The overlay's text is synced only during measure, so new text reaches the outline on the
        // next measure pass; postInvalidate schedules a redraw with the new text.
        if ((txt == null) || !txt.equals(getText())) {
            overlayText.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured with the same specs as this view, so both lay out identical lines and the
        // glyphs line up.
        overlayText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        overlayText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        overlayText.draw(canvas);
        super.onDraw(canvas);
    }
}
