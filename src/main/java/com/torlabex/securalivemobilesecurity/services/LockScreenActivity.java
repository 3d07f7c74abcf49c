/*
 * Full-screen password screen whose static flags isLocked, isOn and emergencyActivityStarted are
 * shared with LockScreenWatcher and ActivityStartingHandler to decide when it is shown again.
 * onCreate marks the screen locked and on. onStop relaunches it while it is still locked, unless
 * the emergency dialer was opened. A correct password clears the lock, cancels the watcher alarm
 * and stops AlarmService and DetectorService.
 */
package com.torlabex.securalivemobilesecurity.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ikarussecurity.android.theftprotection.IkarusPassword;
import com.torlabex.securalivemobilesecurity.R;
import com.torlabex.securalivemobilesecurity.core.commands.AlarmService;
import com.torlabex.securalivemobilesecurity.utils.Prefs;
import com.torlabex.securalivemobilesecurity.utils.Utils;

@SuppressWarnings("deprecation")
public class LockScreenActivity extends Activity implements View.OnClickListener {

    public static Boolean isLocked = true;
    public static Boolean isOn = false;
    public static Boolean emergencyActivityStarted = false;

    private EditText editPassword;
    private Button unlockButton;

    @Override
    public void onAttachedToWindow() {
        // keyguard window type (2004)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
            this.getWindow().setType(2004);

        super.onAttachedToWindow();
    }

    /**
     * The empty body makes Back do nothing, and onKeyDown also consumes KEYCODE_BACK.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if back button was pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if (IkarusPassword.equalsSavedPassword(this, editPassword.getText().toString())) {
            isLocked = false;
            // The persisted "phone_locked" flag is cleared separately from the in-memory isLocked.
            SharedPreferences.Editor editor = getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("phone_locked", false);
            editor.apply();
            // Stop service repeating function to remain in the clear mode.
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The PendingIntent matches the one built in LockScreenWatcher.startYourself (request
            // code 0, same receiver), which lets cancel find that alarm.
            alarmManager.cancel(PendingIntent.getBroadcast(this, 0, new Intent(LockScreenActivity.this, LockScreenWatcher.class), 0));

            stopService(new Intent(this, AlarmService.class));
            stopService(new Intent(this, DetectorService.class));
            Prefs.setAlarmState(this, false);

            finish();
        } else {
            Toast.makeText(this, "Wrong password.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lock_screen);
        // Reset here so that a newly shown lock screen relaunches on stop even if the dialer was
        // used before.
        emergencyActivityStarted = false;
        if (Prefs.startWithAlarm(this)) {
            startService(new Intent(this, AlarmService.class));
        }
        editPassword = (EditText) findViewById(R.id.password_edit_text);
        unlockButton = (Button) findViewById(R.id.enter_password);
        unlockButton.setOnClickListener(this);

        View emergency = findViewById(R.id.emergency_call);
        emergency.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before launching the dialer so that onStop, which runs when the dialer
                // covers this screen, does not bring the lock screen back.
                emergencyActivityStarted = true;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(ComponentName.unflattenFromString("com.android.phone/.EmergencyDialer"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
            }
        });

        // isOn tells LockScreenWatcher that an instance is showing, so it does not start another.
        isOn = true;
        isLocked = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Intent intent;
        isOn = false;
        // For example, when locked and the user presses Home, onStop sees isLocked true and the
        // flag false, so it relaunches this activity and shows the full-screen toast.
        if (isLocked && !emergencyActivityStarted) {
            intent = new Intent(this, LockScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Utils.createFullScreenToast(getApplicationContext()).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOn = false;
    }

    @Override
    public void startActivity(Intent intent) {
        // Routes this class's startActivity calls through the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK; the onStop intent sets it. The dialer launch uses
        // startActivityForResult and does not pass through here.
        getApplicationContext().startActivity(intent);
    }
}
