/*
 * Shows the trial terms and, on acceptance, stores a LICENSE_TRIAL license dated now through
 * Prefs, then clears the task and opens SetupCompleted. The date written here is the one
 * UpgradeScreen later measures its 30-day limit against.
 */
package com.torlabex.securalievmobilesecuritypaid.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlabex.securalievmobilesecuritypaid.R;
import com.torlabex.securalievmobilesecuritypaid.utils.Constants;
import com.torlabex.securalievmobilesecuritypaid.utils.Prefs;
import com.torlabex.securalivemobilesecurity.setup.SetupCompleted;

import java.util.Calendar;

public class UpgradeTrial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial_accepted);

        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time becomes the trial start, and the license is stored before
                // navigating away.
                Prefs.registerLicense(UpgradeTrial.this, Calendar.getInstance().getTimeInMillis(), Constants.LICENSE_TRIAL);
                Intent detailIntent  = new Intent(UpgradeTrial.this, SetupCompleted.class);
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(detailIntent);
                UpgradeTrial.this.finish();
            }
        });
    }



}
