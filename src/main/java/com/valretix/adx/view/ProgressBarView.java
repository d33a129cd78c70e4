package com.valretix.adx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.valretix.common.utils.DensityUtil;

/**
 * 视频播放进度条，进度范围 0-1000，可在工作线程中设置
 */
public class ProgressBarView extends View {

    private static final int MAX = 1000;
    private final Paint mPaint = new Paint();
    private volatile int mProgress;

    public ProgressBarView(Context context) {
        super(context);
        mPaint.setColor(Color.parseColor("#F2CA0B"));
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), DensityUtil.dip2px(getContext(), 4f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * mProgress / (float) MAX, getHeight(), mPaint);
    }
}
