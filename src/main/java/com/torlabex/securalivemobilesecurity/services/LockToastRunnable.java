/*
 * Wraps the full-screen toast so it can be posted as a Runnable. The constructor is
 * package-private, so it can only be created within the services package.
 */
package com.torlabex.securalivemobilesecurity.services;

import android.content.Context;

import com.torlabex.securalivemobilesecurity.utils.Utils;

/**
 * Shows the full-screen lock toast from the application context.
 */
public class LockToastRunnable implements Runnable {

    private Context context;

    LockToastRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Utils.createFullScreenToast(context.getApplicationContext()).show();
    }

}
