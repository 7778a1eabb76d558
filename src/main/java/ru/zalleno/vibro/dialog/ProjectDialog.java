/*
 * Creates or edits a scheduled project. A project has a name, start and end times, the weekdays it
 * runs and the mode settings from BaseModeDialog. onCreateDialog inflates the project layout and
 * fills the extra fields and week buttons, then hands the same dialog to setupDialog for the
 * shared widgets. On confirm, the input is checked in order: name, equal times, valid range, and
 * overlap with other projects on shared days. Only when every check passes is the project inserted
 * or updated and the target fragment told with result code 0. Otherwise the dialog stays open.
 */
package ru.zalleno.vibro.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.util.AppUtils;
import ru.zalleno.vibro.util.DialogUtils;
import ru.zalleno.vibro.util.TimeUtils;
import ru.zalleno.vibro.util.ToastUtils;

public class ProjectDialog extends BaseModeDialog {
    private EditText nameEditText;
    private EditText hoursStartEditText;
    private EditText minutesStartEditText;
    private EditText hoursEndEditText;
    private EditText minutesEndEditText;
    private LinearLayout weeksLayout;
    /**
     * Days are encoded as digits 1 to 7, one per week button in layout order; the default selects
     * all seven.
     */
    private String daysOfWeek = "1234567";
    private View.OnClickListener weekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Keeps the field in step with the buttons, so isTimeFree tests overlap against the
            // current selection.
            daysOfWeek = getSelectedDays();
        }
    };

    private TextWatcher timeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Moves focus forward once a field holds two characters: start hours go to start
            // minutes, start minutes to end hours, and end hours to end minutes. The identity
            // check on the Editable tells the fields apart.
            if (s == hoursStartEditText.getText() && s.toString().length() == 2) {
                minutesStartEditText.requestFocus();
            } else if (s == hoursEndEditText.getText() && s.toString().length() == 2) {
                minutesEndEditText.requestFocus();
            } else if (s == minutesStartEditText.getText() && s.toString().length() == 2) {
                hoursEndEditText.requestFocus();
            }
        }
    };

    /**
     * Gets instance of {@link ProjectDialog}.
     *
     * @return Returns instance of {@link ProjectDialog}.
     */
    public static ProjectDialog newInstance(ContentValues values) {
        ProjectDialog dialog = new ProjectDialog();

        Bundle arguments = new Bundle();
        arguments.putParcelable("values", values);
        dialog.setArguments(arguments);

        return dialog;
    }

    /* Override methods. ******************************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which is what assigns initialValues from the arguments.
        if (initialValues != null) {
            daysOfWeek = initialValues.getAsString("days_of_week");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = createDialog(R.layout.dialog_project);

        View dialogView = dialog.getCustomView();
        weeksLayout = (LinearLayout) dialogView.findViewById(R.id.weeksLayout);
        nameEditText = (EditText) dialogView.findViewById(R.id.nameEditText);
        hoursStartEditText = (EditText) dialogView.findViewById(R.id.hoursStartEditText);
        minutesStartEditText = (EditText) dialogView.findViewById(R.id.minutesStartEditText);
        hoursEndEditText = (EditText) dialogView.findViewById(R.id.hoursEndEditText);
        minutesEndEditText = (EditText) dialogView.findViewById(R.id.minutesEndEditText);

        // End minutes get no watcher, since focus has nowhere further to move.
        hoursStartEditText.addTextChangedListener(timeWatcher);
        hoursEndEditText.addTextChangedListener(timeWatcher);
        minutesStartEditText.addTextChangedListener(timeWatcher);
        // Each field gets its own filter instance; the start and end fields share only the filter
        // type.
        hoursStartEditText.setFilters(new InputFilter[]{new TimeUtils.HourInputFilter()});
        minutesStartEditText.setFilters(new InputFilter[]{new TimeUtils.MinuteInputFilter()});
        hoursEndEditText.setFilters(new InputFilter[]{new TimeUtils.HourInputFilter()});
        minutesEndEditText.setFilters(new InputFilter[]{new TimeUtils.MinuteInputFilter()});

        if (initialValues != null) {
            String startTime = initialValues.getAsString("time_start");
            String endTime = initialValues.getAsString("time_end");

            nameEditText.setText(initialValues.getAsString("project_name"));
            hoursStartEditText.setText(TimeUtils.getHourPart(startTime));
            minutesStartEditText.setText(TimeUtils.getMinutePart(startTime));
            hoursEndEditText.setText(TimeUtils.getHourPart(endTime));
            minutesEndEditText.setText(TimeUtils.getMinutePart(endTime));
            // Editing opens with the cursor at the end of the existing name.
            nameEditText.requestFocus();
            nameEditText.setSelection(nameEditText.getText().length());
        }

        // Week buttons are set up before setupDialog, which only handles the shared mode widgets
        // of the same dialog.
        setupWeekButtons(weeksLayout, daysOfWeek);

        super.setupDialog(dialog);

        return dialog;
    }

    @Override
    protected void onConfirm(MaterialDialog dialog) {
        String name = nameEditText.getText().toString();

        // A name of only whitespace is rejected, but a name with surrounding spaces is saved as
        // typed.
        if (name.trim().isEmpty()) {
            ToastUtils.showToast(getActivity(), R.string.enter_name);

        } else {
            String time_start = AppUtils.getTimeFromFields(hoursStartEditText, minutesStartEditText);
            String time_end = AppUtils.getTimeFromFields(hoursEndEditText, minutesEndEditText);

            // Each failed check shows a message and leaves the dialog open, because autoDismiss is
            // off and dismiss is only reached when every check passes.
            if (TimeUtils.isSameString(time_start, time_end)) {
                ToastUtils.showToast(getActivity(), R.string.equal_time);
            } else if (!TimeUtils.isTimeInRange(time_start, time_end)) {
                // The message template holds %1 and %2, replaced with the start and end times the
                // user entered.
                String message = getString(R.string.wrong_time).replaceAll("%1", time_start).replaceAll("%2", time_end);
                DialogUtils.showDialog(getActivity(), null, message);
            } else if (isTimeFree(time_start, time_end)) {
                dialog.dismiss();

                String days = getSelectedDays();
                int enable = enabledCheckBox.isChecked() ? 1 : 0;
                // Pin indices are offset by 1 because the range bar's ticks start at 1; indices 0
                // and 4 are stored as "1-5", and a disabled bar as "-1".
                String volume = volumeRangeBar.isEnabled() ? ((volumeRangeBar.getLeftIndex() + 1) + "-"
                        + (volumeRangeBar.getRightIndex() + 1)) : String.valueOf(-1);

                ContentValues newValues = new ContentValues();
                newValues.put("project_name", name);
                newValues.put("time_start", time_start);
                newValues.put("time_end", time_end);
                newValues.put("days_of_week", days);
                newValues.put("ring_mode", ringMode);
                newValues.put("volume", volume);
                newValues.put("wifi", getMode(wifiButton));
                newValues.put("bluetooth", getMode(bluetoothButton));
                newValues.put("enable", enable);

                // A null initialValues means a new project; otherwise the existing row is updated
                // by its "_id".
                if (initialValues == null) {
                    getApp().getDatabase().insertProject(newValues);
                } else {
                    getApp().getDatabase().updateProject(initialValues.getAsString("_id"), newValues);
                }

                // Result code 0 signals a saved project, unlike the code 1 that BaseModeDialog
                // sends from onDestroy.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, null);
            }
        }
    }

    /* Public methods. ********************************************************************************************************************/
    public void setupWeekButtons(LinearLayout weeksLayout, String daysOfWeek) {
        // Button i is checked when the days string contains the digit i + 1; "135" checks buttons
        // 0, 2 and 4.
        final int weekCount = weeksLayout.getChildCount();

        for (int i = 0; i < weekCount; i++) {
            ToggleButton weekButton = ((ToggleButton) weeksLayout.getChildAt(i));
            weekButton.setOnClickListener(weekClickListener);
            weekButton.setChecked((daysOfWeek.contains(String.valueOf(i + 1))));
        }
    }

    /**
     * The reverse of setupWeekButtons: buttons 0, 2 and 4 checked give "135", and no checked
     * buttons give an empty string.
     */
    public String getSelectedDays() {
        StringBuilder daysCodeBuilder = new StringBuilder();
        final int weekCount = weeksLayout.getChildCount();
        for (int i = 0; i < weekCount; i++) {
            ToggleButton weeks = (ToggleButton) weeksLayout.getChildAt(i);
            if (weeks.isChecked()) {
                daysCodeBuilder.append(i + 1);
            }
        }
        return daysCodeBuilder.toString();
    }

    private boolean isTimeFree(String startTime, String endTime) {

        // Stops at the first conflict and returns false after showing it; with no projects, or
        // none conflicting, the time is free.
        for (ContentValues projectValues : getApp().getDatabase().getAllProjects()) {

            // Skips the project being edited so that it is not compared against its own saved
            // times.
            if (initialValues != null && initialValues.getAsInteger("_id")
                    .equals(projectValues.getAsInteger("_id"))) {
                continue;
            }

            // Projects with no weekday in common cannot collide, whatever their times.
            if (!containsAnyDay(projectValues.getAsString("days_of_week"), daysOfWeek)) {
                continue;
            }

            String projectStartTime = projectValues.getAsString("time_start");
            String projectEndTime = projectValues.getAsString("time_end");

            if (!TimeUtils.isNotOverlapping(startTime, endTime, projectStartTime, projectEndTime)) {
                // %0 is replaced with the conflicting project's name, and %1 and %2 with its
                // times.
                String message = getString(R.string.intercept_time)
                        .replace("%0", projectValues.getAsString("project_name"))
                        .replaceAll("%1", projectStartTime)
                        .replaceAll("%2", projectEndTime);
                DialogUtils.showDialog(getActivity(), null, message);
                return false;
            }
        }

        return true;
    }

    /**
     * Compares characters one by one: existing "135" and new "24" share nothing and give false,
     * while new "23" returns true at '3'. An empty new string gives false.
     */
    private boolean containsAnyDay(String existDaysString, String newDaysString) {
        for (int i = 0; i < newDaysString.length(); i++) {
            char newDayChar = newDaysString.charAt(i);
            if (existDaysString.indexOf(newDayChar) != -1) {
                return true;
            }
        }
        return false;
    }
}
