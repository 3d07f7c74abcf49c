/*
 * Shows the licence layout and waits for the accept button. Accepting starts UpgradeScreen and
 * finishes this activity, so Back from the next screen does not return to the licence terms.
 */
package com.torlabex.securalivemobilesecurity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlabex.securalivemobilesecurity.R;

/**
 * First-launch screen with the licence terms. Accepting goes on to the upgrade screen.
 */
public class LicenceScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licence_screen);
        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LicenceScreen.this, UpgradeScreen.class));
                finish();
            }
        });
    }
}
