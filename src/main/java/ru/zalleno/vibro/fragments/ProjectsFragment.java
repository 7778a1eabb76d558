/*
 * Main screen: lists the schedule projects from the app's database, shows a default mode button
 * above them, and routes edits through dialogs. Projects live in the projects list, which the
 * adapter wraps directly. LoadProjectsTask reloads that list off the main thread, sorts it by
 * project_order and replaces its contents in place. Dialogs report back through onActivityResult
 * with request codes 0 (new project), 1 (edit), 2 (default mode) and 3 (Do Not Disturb access).
 * Depending on the code, the handler restarts the vibro service, reloads the list or rebinds the
 * default button. In contextual multi-choice mode, selected projects can be moved up or down one
 * place with the new order saved, or deleted with their alarms cancelled.
 */
package ru.zalleno.vibro.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.zalleno.vibro.activities.AboutActivity;
import ru.zalleno.vibro.activities.CustomFragmentLoaderActivity;
import ru.zalleno.vibro.custom.MultiChoiceCallback;
import ru.zalleno.vibro.dialog.DndAccessDialog;
import ru.zalleno.vibro.dialog.ModeDialog;
import ru.zalleno.vibro.dialog.ProjectDialog;
import ru.zalleno.vibro.service.AlarmScheduler;
import ru.zalleno.vibro.service.ServiceStarter;
import ru.zalleno.vibro.util.DialogUtils;
import ru.zalleno.vibro.util.PermissionsHelper;
import ru.zalleno.vibro.util.PrefsHelper;
import ru.zalleno.vibro.pro.R;

public class ProjectsFragment extends LicenceFragment {

    private Toolbar toolbar;
    private ListView projectsListView;
    private ProjectAdapter adapter;
    private View defaultButton;
    private View disabledTextView;
    private ContentValues defaultProject;

    /**
     * This is the adapter's backing list and is also changed by the multi-choice callback. It is
     * changed only in place (clear/addAll, remove/add), so the adapter keeps seeing it. Because
     * the fragment is retained, the list survives configuration changes.
     */
    private ArrayList<ContentValues> projects = new ArrayList<>();

    /**
     * Opens the mode dialog on the current default project; the result comes back under request
     * code 2.
     */
    private View.OnClickListener onDefaultClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ModeDialog dialog = ModeDialog.newInstance(defaultProject);
            dialog.setTargetFragment(ProjectsFragment.this, 2);
            dialog.show(getFragmentManager(), "DefaultDialog");
        }
    };

    /**
     * Edits the tapped project; the result comes back under request code 1.
     */
    private AdapterView.OnItemClickListener onProjectClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProjectDialog dialog = ProjectDialog.newInstance(adapter.getItem(position));
            dialog.setTargetFragment(ProjectsFragment.this, 1);
            dialog.show(getFragmentManager(), "ProjectDialog");
        }
    };

    private MultiChoiceCallback multiChoiceListener =
            new MultiChoiceCallback(R.menu.menu_projects_context) {

                // Set on every action click so the delete confirmation, which answers later, can
                // close the mode it was opened from.
                private ActionMode activeMode;

                // Deletion and the end of the action mode happen only on OK. Cancel leaves the
                // selection as it was.
                private void showDeleteConfirmation() {
                    new MaterialDialog.Builder(getActivity())
                            .content(R.string.delete_projects_confirmation)
                            .positiveText(android.R.string.ok)
                            .negativeText(android.R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    deleteSelected();
                                    activeMode.finish();
                                }
                            })
                            .show();
                }

                // Moves the first checked project one place toward the top. The first row and
                // INVALID_POSITION are left alone.
                private void moveUp(int position) {
                    if (position != ListView.INVALID_POSITION)
                        if (position != 0) {
                            swapProjects(position, position - 1);
                            saveOrder();
                        }
                }

                // Removing a row and inserting it at an adjacent index swaps two neighbours: with
                // rows A,B,C, moving from 2 to 1 gives A,C,B. The new row is checked before the
                // old one is unchecked, so at least one row stays checked and the modal selection
                // mode is not ended in between. Further up/down presses then act on the moved row.
                private void swapProjects(int from, int to) {
                    ContentValues project = projects.remove(from);
                    projects.add(to, project);
                    adapter.notifyDataSetChanged();
                    projectsListView.setItemChecked(to, true);
                    projectsListView.setItemChecked(from, false);
                }

                private void updateMoveVisibility(ActionMode mode) {
                    // A move needs a single target, so the up/down group hides once two or more
                    // rows are checked.
                    boolean isSingleSelection = projectsListView.getCheckedItemCount() <= 1;
                    mode.getMenu().setGroupVisible(R.id.menu_up_down_group, isSingleSelection);
                }

                // Rewrites each project's order as its 1-based list position, both in memory and
                // in the database, so a later reload sorts the same way. For three projects the
                // orders become 1, 2, 3 whatever they were before.
                private void saveOrder() {
                    for (int i = 0; i < projects.size(); i++) {
                        String projectOrder = String.valueOf(i + 1);
                        ContentValues project = projects.get(i);
                        project.put("project_order", projectOrder);
                        getApp().getDatabase().updateProjectOrder(project.getAsString("_id"), projectOrder);
                    }
                }

                // Mirror of moveUp; the last row cannot move down.
                private void moveDown(int position) {
                    if (position != ListView.INVALID_POSITION)
                        if (position != projects.size() - 1) {
                            swapProjects(position, position + 1);
                            saveOrder();
                        }
                }

                // Rows are looked up by index while only the database changes. The adapter list
                // stays untouched until refreshProjects reloads it, so indices keep matching the
                // checked positions.
                private void deleteSelected() {
                    SparseBooleanArray checked = projectsListView.getCheckedItemPositions();

                    for (int i = 0; i < projectsListView.getCount(); i++) {
                        if (checked.get(i)) {
                            ContentValues project = adapter.getItem(i);
                            String itemId = project.getAsString("_id");
                            AlarmScheduler.cancelAlarms(getActivity(), project);
                            getApp().getDatabase().deleteProject(itemId);
                        }
                    }

                    // The service is restarted once after all deletions, and the forced reload
                    // rebuilds the list from the database.
                    ServiceStarter.startVibroService(getApp());
                    refreshProjects(true);
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                    boolean isHandled = true;
                    activeMode = mode;

                    switch (item.getItemId()) {
                        case R.id.action_up:
                            moveUp(getFirstCheckedPosition(projectsListView));
                            break;
                        case R.id.action_down:
                            moveDown(getFirstCheckedPosition(projectsListView));
                            break;
                        case R.id.action_delete:
                            showDeleteConfirmation();
                            break;
                        default:
                            isHandled = false;
                            break;
                    }

                    return isHandled;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    super.onCreateActionMode(mode, menu);
                    // Returning true lets the contextual action mode start.
                    return true;
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                      boolean checked) {
                    // Runs on every check change, so the move actions appear or vanish as the
                    // selection passes one item.
                    updateMoveVisibility(mode);
                }
            };

    /**
     * Used for both list rows and the default button, so both layouts need the checkbox, icon and
     * two indicator views. For wifi and bluetooth, 1 shows the on icon, any other value from 0 up
     * shows the off icon, and -1 hides the indicator.
     */
    private void bindItem(View convertView, ContentValues project) {
        CheckBox enabledCheckBox = (CheckBox) convertView.findViewById(R.id.enabledCheckBox);
        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
        ImageView wifiIndicator = (ImageView) convertView.findViewById(R.id.wifiIndicator);
        ImageView bluetoothIndicator = (ImageView) convertView.findViewById(R.id.bluetoothIndicator);

        int mode = project.getAsInteger("ring_mode");
        int wifi = project.getAsInteger("wifi");
        int bluetooth = project.getAsInteger("bluetooth");

        enabledCheckBox.setChecked(project.getAsInteger("enable") == 1);
        iconImageView.setImageResource(getRingModeIcon(mode));

        // -1 means the project does not change the state
        if (wifi > -1) {
            wifiIndicator.setImageResource(wifi == 1 ?
                    R.drawable.ic_wifi_on_icon :
                    R.drawable.ic_wifi_off_icon);
            wifiIndicator.setVisibility(View.VISIBLE);
        } else {
            wifiIndicator.setVisibility(View.GONE);
        }

        if (bluetooth > -1) {
            bluetoothIndicator.setImageResource(bluetooth == 1 ?
                    R.drawable.ic_bluetooth_on_icon :
                    R.drawable.ic_bluetooth_off_icon);
            bluetoothIndicator.setVisibility(View.VISIBLE);
        } else {
            bluetoothIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Without force, data already loaded is kept, so rebuilding the retained fragment's view does
     * not query the database again. An empty list always triggers a load.
     */
    private void refreshProjects(boolean force) {
        if (projects.isEmpty() || force)
            new LoadProjectsTask().execute();
    }

    private void toggleAppEnabled() {
        // Flips the stored switch. Enabling starts the vibro service; disabling cancels the alarms
        // of every project in the database. The preference is saved after that work is done.
        boolean enable = !PrefsHelper.isAppEnabled(getActivity());

        if (enable) {
            ServiceStarter.startVibroService(getActivity());
            disabledTextView.setVisibility(View.GONE);
        } else {
            AlarmScheduler.cancelAll(getActivity(), getApp().getDatabase().getAllProjects());
            disabledTextView.setVisibility(View.VISIBLE);
        }

        PrefsHelper.setAppEnabled(getActivity(), enable);
    }

    private void checkDoNotDisturb() {
        // Prompts only when Do Not Disturb policy access is missing. Any result under request code
        // 3 opens the system settings page.
        if (!PermissionsHelper.isNotificationPolicyAccessGranted(getActivity())) {
            DndAccessDialog doNotDisturbDialog = DndAccessDialog.newInstance();
            doNotDisturbDialog.setTargetFragment(this, 3);
            doNotDisturbDialog.show(getFragmentManager(), "DoNotDisturbDialog");
        }
    }

    public int getRingModeIcon(int ringMode) {

        // Any mode other than silent or normal, including vibrate, keeps the vibrate icon.
        int iconId = R.drawable.ic_vibro_icon;

        switch (ringMode) {
            case AudioManager.RINGER_MODE_SILENT:
                iconId = R.drawable.ic_silent_icon;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                iconId = R.drawable.ic_ring_icon;
                break;
        }

        return iconId;
    }

    @Override
    public String getTitle() {
        return "ProjectsListFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 0 and 1 share handling: result 0 restarts the service and checks DND
        // access, and result 1 reloads the list. Code 2 restarts the service, then rereads and
        // rebinds the default mode. Code 3 ignores the result code.
        switch (requestCode) {
            case 0:
            case 1: {
                switch (resultCode) {
                    case 0:
                        ServiceStarter.startVibroService(getApp());
                        checkDoNotDisturb();
                        break;
                    case 1:
                        refreshProjects(true);
                        break;
                }
            }
            break;
            case 2:
                ServiceStarter.startVibroService(getApp());
                defaultProject = getApp().getDatabase().getDefaultMode();
                bindItem(defaultButton, defaultProject);
                checkDoNotDisturb();
                break;
            case 3:
                PermissionsHelper.openNotificationPolicySettings(getActivity());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Runs once per instance, because the retained fragment is not recreated on rotation.
        checkLicence();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_projects, menu);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(
                R.layout.fragment_projects, container, false);

        // The fragment supplies the activity's toolbar, so the host must be an AppCompatActivity.
        // The built-in title is hidden and the app name goes into the toolbar's own TextView.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);

        TextView title = (TextView) toolbar.findViewById(R.id.textView);
        title.setText(R.string.app_name);

        defaultButton = rootView.findViewById(R.id.defaultButton);
        defaultButton.setOnClickListener(onDefaultClick);

        // Read on the main thread, unlike the project list, which loads in the background.
        defaultProject = getApp().getDatabase().getDefaultMode();
        bindItem(defaultButton, defaultProject);

        // The adapter wraps the projects field itself, so later in-place changes to it show after
        // a notify call.
        adapter = new ProjectAdapter(getActivity(), R.layout.list_item_projects, 0, projects);

        projectsListView = (ListView) rootView.findViewById(R.id.projectsListView);
        projectsListView.setAdapter(adapter);
        projectsListView.setOnItemClickListener(onProjectClick);

        projectsListView.setMultiChoiceModeListener(multiChoiceListener);

        // The disabled notice shows when app_enable is false. The default of true hides it on
        // first run.
        int status = PrefsHelper.getBoolean2(inflater.getContext(), "app_enable",
                true) ? View.GONE : View.VISIBLE;

        disabledTextView = rootView.findViewById(R.id.disabledTextView);
        disabledTextView.setVisibility(status);

        setHasOptionsMenu(true);

        refreshProjects(false);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isConsumed = true;

        switch (item.getItemId()) {
            case R.id.action_add:
                // Passing null opens the dialog with no existing project; its result comes back
                // under request code 0.
                ProjectDialog dialog = ProjectDialog.newInstance(null);
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "ProjectDialog");
                break;
            case R.id.action_enable:
                toggleAppEnabled();
                break;
            case R.id.action_log:
                // CustomFragmentLoaderActivity receives the class of the fragment to show under
                // the "fragment" extra.
                Bundle data = new Bundle();
                data.putSerializable("fragment", LogFragment.class);
                startActivity(
                        new Intent(
                                getActivity(), CustomFragmentLoaderActivity.class)
                                .putExtras(data));
                break;
            case R.id.action_graph:
                Bundle args = new Bundle();
                args.putSerializable("fragment", GraphFragment.class);
                // The graph screen gets the list and default project as loaded right now, not a
                // fresh read from the database.
                args.putParcelableArrayList("projects_list", projects);
                args.putParcelable("default_project", defaultProject);
                startActivity(
                        new Intent(
                                getActivity(), CustomFragmentLoaderActivity.class)
                                .putExtras(args));
                break;
            case R.id.action_help:
                DialogUtils.showDialogWithResId(getActivity(), getString(R.string.help), R.layout.backup_help_dialog);
                break;
            case R.id.action_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                isConsumed = false;
                break;
        }

        return isConsumed;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The label names the action the item will perform: Disable while the app is enabled,
        // Enable while it is off.
        int title = PrefsHelper.isAppEnabled(getActivity()) ? R.string.disable : R.string.enable;
        menu.findItem(R.id.action_enable).setTitle(title);
        super.onPrepareOptionsMenu(menu);
    }

    private class ProjectAdapter extends ArrayAdapter<ContentValues> {

        private final LayoutInflater inflater;
        private int layoutRes;
        private List<ContentValues> items;

        public ProjectAdapter(
                Context context, int resource, int textViewResourceId, List<ContentValues> objects) {

            super(context, resource, textViewResourceId, objects);

            inflater = LayoutInflater.from(context);
            layoutRes = resource;
            items = objects;
        }

        /**
         * Child i is checked when checkedDays contains the digit i+1; with "135" the first, third
         * and fifth buttons are on. Every child must be a ToggleButton.
         */
        public void setDayChecks(LinearLayout buttons, String checkedDays) {
            for (int i = 0; i < buttons.getChildCount(); i++) {
                ToggleButton day = (ToggleButton) buttons.getChildAt(i);
                final String weekDay = String.valueOf(i + 1);
                boolean isChecked = checkedDays.contains(weekDay);
                day.setChecked(isChecked);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are recycled. bindItem and the setters below overwrite every view they
            // touch, so no values carry over from the row that used the view before.
            if (convertView == null) {
                convertView = inflater.inflate(layoutRes, parent, false);
            }

            ContentValues project = items.get(position);

            bindItem(convertView, project);

            TextView projectName = (TextView) convertView.findViewById(R.id.projectNameTextView);
            TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            LinearLayout weeksLayout = (LinearLayout) convertView.findViewById(R.id.weeksLayout);

            projectName.setText(project.getAsString("project_name"));
            timeTextView.setText(
                    project.getAsString("time_start") + " - " +
                            project.getAsString("time_end"));
            setDayChecks(weeksLayout, project.getAsString("days_of_week"));

            return convertView;
        }
    }

    private class ProjectOrderComparator implements Comparator {
        public int compareOrder(ContentValues valuesA, ContentValues valuesB) {
            // Sorts in ascending order: for orders 3 and 1 the result is 2, which puts the 1
            // first.
            return valuesA.getAsInteger("project_order") -
                    valuesB.getAsInteger("project_order");
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareOrder((ContentValues) lhs, (ContentValues) rhs);
        }
    }

    private class LoadProjectsTask extends AsyncTask<Void, Void, ArrayList<ContentValues>> {

        @Override
        protected ArrayList<ContentValues> doInBackground(Void... params) {
            // Loads and sorts off the main thread, so the screen order matches project_order.
            ArrayList<ContentValues> projects = getApp().getDatabase().getAllProjects();
            Collections.sort(projects, new ProjectOrderComparator());
            return projects;
        }

        @Override
        protected void onPostExecute(ArrayList<ContentValues> list) {
            // Replaces the contents in place on the main thread, so the adapter keeps its
            // reference to the same list.
            projects.clear();
            projects.addAll(list);
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
    }
}
