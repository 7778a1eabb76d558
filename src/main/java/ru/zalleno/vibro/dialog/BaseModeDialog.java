/*
 * Base dialog for editing a ringer-mode profile: ring mode, an enabled flag, Wi-Fi and Bluetooth
 * actions, and an optional volume range. onCreate reads the initial ContentValues from the
 * "values" argument. onCreateDialog builds the dialog through createDialog and wires and fills its
 * widgets through setupDialog. When the positive button is pressed, the subclass's onConfirm reads
 * the widget state back out. The fields hold that state: ringMode, the toggles and the range bar.
 * Wi-Fi and Bluetooth each use a checkbox meaning "change this" and a toggle meaning "on or off";
 * getMode folds the pair into -1, 0 or 1.
 */
package ru.zalleno.vibro.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.appyvet.rangebar.RangeBar;

import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.service.ProjectHelper;
import ru.zalleno.vibro.util.AppUtils;
import ru.zalleno.vibro.util.ToastUtils;

public abstract class BaseModeDialog extends BaseDialogFragment {

    /**
     * Profile being edited, or null for a new one; setupDialog only pre-fills widgets when this is
     * non-null.
     */
    protected ContentValues initialValues;

    /**
     * Defaults to vibrate, so a new profile opens with the vibrate toggle selected.
     */
    protected int ringMode = AudioManager.RINGER_MODE_VIBRATE;
    private ToggleButton silentButton;
    private ToggleButton ringButton;
    private ToggleButton vibroButton;

    protected CheckBox enabledCheckBox;

    private CheckBox wifiCheckBox;
    private CheckBox bluetoothCheckBox;
    protected ToggleButton wifiButton;
    protected ToggleButton bluetoothButton;

    private CheckBox volumeCheckBox;
    private View volumeLayout;
    protected RangeBar volumeRangeBar;

    /**
     * Links each checkbox to its toggle: ticking a Wi-Fi or Bluetooth checkbox enables and checks
     * the toggle, and switching a toggle restyles its checkbox. Ticking the volume checkbox
     * enables the range bar. Android only calls this when the checked state actually changes.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.enableWifiCheckBox:
                    setToggleState(wifiButton, isChecked);
                    break;
                case R.id.wifiButton:
                    styleCheckBox(wifiCheckBox, isChecked);
                    break;
                case R.id.enableBluetoothCheckBox:
                    setToggleState(bluetoothButton, isChecked);
                    break;
                case R.id.bluetoothButton:
                    styleCheckBox(bluetoothCheckBox, isChecked);
                    break;
                case R.id.enableVolumeCheckBox:
                    volumeRangeBar.setEnabled(isChecked);
                    break;
            }
        }
    };

    /**
     * Shows a toast describing the new state of the clicked control. The three ring-mode buttons
     * instead select a mode from the integer stored in their view tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.enabledCheckBox:
                    ToastUtils.showToast(getActivity(), enabledCheckBox.isChecked()? R.string.enabled : R.string.disabled);
                    break;

                case R.id.enableWifiCheckBox:
                    String wifiText = wifiCheckBox.isChecked() ? getString(R.string.enable) : getString(R.string.dont_change);
                    ToastUtils.showToastText(getActivity(), wifiText + " " + getString(R.string.wifi));
                    break;
                case R.id.wifiButton:
                    String wifiState = wifiButton.isChecked() ? getString(R.string.enable) : getString(R.string.disable);
                    ToastUtils.showToastText(getActivity(), wifiState + " " + getString(R.string.wifi));
                    break;

                case R.id.enableBluetoothCheckBox:
                    String btText = bluetoothCheckBox.isChecked() ? getString(R.string.enable) : getString(R.string.dont_change);
                    ToastUtils.showToastText(getActivity(), btText + " " + getString(R.string.bluetooth));
                    break;
                case R.id.bluetoothButton:
                    String btState = bluetoothButton.isChecked() ? getString(R.string.enable) : getString(R.string.disable);
                    ToastUtils.showToastText(getActivity(), btState + " " + getString(R.string.bluetooth));
                    break;

                case R.id.silentButton:
                case R.id.vibroButton:
                case R.id.ringButton:
                    setRingMode(AppUtils.parseIntSafe(view.getTag().toString()));
                    break;
            }
        }
    };

    /**
     * Only the positive button is handled; with autoDismiss off, the dialog stays open unless
     * onConfirm dismisses it.
     */
    private MaterialDialog.ButtonCallback dialogListener = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
            onConfirm(dialog);
        }
    };

    /**
     * Gets a mode of toggle button.
     *
     * @return Returns -1 if the button is disabled, otherwise 1 if checked and 0 if not.
     */
    protected int getMode(ToggleButton toggleButton) {
        // Example: checkbox unticked, so the toggle is disabled, gives -1 ("leave unchanged");
        // checkbox ticked with the toggle on gives 1, with it off gives 0.
        if (!toggleButton.isEnabled()) {
            return -1;
        }

        return toggleButton.isChecked() ? 1 : 0;
    }

    /**
     * Creates main dialog.
     *
     * @return Returns main dialog.
     */
    protected MaterialDialog createDialog(int layoutResId) {
        // autoDismiss(false) leaves closing to onConfirm, which lets subclasses keep the dialog
        // open after a failed validation.
        return new MaterialDialog.Builder(getActivity())
                .customView(layoutResId, false)
                .autoDismiss(false)
                .positiveText(android.R.string.ok)
                .callback(dialogListener)
                .build();
    }

    /**
     * Setups main dialog.
     */
    protected void setupDialog(MaterialDialog dialog) {
        View dialogView = dialog.getCustomView();
        silentButton = (ToggleButton) dialogView.findViewById(R.id.silentButton);
        vibroButton = (ToggleButton) dialogView.findViewById(R.id.vibroButton);
        ringButton = (ToggleButton) dialogView.findViewById(R.id.ringButton);

        wifiCheckBox = (CheckBox) dialogView.findViewById(R.id.enableWifiCheckBox);
        // Listeners are attached before the initial values are applied below, so those setChecked
        // calls run the same linking logic as user input.
        wifiCheckBox.setOnCheckedChangeListener(checkedListener);
        bluetoothCheckBox = (CheckBox) dialogView.findViewById(R.id.enableBluetoothCheckBox);
        bluetoothCheckBox.setOnCheckedChangeListener(checkedListener);
        wifiButton = (ToggleButton) dialogView.findViewById(R.id.wifiButton);
        wifiButton.setOnCheckedChangeListener(checkedListener);
        bluetoothButton = (ToggleButton) dialogView.findViewById(R.id.bluetoothButton);
        bluetoothButton.setOnCheckedChangeListener(checkedListener);

        wifiButton.setOnClickListener(clickListener);
        bluetoothButton.setOnClickListener(clickListener);
        bluetoothCheckBox.setOnClickListener(clickListener);
        wifiCheckBox.setOnClickListener(clickListener);
        enabledCheckBox = (CheckBox) dialogView.findViewById(R.id.enabledCheckBox);
        enabledCheckBox.setOnClickListener(clickListener);
        silentButton.setOnClickListener(clickListener);
        vibroButton.setOnClickListener(clickListener);
        ringButton.setOnClickListener(clickListener);

        volumeCheckBox = (CheckBox) dialogView.findViewById(R.id.enableVolumeCheckBox);
        volumeCheckBox.setOnCheckedChangeListener(checkedListener);
        volumeLayout = dialogView.findViewById(R.id.volumeLayout);
        volumeRangeBar = (RangeBar) dialogView.findViewById(R.id.rangeBar);
        // The range bar starts disabled and is only enabled by the volume checkbox's listener,
        // which applyVolume triggers when a stored range exists.
        volumeRangeBar.setEnabled(false);
        volumeRangeBar.setTickStart(1);
        // Ticks run from 1 to the device's maximum volume, so pin index 0 corresponds to volume 1.
        volumeRangeBar.setTickEnd(ProjectHelper.getMaxVolume(getActivity()));

        if (initialValues != null) {
            ringMode = initialValues.getAsInteger("ring_mode");
            enabledCheckBox.setChecked(initialValues.getAsInteger("enable") == 1);

            // Order matters. For wifi = 0, ticking the checkbox first enables and checks the
            // toggle, and the next line then unchecks it, so getMode later returns 0. For wifi =
            // -1 the checkbox stays unticked and the toggle is left disabled.
            int wifiValue = initialValues.getAsInteger("wifi");
            wifiCheckBox.setChecked(wifiValue > -1);
            wifiButton.setChecked(wifiValue == 1);

            int bluetoothValue = initialValues.getAsInteger("bluetooth");
            bluetoothCheckBox.setChecked(bluetoothValue > -1);
            bluetoothButton.setChecked(bluetoothValue == 1);

            applyVolume(initialValues);
        }

        // Runs even with no initial values, so the default vibrate mode is reflected in the
        // toggles and volume visibility.
        setRingMode(ringMode);
        updateVolumeVisibility();
    }

    private void applyVolume(ContentValues values) {
        // An empty array means no stored volume range.
        int[] range = ProjectHelper.parseVolumeRange(values.getAsString("volume"));
        if (range.length != 0) {
            volumeCheckBox.setChecked(true);

            // Clamps the stored range into [1, max]: for example 0-20 with a maximum of 15 becomes
            // pins 1 and 15.
            int minValue = (range[0] < 1 ? 1 : range[0]);
            int maxValue = (range[1] > ProjectHelper.getMaxVolume(getActivity()) ? ProjectHelper.getMaxVolume(getActivity()) : range[1]);
            volumeRangeBar.setRangePinsByValue(minValue, maxValue);

        } else {
            volumeCheckBox.setChecked(false);
        }
    }

    private void styleCheckBox(CheckBox checkBox, boolean checked) {
        checkBox.setBackgroundResource(checked ? R.drawable.selector_blue_checkbox_padding
                : R.drawable.selector_asphalt_checkbox_padding);
        checkBox.refreshDrawableState();
    }

    /**
     * Checked and enabled move together, so an unticked checkbox always leaves its toggle off and
     * disabled.
     */
    private void setToggleState(ToggleButton toggleButton, boolean isChecked) {
        toggleButton.setChecked(isChecked);
        toggleButton.setEnabled(isChecked);
    }

    private void updateVolumeVisibility() {
        // The volume range only applies to the normal ring mode; silent and vibrate hide it.
        int visibility = ringMode == AudioManager.RINGER_MODE_NORMAL ? View.VISIBLE : View.GONE;
        volumeLayout.setVisibility(visibility);
    }

    private void clearRingModes() {
        this.silentButton.setChecked(false);
        this.ringButton.setChecked(false);
        this.vibroButton.setChecked(false);
    }
    /* Override methods. ******************************************************************************************************************/

    /**
     * Calls from dialog listener when positive button is clicked.
     */
    protected abstract void onConfirm(MaterialDialog dialog);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance survives configuration changes; initialValues is read here, so
        // subclasses must call super.onCreate before using it.
        setRetainInstance(true);
        initialValues = getArguments().getParcelable("values");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = createDialog(R.layout.dialog_default);
        setupDialog(dialog);

        return dialog;
    }

    @Override
    public void onDestroy() {
        // Reports result code 1 to the target whenever the fragment is finally destroyed, whether
        // or not the user confirmed.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps the view teardown during a
        // configuration change from dismissing the fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /* Public methods. ********************************************************************************************************************/
    public void setRingMode(int mode) {
        // Unchecks all three mode toggles, then checks the one matching the mode. Any other value
        // leaves none checked, and the volume layout is hidden unless the mode is normal.
        ringMode = mode;
        clearRingModes();

        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                this.silentButton.setChecked(true);
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                this.vibroButton.setChecked(true);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                this.ringButton.setChecked(true);
                break;
        }

        updateVolumeVisibility();
    }
}
