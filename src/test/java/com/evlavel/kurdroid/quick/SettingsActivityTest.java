/*
 * Robolectric tests that drive SettingsActivity and check each setting against the private
 * preference file the screen reads and writes. A test either seeds the file before launch to check
 * what is shown, or clicks and types in the views and then reads the file back. Toggles and radio
 * choices are expected to be stored at once. Typed minutes and seconds are stored in milliseconds
 * only when the screen is paused.
 */
package com.evlavel.kurdroid.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evlavel.kurdroid.quick.ui.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Replaced by each launch(), so the view helpers always act on the most recently launched
     * activity.
     */
    private ActivityController<SettingsActivity> controller;

    /**
     * Tests seed this file before launch and read it afterwards, so its name must match the one
     * the screen itself uses.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.evlavel.kurdroid.quick.PREF_KEY_TORCHIE", Context.MODE_PRIVATE);
    }

    private void launch() {
        // setup() runs the activity through create, start and resume, so the fragment's views
        // exist before any findViewById.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    /**
     * Looks up the view on the activity, so it finds views inside the hosted fragment as well.
     */
    private View view(int id) {
        return controller.get().findViewById(id);
    }

    /**
     * For switches, checkboxes and radio buttons, performClick changes the checked state and fires
     * their listeners, just as a tap would.
     */
    private void click(int id) {
        view(id).performClick();
    }

    /** Types both fields, leaves the screen and comes back; returns what was stored under the key. */
    private long leaveWith(int minutesId, String minutes, int secondsId, String seconds, String key) {
        ((TextView) view(minutesId)).setText(minutes);
        ((TextView) view(secondsId)).setText(seconds);
        // Pausing is what stores the typed time, and resuming reloads it, so the fields then show
        // the normalised text.
        controller.pause().resume();
        // The default of -1 tells a value that was never stored apart from a stored zero.
        return prefs().getLong(key, -1);
    }

    private boolean checked(int id) {
        return ((CompoundButton) view(id)).isChecked();
    }

    /**
     * Checks the text and the enabled state together, because disabled time fields still keep
     * their last text.
     */
    private void assertField(int id, String text, boolean enabled) {
        assertEquals(text, ((TextView) view(id)).getText().toString());
        assertEquals(enabled, view(id).isEnabled());
    }

    /**
     * With no stored values, the screen-off switch starts unchecked, so its radio buttons and time
     * fields start disabled.
     */
    @Test
    public void launchShowsDefaultsOnANewInstall() {
        launch();
        assertTrue(checked(R.id.sw_settings_screen_on));
        assertTrue(checked(R.id.sw_settings_screen_lock));
        assertFalse(checked(R.id.sw_settings_screen_off));
        assertFalse(view(R.id.rb_settings_screen_off_indefinite).isEnabled());
        assertFalse(view(R.id.rb_settings_screen_off_timeout).isEnabled());
        assertField(R.id.et_settings_screen_off_minutes, "0", false);
        assertField(R.id.et_settings_screen_off_seconds, "10", false);
        assertFalse(checked(R.id.cb_vibrate));
        assertTrue(checked(R.id.rb_settings_flash_camera));
        assertTrue(checked(R.id.rb_flash_off_time_indefinite));
        assertField(R.id.et_settings_flash_off_minutes, "2", false);
        assertField(R.id.et_settings_flash_off_seconds, "0", false);
        assertFalse(checked(R.id.cb_proximity));
    }

    @Test
    public void launchShowsStoredValues() {
        // 150000 ms is 150 s, shown as 2 min 30 s, and 65000 ms is shown as 1 min 5 s. An int of 1
        // under "dRuXsI" selects the screen flash source.
        prefs().edit().putBoolean("loUnSrpr", false).putBoolean("notQSrnU", false)
                .putBoolean("fFoSrkG", true).putLong("joTnBrwz", 150000).putBoolean("vTkOdxzH", true)
                .putInt("dRuXsI", 1).putBoolean("dExGhosH", false).putLong("moGsBrqz", 65000)
                .putBoolean("xDrTjoY", true).commit();
        launch();
        assertFalse(checked(R.id.sw_settings_screen_on));
        assertFalse(checked(R.id.sw_settings_screen_lock));
        assertTrue(checked(R.id.sw_settings_screen_off));
        assertTrue(view(R.id.rb_settings_screen_off_indefinite).isEnabled());
        assertTrue(checked(R.id.rb_settings_screen_off_timeout));
        assertField(R.id.et_settings_screen_off_minutes, "2", true);
        assertField(R.id.et_settings_screen_off_seconds, "30", true);
        assertTrue(checked(R.id.cb_vibrate));
        assertTrue(checked(R.id.rb_settings_flash_screen));
        assertTrue(checked(R.id.rb_flash_off_time));
        assertField(R.id.et_settings_flash_off_minutes, "1", true);
        assertField(R.id.et_settings_flash_off_seconds, "5", true);
        assertTrue(checked(R.id.cb_proximity));
    }

    @Test
    public void togglesAreStoredAtOnce() {
        launch();
        // Each click flips a toggle from its default, and the store is read with no pause in
        // between.
        click(R.id.sw_settings_screen_on);
        click(R.id.sw_settings_screen_lock);
        click(R.id.cb_vibrate);
        click(R.id.cb_proximity);
        assertFalse(prefs().getBoolean("loUnSrpr", true));
        assertFalse(prefs().getBoolean("notQSrnU", true));
        assertTrue(prefs().getBoolean("vTkOdxzH", false));
        assertTrue(prefs().getBoolean("xDrTjoY", false));
    }

    @Test
    public void screenOffOptionsFollowTheSwitchAndTheChoice() {
        launch();
        // Turning the switch on enables the minutes field, so the timeout choice is the one
        // already selected.
        click(R.id.sw_settings_screen_off);
        assertTrue(view(R.id.rb_settings_screen_off_indefinite).isEnabled());
        assertTrue(view(R.id.rb_settings_screen_off_timeout).isEnabled());
        assertField(R.id.et_settings_screen_off_minutes, "0", true);
        // Choosing indefinite disables both fields but leaves their text untouched.
        click(R.id.rb_settings_screen_off_indefinite);
        assertTrue(prefs().getBoolean("tQcIdjel", false));
        assertField(R.id.et_settings_screen_off_minutes, "0", false);
        assertField(R.id.et_settings_screen_off_seconds, "10", false);
        click(R.id.rb_settings_screen_off_timeout);
        assertFalse(prefs().getBoolean("tQcIdjel", true));
        assertField(R.id.et_settings_screen_off_seconds, "10", true);
    }

    @Test
    public void screenOffTimeoutIsStoredInMillisecondsOnLeaving() {
        launch();
        int minutes = R.id.et_settings_screen_off_minutes;
        int seconds = R.id.et_settings_screen_off_seconds;
        // 75 typed seconds are stored as 75000 ms and shown again as 1 min 15 s, since 75 = 1 × 60
        // + 15.
        assertEquals(75000, leaveWith(minutes, "0", seconds, "75", "joTnBrwz"));
        assertEquals("1", ((TextView) view(minutes)).getText().toString());
        assertEquals("15", ((TextView) view(seconds)).getText().toString());
        // Empty fields store the 10000 ms default.
        assertEquals(10000, leaveWith(minutes, "", seconds, "", "joTnBrwz"));
        // A 20-digit seconds value is too large for a long, so the whole time falls back to 10000
        // ms rather than a partial value.
        assertEquals(10000, leaveWith(minutes, "1", seconds, "99999999999999999999", "joTnBrwz"));
    }

    @Test
    public void flashSourceStoresZeroForCameraAndOneForScreen() {
        launch();
        click(R.id.rb_settings_flash_screen);
        assertEquals(1, prefs().getInt("dRuXsI", -1));
        click(R.id.rb_settings_flash_camera);
        assertEquals(0, prefs().getInt("dRuXsI", -1));

        // The second launch reads an out-of-range source of 2, which leaves both radio buttons
        // unchecked.
        prefs().edit().putInt("dRuXsI", 2).commit();
        launch();
        assertFalse(checked(R.id.rb_settings_flash_camera));
        assertFalse(checked(R.id.rb_settings_flash_screen));
    }

    @Test
    public void flashOffTimeIsStoredWhenTimed() {
        launch();
        int minutes = R.id.et_settings_flash_off_minutes;
        int seconds = R.id.et_settings_flash_off_seconds;
        // Choosing a timed flash stores false under "dExGhosH" and enables both fields with the 2
        // min default.
        click(R.id.rb_flash_off_time);
        assertFalse(prefs().getBoolean("dExGhosH", true));
        assertField(minutes, "2", true);
        assertField(seconds, "0", true);
        assertEquals(65000, leaveWith(minutes, "1", seconds, "5", "moGsBrqz"));
        // Both fallbacks here store 120000 ms, which is the 2 min default.
        assertEquals(120000, leaveWith(minutes, "", seconds, "", "moGsBrqz"));
        assertEquals(120000, leaveWith(minutes, "1", seconds, "99999999999999999999", "moGsBrqz"));
        click(R.id.rb_flash_off_time_indefinite);
        // The stored 120000 ms shows as 2 min 0 s, so the seconds field reads "0" even after the
        // overflow attempt.
        assertField(seconds, "0", false);
    }

    @Test
    public void turningVibrateOnBuzzesOnlyWhereThereIsAVibrator() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // With no vibrator, checking the box must not buzz at all.
        shadowOf(vibrator).setHasVibrator(false);
        launch();
        click(R.id.cb_vibrate);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        shadowOf(vibrator).setHasVibrator(true);
        // The first click unchecks the box and the second checks it again, and turning it on must
        // record a 100 ms buzz.
        click(R.id.cb_vibrate);
        click(R.id.cb_vibrate);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void leavingRemovesThePreferenceListener() {
        launch();
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        TextView seconds = (TextView) view(R.id.et_settings_screen_off_seconds);
        // After destroy, the listener must be gone, so the stored 150000 ms (2 min 30 s) must not
        // reach the old view, which still reads "10".
        controller.pause().stop().destroy();
        prefs().edit().putLong("joTnBrwz", 150000).commit();
        assertEquals("10", seconds.getText().toString());
        assertFalse(fragment.isAdded());
    }
}
