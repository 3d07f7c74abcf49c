/*
 * Ties the Alarm helper to this service's lifecycle. Creating the service initialises Alarm with
 * this context and starts the alarm sound, and destroying it stops the sound before the service
 * goes.
 */
package com.torlabex.securalivemobilesecurity.core.commands;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torlabex.securalivemobilesecurity.R;

/**
 * Plays the alarm while it runs; stopping the service stops the alarm.
 */
public class AlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the alarm is only controlled by starting and stopping the
        // service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Alarm.init(this);
        Alarm.start(R.raw.alarm);
    }

    @Override
    public void onDestroy() {
        Alarm.stop();
        super.onDestroy();
    }
}
