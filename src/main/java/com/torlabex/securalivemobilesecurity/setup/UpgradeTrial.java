/*
 * Confirms the trial offer. Accepting saves a trial license dated now, which isTrialExpired and
 * getLicenseEndString count thirty days from, then ends setup by opening SetupCompleted in a fresh
 * task.
 */
package com.torlabex.securalivemobilesecurity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlabex.securalivemobilesecurity.R;
import com.torlabex.securalivemobilesecurity.utils.Constants;
import com.torlabex.securalivemobilesecurity.utils.Prefs;

import java.util.Calendar;

public class UpgradeTrial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial_accepted);
        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date and type are overwritten, so accepting again restarts the thirty-day
                // window from this moment.
                Prefs.registerLicense(UpgradeTrial.this,
                        Calendar.getInstance().getTimeInMillis(),
                        Constants.LICENSE_TRIAL);
                Intent setupCompleted = new Intent(UpgradeTrial.this, SetupCompleted.class);
                setupCompleted.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setupCompleted);
                finish();
            }
        });
    }
}
