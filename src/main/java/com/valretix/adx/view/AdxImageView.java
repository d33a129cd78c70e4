/*
 * ImageView that draws its image, then strokes a rounded-rectangle border over it. Stroke width
 * and colour are fixed at construction. The colour string is parsed on every draw, so it must be
 * in a format Color.parseColor accepts, or drawing throws.
 */
package com.valretix.adx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

public class AdxImageView extends ImageView {
    private static final String TAG = "ValretixAds_AdxImageView";

    /**
     * Border stroke width in pixels.
     */
    private int mPx;
    private String mColor;
    private Paint paint;
    public AdxImageView(Context context, int px , String color) {
        super(context);
        mPx = px;
        mColor = color;

        // 初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = canvas.getClipBounds();
        // Paint#setStrokeWidth 开始的一半并没有被绘制 所以矩形区域要相应的缩小
        paint.setColor(Color.parseColor(mColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mPx);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Each edge moves in by half the stroke, e.g. px 6 moves each edge 3 so the full stroke
        // lies inside the clip. With an odd width the half is rounded down.
        rect.left += mPx / 2;
        rect.right -= mPx / 2;
        rect.top += mPx / 2;
        rect.bottom -= mPx / 2;
        // The corner radius is a fixed 40 pixels on both axes, whatever the stroke width or view
        // size.
        canvas.drawRoundRect(new RectF(rect), 40, 40, paint);
    }

}
