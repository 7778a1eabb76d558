/*
 * Tests the graph screen opened from the start screen's menu. It checks the slot count on each
 * weekday bar for the starting projects, the hours of the evening slot and the bar's offset below
 * the hours bar. It also checks the legend, which pairs the default mode and the projects two to a
 * row with their colours.
 */
package ru.zalleno.vibro.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ru.zalleno.vibro.AppTestCase;
import ru.zalleno.vibro.activities.CustomFragmentLoaderActivity;
import ru.zalleno.vibro.activities.StartActivity;
import ru.zalleno.vibro.custom.TimeView;
import ru.zalleno.vibro.pro.R;

public class GraphFragmentTest extends AppTestCase {

    /**
     * TimeView keeps its slots in a private field, so they are read by reflection.
     */
    private static List<Object> slots(CustomFragmentLoaderActivity activity, int bar) {
        TimeView view = activity.findViewById(bar);
        return ReflectionHelpers.getField(view, "slots");
    }

    /**
     * Asserts the swatch colour and returns the label. The swatch background must be a
     * ColorDrawable, otherwise the cast fails.
     */
    private static String legend(View row, int text, int image, int color) {
        assertEquals(color, ((ColorDrawable) row.findViewById(image).getBackground()).getColor());
        return ((TextView) row.findViewById(text)).getText().toString();
    }

    @Test
    public void theGraphHasASlotPerEnabledProjectAndWeekdayAndALegendTwoARow() {
        StartActivity start = startScreen();
        shadowOf(start).clickMenuItem(R.id.action_graph);
        Intent intent = shadowOf(start).getNextStartedActivity();
        CustomFragmentLoaderActivity activity = Robolectric.buildActivity(CustomFragmentLoaderActivity.class, intent).setup().get();

        assertEquals("Graph", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        // ponBar and pyatBar hold three slots and subBar and voskrBar two, one for each enabled
        // project whose days include that bar's day.
        assertEquals(3, slots(activity, R.id.ponBar).size());
        assertEquals(3, slots(activity, R.id.pyatBar).size());
        assertEquals(2, slots(activity, R.id.subBar).size());
        assertEquals(2, slots(activity, R.id.voskrBar).size());
        Object evening = slots(activity, R.id.voskrBar).get(0);
        assertEquals(22, (int) ReflectionHelpers.getField(evening, "startHour"));
        // A slot that runs to midnight ends at hour 24, not 0.
        assertEquals(24, (int) ReflectionHelpers.getField(evening, "endHour"));
        View bar = activity.findViewById(R.id.ponBar);
        // The bar sits one hour's height, its height / 24 in integer division, below the top of
        // hoursBar.
        assertEquals(bar.getHeight() / 24, bar.getTop() - activity.findViewById(R.id.hoursBar).getTop());

        ViewGroup container = activity.findViewById(R.id.containerLayout);
        int[] colors = activity.getResources().getIntArray(R.array.colors);
        // Four entries, Default and the three projects, fill two rows left then right. Projects
        // take the colors array in list order, and Default takes the clouds colour.
        assertEquals(2, container.getChildCount());
        View first = container.getChildAt(0);
        assertEquals("Default", legend(first, R.id.textViewLeft, R.id.imageViewLeft, activity.getResources().getColor(R.color.clouds)));
        assertEquals("Evening", legend(first, R.id.textViewRight, R.id.imageViewRight, colors[0]));
        assertEquals("Night", legend(container.getChildAt(1), R.id.textViewLeft, R.id.imageViewLeft, colors[1]));
        assertEquals("Work", legend(container.getChildAt(1), R.id.textViewRight, R.id.imageViewRight, colors[2]));
    }
}
