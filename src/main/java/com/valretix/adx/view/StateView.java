/*
 * TextView that swaps between a normal and a pressed background, and optionally text colour, as
 * the user touches it. setViewStates supplies the two drawables and setTextColor(int, int) the two
 * colours. Touch down shows the pressed look; up, cancel, or moving outside the bounds restores
 * the normal one. The event is always passed on to TextView, so normal click handling still runs.
 */
package com.valretix.adx.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class StateView extends TextView {
    /**
     * Tag
     */
    protected static final String TAG = "TabView";

    private Drawable mNormalDrawable;
    private Drawable mSelectedDrawable;

    private int mColorNormal;
    private int mColorPressed;
    private boolean mColorSet;

    public StateView(Context context) {
        super(context);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * set the background image
     */
    public void setViewStates(Drawable normal, Drawable selected) {
        // Until this is called both drawables are null, so a touch would clear the background.
        mNormalDrawable = normal;
        mSelectedDrawable = selected;
        setBackgroundDrawable(mNormalDrawable);
    }

    /**
     * set the font color
     */
    public void setTextColor(int colorNormal, int colorPressed) {
        // Overloads TextView's single-colour setter; the call below goes to that inherited setter
        // for the initial colour.
        mColorNormal = colorNormal;
        mColorPressed = colorPressed;
        setTextColor(colorNormal);
        mColorSet = true;
    }

    /**
     * Only stops the colour swapping; the colour currently shown stays as it is.
     */
    public void removeTextColor() {
        mColorSet = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Backgrounds swap on every touch, but colours only while a colour pair is set.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // pressed state
                setBackgroundDrawable(mSelectedDrawable);
                if (mColorSet) {
                    setTextColor(mColorPressed);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // normal state
                setBackgroundDrawable(mNormalDrawable);
                if (mColorSet) {
                    setTextColor(mColorNormal);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Coordinates are relative to the view. With width 100, x 100 still counts as
                // inside and x 101 as outside.
                int x = (int) event.getX();
                int y = (int) event.getY();
                int width = getWidth();
                int height = getHeight();
                // finger moved outside the view: back to normal state
                if (x < 0 || y < 0 || x > width || y > height) {
                    setBackgroundDrawable(mNormalDrawable);
                    if (mColorSet) {
                        setTextColor(mColorNormal);
                    }
                }
                break;
        }

        // Passing the event on keeps TextView's own press and click handling.
        return super.onTouchEvent(event);
    }
}
