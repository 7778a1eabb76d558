/*
 * Custom view that paints a 24-hour day as a vertical strip: a background, one full-width coloured
 * band per added time slot, then white hour lines on top. Slots are parsed from "H:MM" strings
 * when added and kept in a list. Each draw maps hours and minutes to pixel rows from the current
 * height, so the same slots rescale with the view.
 */
package ru.zalleno.vibro.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.util.TimeUtils;

public class TimeView extends View {

    private ArrayList<TimeSlot> slots;
    private Paint fillPaint;
    private Paint gridPaint;
    private Rect rect;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.slots = new ArrayList<>();
        this.fillPaint = new Paint();
        this.gridPaint = new Paint();
        this.rect = new Rect();
    }

    /**
     * Only stores the slot, which shows on the next draw. Both times need a colon, because
     * TimeUtils.getHour splits on it.
     */
    public void addSlot(String time1, String time2, int color) {
        slots.add(new TimeSlot(time1, time2, color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.clouds));

        final int measuredHeight = getMeasuredHeight();
        final int measuredWidth = getMeasuredWidth();

        // Integer division, so a 500px view gives 20px per hour and the last 20px below hour 24
        // stay unfilled.
        final int hourInPx = measuredHeight / 24;

        for (int i = 0; i < slots.size(); i++) {
            final TimeSlot slot = slots.get(i);
            fillPaint.setColor(slot.color);

            // convert the slot's start and end times to vertical pixel offsets
            final int top = slot.startHour * hourInPx + (slot.startMinute * hourInPx) / 60;
            // With 20px per hour, 07:30 maps to 140 + 600/60 = 150. An end of 00:00 was stored as
            // 24:00 and maps to 480.
            final int bottom = (slot.endHour * hourInPx) + (slot.endMinute * hourInPx) / 60;

            rect.set(0, top, measuredWidth, bottom);
            canvas.drawRect(rect, fillPaint);
        }


        // Drawn after the slots so the lines stay visible over the bands.
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1);

        // 23 interior lines, at hours 1 to 23; none at the top or bottom edge.
        for (int i = 1; i < 24; i++) {
            final int y = i * hourInPx;
            canvas.drawLine(0, y, measuredWidth, y, gridPaint);
        }
    }

    /**
     * Start and end of one band plus its fill colour, parsed once at construction.
     */
    private class TimeSlot {
        private int startHour;
        private int endHour;
        private int startMinute;
        private int endMinute;
        private int color;

        public TimeSlot(String time1, String time2, int color) {
            this.startHour = TimeUtils.getHour(time1);
            this.startMinute = TimeUtils.getMinute(time1);
            this.endHour = TimeUtils.getHour(time2);
            this.endMinute = TimeUtils.getMinute(time2);
            this.color = color;

            // 00:00 for end time means the end of a day, so interpret it as 24:00
            if (time2.compareTo("00:00") == 0) {
                endHour = 24;
                endMinute = 0;
            }
        }

    }
}
