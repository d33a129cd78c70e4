package com.dorrarex.SDK.layout;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes and places children of an AspectLayout from their percent info, relative to the parent's
 * measured size. A value below 0 is unset.
 */
public class PercentLayoutHelper {
    private final ViewGroup host;

    PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof AspectLayout.AspectLayoutParams) {
                AspectLayout.AspectLayoutParams lp = (AspectLayout.AspectLayoutParams) params;
                lp.getPercentLayoutInfo().apply(lp, parentWidth, parentHeight);
            }
        }
    }

    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float topMarginPercent = -1f;
        public float leftMarginPercent = -1f;
        public float aspectRatio = -1f;

        void apply(ViewGroup.MarginLayoutParams lp, int parentWidth, int parentHeight) {
            if (widthPercent >= 0) {
                lp.width = Math.round(parentWidth * widthPercent);
            }
            if (heightPercent >= 0) {
                lp.height = Math.round(parentHeight * heightPercent);
            }
            if (aspectRatio > 0) {
                if (widthPercent >= 0 && heightPercent < 0) {
                    lp.height = Math.round(lp.width / aspectRatio);
                } else if (heightPercent >= 0 && widthPercent < 0) {
                    lp.width = Math.round(lp.height * aspectRatio);
                }
            }
            if (topMarginPercent >= 0) {
                lp.topMargin = Math.round(parentHeight * topMarginPercent);
            }
            if (leftMarginPercent >= 0) {
                lp.leftMargin = Math.round(parentWidth * leftMarginPercent);
            }
        }
    }
}
