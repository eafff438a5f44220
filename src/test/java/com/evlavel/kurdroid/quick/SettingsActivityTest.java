package com.evlavel.kurdroid.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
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

    private ActivityController<SettingsActivity> controller;

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.evlavel.kurdroid.quick.PREF_KEY_TORCHIE", Context.MODE_PRIVATE);
    }

    private void launch() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private boolean checked(int id) {
        return ((CompoundButton) view(id)).isChecked();
    }

    private void assertField(int id, String text, boolean enabled) {
        assertEquals(text, ((TextView) view(id)).getText().toString());
        assertEquals(enabled, view(id).isEnabled());
    }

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
}
