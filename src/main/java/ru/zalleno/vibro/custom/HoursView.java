/*
 * Custom view that draws right-aligned hour labels from 24 down to 0 along a vertical strip, one
 * label per hour step, to sit beside a 24-row time grid. The owner can set the step size through
 * setHoursInPx; otherwise the first draw derives it from the view height.
 */
package ru.zalleno.vibro.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import ru.zalleno.vibro.util.Dimens;

public class HoursView extends View {

    /**
     * Pixel height of one hour. 0 means it is not yet known, and onDraw then fills it in once.
     */
    private int hoursInPx = 0;

    private float textSize = 0;

    private Paint paint = null;

    private Rect textBounds = null;

    public HoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        textBounds = new Rect();
        textSize = Dimens.toPx(12F, context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hoursInPx == 0)
            hoursInPx = getMeasuredHeight() / 24;

        for (int hi = 1, hour = 24; hi <= 25; hi++, hour--) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setAntiAlias(true);
            String curIndexStr = String.valueOf(hour);
            paint.getTextBounds(curIndexStr, 0, curIndexStr.length(), textBounds);
            // The label for hour h lands at height - (25 - h) * hoursInPx, moved down by half the
            // text height to centre it on that row. With height 480 and step 20, hour 24 sits at
            // 460 and hour 1 at 0. The text's right edge is 5px inside the view.
            canvas.drawText(curIndexStr, getMeasuredWidth() - 5, getMeasuredHeight() - (hoursInPx * hi) + textBounds.height() / 2.0F, paint);
        }
    }

    public void setHoursInPx(int hoursInPx) {
        this.hoursInPx = hoursInPx;
    }
}
