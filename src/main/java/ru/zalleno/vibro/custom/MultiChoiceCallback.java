/*
 * Base multi-choice listener for a list's contextual action mode. On creation it inflates the menu
 * resource passed to the constructor. Item clicks, preparation and check changes are left as
 * no-ops for subclasses to override, and getFirstCheckedPosition helps such subclasses find the
 * selection.
 */
package ru.zalleno.vibro.custom;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

public class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {

    private int menuResId;

    public MultiChoiceCallback(int menuResId) {
        this.menuResId = menuResId;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed here.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(menuResId, menu);
        // Returning true lets the action mode start; false would cancel it.
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onItemCheckedStateChanged(
            ActionMode mode,
            int position, long id, boolean checked) {
    }

    /**
     * Scans positions 0 to count-1 in order and returns the lowest checked one. It returns -1 when
     * nothing is checked or the list is empty.
     */
    protected int getFirstCheckedPosition(ListView listView) {
        int position = -1;
        int childCount = listView.getCount();

        SparseBooleanArray selectedPositions = listView.getCheckedItemPositions();

        for (int i = 0; i < childCount; i++) {
            // get returns false for positions missing from the array, and unchecked items can be
            // stored as false, so the stored value decides, not whether the key is present.
            final boolean isSelected = selectedPositions.get(i);

            if (isSelected) {
                return i;
            }
        }

        return position;
    }
}
