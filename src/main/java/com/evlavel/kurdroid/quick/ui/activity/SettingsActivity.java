/*
 * Hosts the settings screen by placing a SettingsFragment in the activity's content area, which
 * then handles every setting.
 */
package com.evlavel.kurdroid.quick.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evlavel.kurdroid.quick.ui.fragment.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the fragment manager, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
