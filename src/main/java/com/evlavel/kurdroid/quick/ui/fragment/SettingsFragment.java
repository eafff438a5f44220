/*
 * A settings screen that mirrors a private SharedPreferences file into switches, checkboxes, radio
 * groups and minute/second fields. Control runs in a loop: a widget listener writes and commits a
 * key, then the preference-change listener refreshes the dependent timeout fields and their
 * enabled state, or gives a short vibration. The timeout fields are not written as the user types;
 * onPause parses them into milliseconds and stores them. onCreateView must bind views before
 * loading preferences, and the change listener registered during loading is removed in
 * onDestroyView.
 */
package com.evlavel.kurdroid.quick.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evlavel.kurdroid.quick.R;

public class SettingsFragment extends Fragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener {

    View rootView;

    SwitchCompat screenOnSwitch;
    SwitchCompat screenLockSwitch;
    SwitchCompat screenOffSwitch;
    RadioGroup screenOffOptionsGroup;
    EditText screenOffMinutesEdit;
    EditText screenOffSecondsEdit;

    AppCompatCheckBox vibrateCheckBox;

    RadioGroup flashSourceGroup;
    RadioGroup flashOffTimeGroup;
    EditText flashOffMinutesEdit;
    EditText flashOffSecondsEdit;

    AppCompatCheckBox proximityCheckBox;

    SharedPreferences prefs;
    /**
     * A single editor is reused for every write, and each put is followed by commit so the key is
     * stored at once and the change listener can react to it.
     */
    SharedPreferences.Editor prefsEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        bindViews();
        loadPreferences();
        return rootView;
    }

    @Override
    public void onPause() {
        // Saving here, before super, is the only point where typed minute and second values reach
        // the preferences, so leaving the screen is what persists them.
        saveScreenOffTimeout();
        saveFlashOffTimeout();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The callbacks write into this fragment's views, so the listener must not outlive them.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    private void bindViews() {
        screenOnSwitch = rootView.findViewById(R.id.sw_settings_screen_on);
        screenLockSwitch = rootView.findViewById(R.id.sw_settings_screen_lock);
        screenOffSwitch = rootView.findViewById(R.id.sw_settings_screen_off);
        screenOffOptionsGroup = rootView.findViewById(R.id.rg_screen_off_options);
        screenOffMinutesEdit = rootView.findViewById(R.id.et_settings_screen_off_minutes);
        screenOffSecondsEdit = rootView.findViewById(R.id.et_settings_screen_off_seconds);

        vibrateCheckBox = rootView.findViewById(R.id.cb_vibrate);

        flashSourceGroup = rootView.findViewById(R.id.rg_flash_source);
        flashOffTimeGroup = rootView.findViewById(R.id.rg_flash_off_time_option);
        flashOffMinutesEdit = rootView.findViewById(R.id.et_settings_flash_off_minutes);
        flashOffSecondsEdit = rootView.findViewById(R.id.et_settings_flash_off_seconds);

        proximityCheckBox = rootView.findViewById(R.id.cb_proximity);

        // Listeners are attached before any value is loaded, so the setChecked and check calls in
        // loadPreferences can already reach onCheckedChanged and write through prefsEditor.
        screenOnSwitch.setOnCheckedChangeListener(this);
        screenLockSwitch.setOnCheckedChangeListener(this);
        screenOffSwitch.setOnCheckedChangeListener(this);
        screenOffOptionsGroup.setOnCheckedChangeListener(this);

        vibrateCheckBox.setOnCheckedChangeListener(this);

        flashSourceGroup.setOnCheckedChangeListener(this);
        flashOffTimeGroup.setOnCheckedChangeListener(this);

        proximityCheckBox.setOnCheckedChangeListener(this);
    }

    private void loadPreferences() {
        prefs = getActivity().getSharedPreferences("com.evlavel.kurdroid.quick.PREF_KEY_TORCHIE", Context.MODE_PRIVATE);
        // The editor has to exist before the setChecked calls below, because those calls may fire
        // onCheckedChanged, which writes through it.
        prefsEditor = prefs.edit();
        prefs.registerOnSharedPreferenceChangeListener(this);

        screenOnSwitch.setChecked(prefs.getBoolean("loUnSrpr", true));
        screenLockSwitch.setChecked(prefs.getBoolean("notQSrnU", true));
        screenOffSwitch.setChecked(prefs.getBoolean("fFoSrkG", false));
        // Besides enabling the radio buttons, this also fills the minute and second fields from
        // the stored timeout.
        updateScreenOffOptions(prefs.getBoolean("fFoSrkG", false));

        vibrateCheckBox.setChecked(prefs.getBoolean("vTkOdxzH", false));

        // Only 0 and 1 select a button; any other stored value leaves the group as the layout
        // inflated it.
        if (prefs.getInt("dRuXsI", 0) == 0) {
            flashSourceGroup.check(R.id.rb_settings_flash_camera);
        } else if (prefs.getInt("dRuXsI", 0) == 1) {
            flashSourceGroup.check(R.id.rb_settings_flash_screen);
        }

        if (prefs.getBoolean("dExGhosH", true)) {
            flashOffTimeGroup.check(R.id.rb_flash_off_time_indefinite);
        } else {
            flashOffTimeGroup.check(R.id.rb_flash_off_time);
        }
        updateFlashOffOptions(prefs.getBoolean("dExGhosH", true));

        proximityCheckBox.setChecked(prefs.getBoolean("xDrTjoY", false));
    }

    private void saveScreenOffTimeout() {
        long offMinutes = 0;
        long offSeconds = 10;
        String offMinutesString = screenOffMinutesEdit.getText().toString();
        String offSecondsString = screenOffSecondsEdit.getText().toString();

        // If either parse throws, the result ends up as 10 seconds: minutes is reset to 0 and
        // seconds keeps its initial 10 because its assignment never completed or never ran.
        try {
            offMinutes = TextUtils.isEmpty(offMinutesString) ? 0 : Long.parseLong(offMinutesString);
            offSeconds = TextUtils.isEmpty(offSecondsString) ? 0 : Long.parseLong(offSecondsString);
        } catch (Exception e) {
            offMinutes = 0;
        }

        //If settings contain illegal/absurd values, default to 10 seconds
        if (!(offMinutes <= 0 && (offSeconds < 1)) && (offMinutes >= 0)) {
            //Don't accept values that are less than 1 second
            offSeconds = (offMinutes * 60) + offSeconds;
        } else {
            offSeconds = 10;
        }

        // Stored in milliseconds, so 90 seconds becomes 90000.
        offSeconds *= 1000;
        prefsEditor.putLong("joTnBrwz", offSeconds).commit();
    }

    private void saveFlashOffTimeout() {
        long offMinutes = 0;
        // This initial 120 is also what remains when parsing throws, so any unparsable entry
        // yields 2 minutes.
        long offSeconds = 2 * 60;

        String offMinutesString = flashOffMinutesEdit.getText().toString();
        String offSecondsString = flashOffSecondsEdit.getText().toString();

        try {
            offMinutes = TextUtils.isEmpty(offMinutesString) ? 0 : Long.parseLong(offMinutesString);
            offSeconds = TextUtils.isEmpty(offSecondsString) ? 0 : Long.parseLong(offSecondsString);
        } catch (Exception e) {
            offMinutes = 0;
        }

        //If settings contain illegal/absurd values, default to 2 minutes
        if (!(offMinutes <= 0 && (offSeconds < 1)) && (offMinutes >= 0)) {
            //Don't accept values that are less than 1 second
            offSeconds = (offMinutes * 60) + offSeconds;
        } else {
            offSeconds = 2 * 60;
        }

        offSeconds *= 1000;
        // 125 seconds is stored as 125000.
        prefsEditor.putLong("moGsBrqz", offSeconds).commit();
    }

    private void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator are skipped instead of being asked to vibrate.
        if (vibrator.hasVibrator()) vibrator.vibrate(milliseconds);
    }

    private void updateScreenOffOptions(boolean enabled) {
        // The stored milliseconds are split back into fields: 90000 gives 30 seconds and 1 minute,
        // and the default 10000 gives 10 seconds and 0 minutes. Any unsaved text in the fields is
        // replaced.
        screenOffSecondsEdit.setText(
                String.valueOf(
                        (prefs.getLong("joTnBrwz", 10000) % 60000) / 1000
                ),
                TextView.BufferType.EDITABLE
        );

        screenOffMinutesEdit.setText(
                String.valueOf(prefs.getLong("joTnBrwz", 10000) / 60000),
                TextView.BufferType.EDITABLE
        );

        // The argument only governs the radio buttons; the text fields below are enabled from the
        // stored values instead.
        for (int i = 0; i < screenOffOptionsGroup.getChildCount(); i++) {
            screenOffOptionsGroup.getChildAt(i).setEnabled(enabled);
        }

        if (prefs.getBoolean("tQcIdjel", false)) {
            screenOffOptionsGroup.check(R.id.rb_settings_screen_off_indefinite);
        } else {
            screenOffOptionsGroup.check(R.id.rb_settings_screen_off_timeout);
        }

        // The fields are editable only when the switch is on and the indefinite option is off.
        screenOffMinutesEdit.setEnabled(prefs.getBoolean("fFoSrkG", false)
                && !prefs.getBoolean("tQcIdjel", false));
        screenOffSecondsEdit.setEnabled(prefs.getBoolean("fFoSrkG", false)
                && !prefs.getBoolean("tQcIdjel", false));
    }

    private void updateFlashOffOptions(boolean indefinite) {
        // With the default 120000 this shows 0 seconds and 2 minutes.
        flashOffSecondsEdit.setText(
                String.valueOf(
                        (prefs.getLong("moGsBrqz", 120000) % 60000) / 1000
                ),
                TextView.BufferType.EDITABLE
        );

        flashOffMinutesEdit.setText(
                String.valueOf(prefs.getLong("moGsBrqz", 120000) / 60000),
                TextView.BufferType.EDITABLE
        );

        // An indefinite flash has no timeout, so both fields are locked.
        flashOffMinutesEdit.setEnabled(!indefinite);
        flashOffSecondsEdit.setEnabled(!indefinite);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Three different keys all rerun the same refresh, because the screen-off fields depend on
        // the switch, the indefinite choice and the stored timeout together.
        switch (key) {
            case "fFoSrkG":
                updateScreenOffOptions(prefs.getBoolean("fFoSrkG", false));
                break;
            case "tQcIdjel":
                updateScreenOffOptions(prefs.getBoolean("fFoSrkG", false));
                break;
            case "joTnBrwz":
                updateScreenOffOptions(prefs.getBoolean("fFoSrkG", false));
                break;
            case "dExGhosH":
                updateFlashOffOptions(prefs.getBoolean("dExGhosH", true));
                break;
            case "vTkOdxzH":
                // A vibration is only given when the option is turned on, as feedback that it
                // works.
                if (prefs.getBoolean("vTkOdxzH", false)) vibrate(100);
                break;
            case "xKoRSeZ":
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Views compare by identity here, so each branch matches exactly one bound widget, and any
        // other button writes nothing.
        if (compoundButton.equals(screenOnSwitch)) {
            prefsEditor.putBoolean("loUnSrpr", checked).commit();
        } else if (compoundButton.equals(screenLockSwitch)) {
            prefsEditor.putBoolean("notQSrnU", checked).commit();
        } else if (compoundButton.equals(screenOffSwitch)) {
            prefsEditor.putBoolean("fFoSrkG", checked).commit();
        } else if (compoundButton.equals(vibrateCheckBox)) {
            prefsEditor.putBoolean("vTkOdxzH", checked).commit();
        } else if (compoundButton.equals(proximityCheckBox)) {
            prefsEditor.putBoolean("xDrTjoY", checked).commit();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // An id matching neither button, such as the -1 passed when a group is cleared, writes
        // nothing.
        if (radioGroup.equals(screenOffOptionsGroup)) {
            if (checkedId == R.id.rb_settings_screen_off_indefinite) {
                prefsEditor.putBoolean("tQcIdjel", true).commit();
            } else if (checkedId == R.id.rb_settings_screen_off_timeout) {
                prefsEditor.putBoolean("tQcIdjel", false).commit();
            }
        } else if (radioGroup.equals(flashSourceGroup)) {
            // The stored integer matches the mapping read in loadPreferences: 0 for the camera
            // button and 1 for the screen button.
            if (checkedId == R.id.rb_settings_flash_camera) {
                prefsEditor.putInt("dRuXsI", 0).commit();
            } else if (checkedId == R.id.rb_settings_flash_screen) {
                prefsEditor.putInt("dRuXsI", 1).commit();
            }
        } else if (radioGroup.equals(flashOffTimeGroup)) {
            if (checkedId == R.id.rb_flash_off_time_indefinite) {
                // Committing this key triggers updateFlashOffOptions through the change listener,
                // which locks or unlocks the flash timeout fields.
                prefsEditor.putBoolean("dExGhosH", true).commit();
            } else if (checkedId == R.id.rb_flash_off_time) {
                prefsEditor.putBoolean("dExGhosH", false).commit();
            }
        }
    }
}
