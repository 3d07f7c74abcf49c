/*
 * Guards entry to the app with the password stored through IkarusPassword. When Prefs reports no
 * lock, it starts MSecureActivity and finishes, but onCreate still goes on to build the layout,
 * create the shortcut icon and maybe show the persistent notification. A correct password opens
 * AntivirusActivity if the launching intent has a "notification" extra and MSecureActivity
 * otherwise, each as a fresh task.
 */
package com.torlabex.securalivemobilesecurity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ikarussecurity.android.theftprotection.IkarusPassword;
import com.torlabex.securalivemobilesecurity.core.MSNotificationManager;
import com.torlabex.securalivemobilesecurity.utils.Prefs;
import com.torlabex.securalivemobilesecurity.utils.Utils;

/**
 *         This activity asks for the password before the application can be used.
 */
public class LockScreen extends Activity implements View.OnClickListener {

    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // finish() does not end onCreate, so the steps below still run before the activity closes.
        if (!Prefs.isLocked(LockScreen.this)) {
            Intent i = new Intent(LockScreen.this, MSecureActivity.class);
            // NEW_TASK with CLEAR_TASK leaves the target as the only activity in a new task, so
            // Back cannot return here.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen_app);

        findViewById(R.id.unlock).setOnClickListener(this);

        mPassword = (EditText) findViewById(R.id.password);

        Utils.createShortcutIcon(LockScreen.this);

        // The persistent notification appears only once Prefs no longer reports a first launch.
        if (!Prefs.isFirstLaunch(LockScreen.this)) {
            MSNotificationManager.showPersistentNotification(LockScreen.this);
        }

    }


    @Override
    public void onClick(View v) {

        // On a mismatch the dialog shows and the field keeps its text, so the user can retry.
        if (!IkarusPassword.equalsSavedPassword(this, mPassword.getText().toString())) {
            Utils.showNeutralDialog(this, "Entered password is wrong. Please fill password once again");
        } else {
            // Only the presence of the extra matters, not its value; it routes to the scan screen.
            if (getIntent().hasExtra("notification")) {
                Intent i = new Intent(LockScreen.this, AntivirusActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(LockScreen.this, MSecureActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        }

    }

}
