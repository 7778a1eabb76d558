package ru.zalleno.vibro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zalleno.vibro.activities.StartActivity;
import ru.zalleno.vibro.pro.R;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startScreenListsTheThreeStartingProjectsAndTheDefaultRow() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.projectsListView);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Evening", ((TextView) first.findViewById(R.id.projectNameTextView)).getText().toString());
        View defaultRow = activity.findViewById(R.id.defaultButton);
        assertEquals(true, ((CheckBox) defaultRow.findViewById(R.id.enabledCheckBox)).isChecked());
    }
}
