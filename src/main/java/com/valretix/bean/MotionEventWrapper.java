package com.valretix.bean;

/**
 * The down and up positions of a touch on a native ad view, kept in the view's tag
 * valretix_id_uniplay_click_position for the platform's position-aware click.
 */
public class MotionEventWrapper {

    public float downX;
    public float downY;
    public float upX;
    public float upY;

    public MotionEventWrapper(float downX, float downY, float upX, float upY) {
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
    }
}
