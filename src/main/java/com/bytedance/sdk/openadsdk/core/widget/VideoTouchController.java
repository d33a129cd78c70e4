/*
 * Turns touches on an attached view into tap and horizontal drag-to-seek gestures for a video
 * player, and shows a floating progress dialog while seeking. The touch listener records the down
 * point, and once a move passes a 20-pixel threshold it hands each horizontal step's distance to
 * the VideoAd2 seek callback together with this controller. updateSeekProgress adds those steps up
 * into seekPosition and shows the dialog. On finger up, the listener is told whether the gesture
 * was a tap and is given the accumulated seek position. Touches that start within 1% of a screen
 * edge never seek.
 */
package com.bytedance.sdk.openadsdk.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.R;
import com.bytedance.sdk.openadsdk.core.SdkContext;
import com.bytedance.sdk.openadsdk.core.video.controller.VideoAd2;
import com.bytedance.sdk.openadsdk.core.video.util.VideoUtils;
import com.bytedance.sdk.openadsdk.utils.ScreenUtils;

public class VideoTouchController {
    /**
     * 拖动方向提示图标
     */
    private ImageView tipImage;

    /**
     * 拖拽进度条对话框
     */
    private Dialog progressDialog;
    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 当前时间
     */
    private TextView currentTimeView;
    /**
     * 总时间
     */
    private TextView durationView;

    /**
     * 手指按下时的X轴位置
     */
    private float startX;
    /**
     * 手指按下时的Y轴位置
     */
    private float startY;

    /**
     * Integer down point that stays fixed for the whole gesture, unlike startX/startY, which
     * follow the finger; ACTION_UP uses it to measure total travel for the tap-versus-drag
     * decision.
     */
    private int downX;
    private int downY;

    /**
     * 是否可拖动
     */
    private boolean seekEnabled = false;
    /**
     * When this is true and seeking is disabled, onTouch returns false so the view's own touch
     * handling also gets the event, and ACTION_DOWN reports a tap state to the listener right
     * away.
     */
    private boolean interceptTouch = false;
    /**
     * 是否需要对话框
     */
    private boolean needDialog = false;
    /**
     * 最大拖动值
     */
    private int maxSeekDuration = 1000;

    /**
     * 滑动敏感度，该值决定滑动多少像素时前进或后退一个最大拖动值
     */
    private int seekSensitivity = 10;
    /**
     * seek备份
     */
    private long seekPosition = 0;

    // 触摸是否在边缘
    private boolean edgeTouch;

    /**
     * 是否为点击
     */
    private boolean tapped = true;
    /**
     * 是否滑动
     */
    private boolean scrolling = false;
    /**
     * 视频
     */
    private VideoAd2 seekCallback;

    /**
     * Must be non-null before touches arrive, because onTouch calls isControlLocked on it before
     * any null check.
     */
    private VideoControlListener listener;

    private View touchView;

    public VideoTouchController(VideoControlListener listener) {
        this.listener = listener;
        // With needDialog true, the first showProgressDialog call builds the dialog views; after
        // that it stays false and the dialog is reused.
        needDialog = true;
    }

    /**
     * Ignores null; otherwise replaces any touch listener already set on the view with this
     * controller's listener.
     */
    public void attachTouchView(View view) {
        if (view == null) {
            return;
        }
        this.touchView = view;
        this.touchView.setOnTouchListener(touchListener);
    }

    /**
     * 设置是否可以拖动
     */
    public void setSeekEnabled(boolean seekEnabled) {
        this.seekEnabled = seekEnabled;
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    /**
     * Only ACTION_DOWN can count as an edge touch; raw screen coordinates are compared against a
     * 1% band on every side, e.g. on a 1080-pixel-wide screen x ≤ 10.8 or x ≥ 1069.2 qualifies.
     */
    private boolean isEdgeTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int screenWidth = ScreenUtils.getScreenWidth(SdkContext.getContext().getApplicationContext());
            int screenHeight = ScreenUtils.getScreenHeight(SdkContext.getContext().getApplicationContext());
            float x = event.getRawX();
            float y = event.getRawY();

            if (x <= 0.01f * screenWidth || x >= 0.99f * screenWidth || y <= 0.01f * screenHeight || y >= 0.99f * screenHeight) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 触摸事件
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // 若当前控制已锁定，那么不允许拖动，点击也不可用
            if (listener.isControlLocked()) {
                // While locked, no gesture state changes; the event is consumed unless the view is
                // in intercept mode without seeking, in which case it is passed on.
                if (!seekEnabled && interceptTouch) {
                    return false;
                }
                return true;
            }
            float x = event.getX();
            float y = event.getY();

            int minDistance = 20;// 最小移动距离

            // Uses getAction() rather than the masked action, so secondary-pointer events carry
            // pointer index bits and match none of these cases.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Decided once at the down event and applied to every move of the gesture
                    // until UP or CANCEL clears it.
                    edgeTouch = isEdgeTouch(event);
                    // 手指按下
                    startX = x;
                    startY = y;

                    downX = (int) x;
                    downY = (int) y;
                    // 点击的状态
                    tapped = true;
                    if (listener != null && interceptTouch && !seekEnabled) {
                        listener.onTouchStateChanged(view, true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!seekEnabled || edgeTouch) {
                        //禁止拖动或触摸在边缘，则不继续执行下面的代码
                        break;
                    }
                    // 计算手指移动的距离
                    float deltaX = x - startX;
                    float deltaY = y - startY;

                    // 取得dx和dy的绝对值
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);

                    // Moves that stay within 20 px on both axes are consumed without updating
                    // startX/startY, so the threshold is measured from the down point and not from
                    // the previous move.
                    if (!scrolling) {
                        if (absDeltaX > minDistance || absDeltaY > minDistance) {
                            // 进入滚动状态
                            scrolling = true;
                        } else {
                            return true;
                        }
                    }

                    // Sent on every move while scrolling, not only on the first one.
                    if (listener != null) {
                        listener.onScrollStarted();
                    }

                    // Only mostly horizontal steps seek, and the distance passed is the change
                    // since the previous move, not the total drag; e.g. moves at x = 130 and then
                    // 135 after a down at 100 give steps of 30 and 5.
                    if (absDeltaX > absDeltaY) {
                        // 拖动距离大于minDistance像素则开始拖动进度
                        if (deltaX > 0) {
                            // 进度加
                            seekForward(absDeltaX);
                        } else if (deltaX < 0) {
                            // 进度减
                            seekBackward(absDeltaX);
                        }
                    }
                    // 变更当前的手指位置
                    startX = x;
                    startY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // 拖动距离大于minDistance像素则认为有效拖动
                    if (Math.abs(x - downX) > minDistance || Math.abs(y - downY) > minDistance) {
                        tapped = false;
                    }

                    // With seeking disabled, every release counts as a tap, whatever the travel
                    // distance.
                    if (!seekEnabled) {
                        tapped = true;
                    }

                    // seekPosition is not reset here, so onSeekCompleted below reports whatever
                    // value updateSeekProgress last left in it, even for a plain tap.
                    scrolling = false;
                    startX = 0;
                    startY = 0;
                    downX = 0;

                    if (listener != null) {
                        //通知状态改变
                        listener.onTouchStateChanged(view, tapped);
                    }
                    // Called on every release that gets past the lock check, whether the gesture
                    // was a tap or a drag.
                    if (listener != null) {
                        //通知seek到指定位置
                        listener.onSeekCompleted(seekPosition);
                    }
                    edgeTouch = false;
                    break;
                // Only edgeTouch is cleared; the next ACTION_DOWN overwrites the recorded down
                // point.
                case MotionEvent.ACTION_CANCEL:
                    edgeTouch = false;
                    break;
            }

            // Same consumption rule as the locked branch: in intercept mode without seeking the
            // view's own handling also receives the event.
            if (!seekEnabled  && interceptTouch) {
                return false;
            } else {
                return true;
            }
        }
    };

    /**
     * Without a callback, drags still enter scrolling and call onScrollStarted, but nothing is
     * seeked.
     */
    public void setSeekCallback(VideoAd2 callback) {
        this.seekCallback = callback;
    }

    /**
     * 触发时长向后seek
     *
     * @param distance 距离
     */
    private void seekBackward(float distance) {
        if (!seekEnabled) return;// 若当前不支持seek，跳出方法

        if (hasSeekCallback()) {
            seekCallback.handleSeekDrag(this, distance, false);
        }
    }

    /**
     * 触发时长向前seek
     */
    private void seekForward(float distance) {
        if (!seekEnabled) return;// 若当前不支持seek，跳出方法

        if (hasSeekCallback()) {
            seekCallback.handleSeekDrag(this, distance, true);
        }
    }

    /**
     * 是否有SeekCallback
     */
    private boolean hasSeekCallback() {
        return seekCallback != null;
    }

    /**
     * 显示进度条 *
     */
    public boolean showProgressDialog(Context context, boolean seekForward, long seekTime,
                                     long totalTime) {
        // Shows nothing and returns false for a null context or a non-positive total, which also
        // keeps the percentage division below from dividing by zero.
        if (context == null || totalTime <= 0) {
            return false;
        }

        // The views are built only on the first call; later calls reuse them even if a different
        // context is passed, and only refresh their contents.
        if (progressDialog == null || needDialog) {
            needDialog = false;
            View localView = LayoutInflater.from(context).inflate(R.layout.tt_video_progress_dialog, null);
            progressBar = localView.findViewById(R.id.duration_progressbar);
            currentTimeView = localView.findViewById(R.id.tv_current);
            durationView = localView.findViewById(R.id.tv_duration);
            tipImage = localView.findViewById(R.id.duration_image_tip);

            progressDialog = new Dialog(context, R.style.volume_dialog);
            progressDialog.setContentView(localView);
            // Not focusable, not touch-modal and not touchable, so the dialog only displays and
            // touches keep reaching the video view underneath, which lets the drag continue.
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = progressDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;
            progressDialog.getWindow().setAttributes(localLayoutParams);
        }

        if (progressBar != null) {
            // Multiplies in long arithmetic before dividing; e.g. seekTime 30000 of totalTime
            // 120000 gives 25.
            progressBar.setProgress((int) (100 * seekTime / totalTime));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(VideoUtils.formatTime(seekTime));
        }
        if (durationView != null) {
            durationView.setText(" / " + VideoUtils.formatTime(totalTime));
        }

        if (tipImage != null) {
            if (seekForward) {
                tipImage.setBackgroundResource(R.drawable.tt_forward_video);
            } else {
                tipImage.setBackgroundResource(R.drawable.tt_back_video);
            }
        }

        // Returns true only on the call that actually makes the dialog appear; if it is already
        // showing, or if show throws, the result is false.
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 隐藏进度条 *
     */
    public boolean dismissProgressDialog() {
        // Returns true only when a showing dialog was dismissed; exceptions from dismiss are
        // swallowed and reported as false.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * 加载视频进度
     */
    public void updateSeekProgress(Context context, float distance, boolean seekForward,
                                   long currentPosition, long duration) {
        // Does nothing for a null context, a negative current position or a non-positive duration.
        if (context == null) {
            return;
        }

        if (currentPosition < 0) {
            return;
        }

        if (duration <= 0) {
            return;
        }

        // 计算一个拖动步长 = 最大拖动值*距离/滑动敏感度
        int step = (int) ((distance / seekSensitivity) * maxSeekDuration);

        // When this step is the one that makes the dialog appear, the accumulated value is shown
        // once and then replaced by currentPosition, so later steps build on the real playback
        // point; e.g. at 60000 ms the next 500 ms forward step shows 60500.
        if (seekForward) {
            seekPosition += step;
        } else {
            seekPosition -= step;
        }

        // 确保备份的seek 值在0到最大duration范围内
        if (seekPosition > duration) {
            // E.g. with duration 120000, a position of 119800 plus a 500 step is clamped to
            // 120000.
            seekPosition = duration;
        }
        if (seekPosition < 0) {
            seekPosition = 0;
        }

        // 显示当前播放的位置
        if (showProgressDialog(context, seekForward, seekPosition, duration)) {
            // 对话框刚显示时，以当前播放位置重置seek值
            seekPosition = currentPosition;
        }
    }

    /**
     * Outside the lock, onTouchStateChanged and onSeekCompleted both fire on every ACTION_UP,
     * onScrollStarted fires on every scrolling move, and isControlLocked is queried at the start
     * of every touch event.
     */
    public interface VideoControlListener {
        /**
         * 触摸区状态改变事件
         *
         * @param touchView 触摸区
         * @param tapped    是否点击状态
         */
        void onTouchStateChanged(View touchView, boolean tapped);

        /**
         * 拖动进度条
         *
         * @param position 拖动到的进度
         */
        void onSeekCompleted(long position);

        /**
         * 开始滑动时回调
         */
        void onScrollStarted();

        /**
         * 播放控制是否被锁定
         *
         * @return 是否被锁定
         */
        boolean isControlLocked();
    }
}
