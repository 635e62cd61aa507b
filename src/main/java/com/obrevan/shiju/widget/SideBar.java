/*
 * Divides its height into 27 equal slots and draws one letter centred in each. A touch or drag
 * maps the finger's Y to a slot, highlights that letter and reports it to the listener. The press
 * tint and highlight stay until the finger lifts or the gesture is cancelled.
 */
package com.obrevan.shiju.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条: A-Z and # from top to bottom; touching or dragging over it reports the letter under the
 * finger, once each time it changes. The letters are the sort letters SortUtils gives.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int CHOSEN_COLOR = 0xFF3399FF;
    private static final int PRESSED_BACKGROUND = 0x33000000;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener mListener;
    /**
     * -1 means no letter is highlighted.
     */
    private int mChosen = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Lifting the finger or cancelling the gesture clears the highlight and the press tint
        // without reporting anything.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChosen = -1;
            setBackgroundColor(0);
            invalidate();
            return true;
        }
        // Maps the finger's Y to a slot. For example, with a height of 540, each slot is 20 px and
        // y = 45 gives index 2, "C". A Y past the bottom gives 27 or more, which the check below
        // ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_DOWN) {
            // The tint is set only when the finger goes down; later moves keep it.
            setBackgroundColor(PRESSED_BACKGROUND);
        }
        // Comparing with mChosen means that moving within one slot reports nothing new.
        if (index != mChosen && index >= 0 && index < LETTERS.length) {
            mChosen = index;
            invalidate();
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slot. baselineShift centres the glyph vertically on the middle
        // of its slot.
        float slot = (float) getHeight() / LETTERS.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChosen ? CHOSEN_COLOR : TEXT_COLOR);
            // The highlighted letter is also drawn bold.
            mPaint.setFakeBoldText(i == mChosen);
            canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot / 2f + baselineShift, mPaint);
        }
    }
}
