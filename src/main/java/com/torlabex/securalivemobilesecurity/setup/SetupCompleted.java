/*
 * Final setup screen. As soon as it is created it calls Prefs.setSetupState(false), and its
 * continue button then opens MSecureActivity and finishes this screen.
 */
package com.torlabex.securalivemobilesecurity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlabex.securalivemobilesecurity.MSecureActivity;
import com.torlabex.securalivemobilesecurity.R;
import com.torlabex.securalivemobilesecurity.utils.Prefs;

/**
 * Last setup screen. It ends the first launch and opens the main menu.
 */
public class SetupCompleted extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_completed);
        // This runs in onCreate rather than in the click handler, so the setup state is already
        // written even if the user leaves without pressing continue.
        Prefs.setSetupState(this, false);
        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetupCompleted.this, MSecureActivity.class));
                finish();
            }
        });
    }
}
