/*
 * Stand-in for the RangeBar view library, which is not served here. A plain bar of ticks from
 * tickStart to tickEnd, one apart, with a left and a right pin, which a new tick range puts at its
 * two ends; a touch moves the nearer pin to the
 * tick under it. An index counts ticks from tickStart.
 */
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float tickStart = 0;
    private float tickEnd = 5;
    private int leftIndex = 0;
    private int rightIndex = 5;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(48);
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        setRangePinsByIndex(0, lastIndex());
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        setRangePinsByIndex(0, lastIndex());
    }

    public void setRangePinsByValue(float leftValue, float rightValue) {
        setRangePinsByIndex(Math.round(leftValue - tickStart), Math.round(rightValue - tickStart));
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    private int lastIndex() {
        return Math.max(0, Math.round(tickEnd - tickStart));
    }

    private void setRangePinsByIndex(int left, int right) {
        leftIndex = Math.max(0, Math.min(left, lastIndex()));
        rightIndex = Math.max(leftIndex, Math.min(right, lastIndex()));
        invalidate();
    }

    private float xOf(int index) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (lastIndex() == 0 ? 0 : width * index / lastIndex());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        int index = Math.round((event.getX() - getPaddingLeft()) / width * lastIndex());
        if (Math.abs(index - leftIndex) <= Math.abs(index - rightIndex) && index <= rightIndex) {
            setRangePinsByIndex(index, rightIndex);
        } else {
            setRangePinsByIndex(leftIndex, Math.max(index, leftIndex));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(4);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(0), y, xOf(lastIndex()), y, paint);
        paint.setColor(isEnabled() ? Color.rgb(52, 152, 219) : Color.GRAY);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        canvas.drawCircle(xOf(leftIndex), y, 12, paint);
        canvas.drawCircle(xOf(rightIndex), y, 12, paint);
    }
}
