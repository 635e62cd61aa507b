/*
 * A press-and-hold record button: touching inside a circle at the view centre starts recording
 * through AudioManagers, and lifting the finger or sliding out stops it. Once the manager calls
 * wellPrepared, a background thread steps through rings of colour, estimates the elapsed seconds
 * in mTimes and stops itself at mMaxTime. stopAudio cancels recordings shorter than one second or
 * passes the time and file name to OnAudioFinishListener. isStop, mIsTimeTooLong and mAudioStop
 * are shared by the touch handler and that thread.
 */
package com.obrevan.shiju.widget;

import android.common.DensityUtils;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obrevan.shiju.R;
import com.obrevan.shiju.utils.AudioManagers;
import com.obrevan.shiju.utils.ToastUtils;

/**
 * @Title: 录音按钮
 * @Package com.obrevan.shiju.widget
 */
public class AudioView extends View implements View.OnTouchListener, AudioManagers.AudioStatueListener {

    /**
     * The first pause in milliseconds between ring steps; it shrinks by 1 ms per step and goes
     * back to this value each time the ring count wraps to 0.
     */
    private static final int MAX_SELLEP_TIME = 80;        // 录音按钮扩散最大时间
    /**
     * Holds colour resource ids until init swaps each one for its resolved colour; there is one
     * entry per ring, 19 in all, and repeated ids give neighbouring rings the same colour.
     */
    private int mColors[] = {R.color.animation1, R.color.animation2,R.color.animation2,R.color.animation2_1,R.color.animation2_2,
                            R.color.animation3,R.color.animation3,R.color.animation3,R.color.animation3_1,R.color.animation3_2,R.color.animation3_3,
                            R.color.animation4,R.color.animation4,R.color.animation4,R.color.animation4_1,R.color.animation4_2,R.color.animation4_3,R.color.animation4_4,R.color.animation4_5};
    public interface OnAudioFinishListener {
        void onSuccess(float times, String filePath);

        void startAudio();

        void stopAudio();
    }

    private OnAudioFinishListener mListener;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private Paint mPaint;
    private int mDefaultRadio;
    private int mRadius[] = new int[mColors.length];
    private int mCurrentCount = 0;
    /**
     * The cap in seconds; reaching it stops the animation, and the next touch event then ends the
     * recording.
     */
    private float mMaxTime = 60f;
    private int mSleepTime;
    private AudioManagers mAdudioManager;
    private Bitmap mMicrophoneBitmap;
    // 录音时间过长
    private boolean mIsTimeTooLong;
    private volatile float mTimes;
    /**
     * Set once a recording ends, so later down or move events in the same gesture release the
     * manager instead of starting again; ACTION_UP clears it.
     */
    private boolean mAudioStop;
    private PowerManager.WakeLock mWakeLock = null;

    private void init() {
        // paint
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        setOnTouchListener(this);


        Resources resources = getResources();
        mDefaultRadio = DensityUtils.dp2px(60);
        int length = mColors.length;
        for (int i = 0; i < length; i++) {
            mColors[i] = resources.getColor(mColors[i]);
            // Each ring is 5 dp wider than the last, starting at 60 dp, so ring 18 has a radius of
            // 60 + 90 = 150 dp.
            mRadius[i] = mDefaultRadio + DensityUtils.dp2px(5) * i;
        }

        // manager
        String dir = Environment.getExternalStorageDirectory() + "/shiju";
        mAdudioManager = AudioManagers.getInstance(dir);
        mAdudioManager.setAudioStatueListener(this);

        //draw
        mMicrophoneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.microphone_icon);
    }

    private void acquireWakeLock() {
        // A wake lock that keeps the screen on but dimmed is created only while mWakeLock is null,
        // so repeated down and move events take one lock.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (null != mWakeLock) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock = null;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn from the outermost active ring inwards so each smaller circle covers the larger
        // ones; when mCurrentCount is 0, only the 60 dp ring shows.
        for (int i = mCurrentCount; i >= 0; i--) {
            mPaint.setColor(mColors[i]);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius[i], mPaint);
        }

        canvas.drawBitmap(mMicrophoneBitmap, getWidth() / 2 - mMicrophoneBitmap.getWidth() / 2, getHeight() / 2
                - mMicrophoneBitmap.getHeight() / 2, null);

    }

    private volatile boolean isStop = true;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            startAudio(event);
            break;
        case MotionEvent.ACTION_UP:
            stopAudio();
            mAudioStop = false;
            break;

        default:
            break;
        }
        return true;
    }

    // 按下或移动时开始录音，移出按钮区域则取消
    private void startAudio(MotionEvent event) {
        if (checkBorder(event.getX(), event.getY())) {
            // After the time limit, or after a recording that already ended in this gesture, a
            // touch ends and releases instead of preparing again.
            if (mIsTimeTooLong || mAudioStop) {
                stopAudio();
                mAdudioManager.release();
            } else {
                // 开始录音
                mAdudioManager.perpareAudio();
                acquireWakeLock();
            }
        } else {// 取消
            stopAudio();
        }
    }

    private void stopAudio() {
        // Does nothing unless the animation is running or it stopped itself at the time limit.
        if (!isStop || mIsTimeTooLong) {
            releaseWakeLock();
            // 录音
            if (mTimes < 1) {
                ToastUtils.shortShow(R.string.audio_time_is_short);
                mAdudioManager.cancel();
                if (mListener != null) {
                    mListener.stopAudio();
                }
            } else {
                mAdudioManager.release();
                if(mTimes > mMaxTime) {
                    mTimes = mMaxTime;
                }
                if (mListener != null) {
                    mListener.onSuccess(mTimes, mAdudioManager.getCurrentFileName());
                    mListener.stopAudio();
                }
            }

            // Setting isStop makes the animation loop exit at its next check; the count is then
            // cleared so the next draw shows only the innermost ring.
            isStop = true;
            mIsTimeTooLong = false;
            mAudioStop = true;
            SystemClock.sleep(10);
            mCurrentCount = 0;
            invalidate();
        }
    }

    private boolean checkBorder(float x, float y) {
        int dx = Math.abs((int) x - getWidth() / 2);
        int dy = Math.abs((int) y - getHeight() / 2);
        // With a radius of 180 px, a touch 100 px across and 150 px down from the centre gives
        // 10000 + 22500 = 32500, which is not below 32400, so it counts as outside.
        return dx * dx + dy * dy < mDefaultRadio * mDefaultRadio;
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            while (!isStop) {
                // Cycles through the 19 rings; each wrap to 0 brings back the 80 ms pause, so the
                // pulse speeds up within a cycle.
                mCurrentCount = (mCurrentCount + 1) % mRadius.length;
                if (mCurrentCount == 0) {
                    mSleepTime = MAX_SELLEP_TIME;
                }
                postInvalidate();

                SystemClock.sleep(mSleepTime);
                mSleepTime--;
                // Adds the pause after it has been decremented, so the first step sleeps 80 ms but
                // adds 0.079 s.
                mTimes += mSleepTime / 1000f;

                // At the limit the loop ends by itself, and mIsTimeTooLong lets the next touch
                // event through stopAudio to finish the recording.
                if (mTimes >= mMaxTime) {
                    mIsTimeTooLong = true;
                    isStop = true;
                    mCurrentCount = 0;
                    postInvalidate();
                }
            }
        }
    };

    // 开始
    private void startAnimation() {
        // Only one animation thread runs at a time, and each new start resets the time estimate to
        // zero.
        if (isStop) {
            isStop = false;
            mTimes = 0f;
            mSleepTime = MAX_SELLEP_TIME;
            new Thread(runnable).start();
        }
    }

    @Override
    public void wellPrepared() {
        if (mListener != null) {
            mListener.startAudio();
        }
        startAnimation();
    }


    public void setOnAudioFinishListener(OnAudioFinishListener listener) {
        mListener = listener;
    }

}
