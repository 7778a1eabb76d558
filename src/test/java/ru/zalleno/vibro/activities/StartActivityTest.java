package ru.zalleno.vibro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import ru.zalleno.vibro.App;
import ru.zalleno.vibro.AppTestCase;
import ru.zalleno.vibro.pro.R;

public class StartActivityTest extends AppTestCase {

    @Test
    public void theStartScreenListsTheThreeStartingProjectsAndTheDefaultMode() {
        StartActivity activity = startScreen();

        assertTrue(activity.getApplication() instanceof App);
        assertEquals("Program", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        ListView list = activity.findViewById(R.id.projectsListView);
        String[] names = {"Evening", "Night", "Work"};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.projectNameTextView)).getText().toString());
        }
        View defaultRow = activity.findViewById(R.id.defaultButton);
        assertTrue(((CheckBox) defaultRow.findViewById(R.id.enabledCheckBox)).isChecked());
        assertEquals(View.VISIBLE, defaultRow.findViewById(R.id.wifiIndicator).getVisibility());
    }
}
