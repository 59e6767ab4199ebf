/*
 * A TextView drawn on top of a filled circle in a fixed opaque colour and always measured as a
 * square. The square's side is the width the view needs for four characters, so the circle keeps
 * the same size whatever score text is shown.
 */
package com.valdara.karaoke.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScoreTextView extends TextView {

    private Paint paint;

    public ScoreTextView(Context context) {
        super(context);
        initPaint();
    }

    public ScoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF005891);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int halfSz = getMeasuredWidth() / 2;
        // A circle of radius half the width, centred at (half, half), exactly fills the square set
        // by onMeasure; it is drawn before super.onDraw so that the text appears over it.
        canvas.drawCircle(halfSz, halfSz, halfSz, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final CharSequence save = getText();
        // The view is measured with a four-character placeholder so the size stays the same
        // whatever the current text is; the real text is restored right after.
        setText("0000");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int sz = getMeasuredWidth();
        setText(save);
        // The height is forced to equal the width, which is what makes the circle in onDraw fit.
        setMeasuredDimension(sz, sz);
    }
}
