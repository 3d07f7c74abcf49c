// Stand-in for the outside SDK's IkarusSimChangeDetector, written from the app's calls:
// while enabled it remembers the SIM serial and tells the listeners once when another SIM is seen.
package com.ikarussecurity.android.theftprotection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IkarusSimChangeDetector {

    public interface Listener {
        void onSimChanged(String oldSim, String currentSim);
    }

    private static final String ENABLED = "enabled";
    private static final String SIM = "sim";
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<Listener>();
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
        LISTENERS.clear();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                check();
            }
        }, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
        // Checked once the caller has registered its listeners.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                check();
            }
        });
    }

    /** Enabling keeps an already remembered SIM, so a change while the process was gone is still seen. */
    public static void enable(boolean enabled) {
        SharedPreferences.Editor editor = prefs().edit().putBoolean(ENABLED, enabled);
        if (!enabled) {
            editor.remove(SIM);
        } else if (!prefs().contains(SIM)) {
            editor.putString(SIM, currentSim());
        }
        editor.apply();
    }

    public static void registerListener(Listener listener) {
        LISTENERS.add(listener);
    }

    private static void check() {
        String current = currentSim();
        String old = prefs().getString(SIM, null);
        if (!prefs().getBoolean(ENABLED, false) || TextUtils.isEmpty(current) || current.equals(old)) {
            return;
        }
        prefs().edit().putString(SIM, current).apply();
        if (old != null) {
            for (Listener listener : LISTENERS) {
                listener.onSimChanged(old, current);
            }
        }
    }

    private static String currentSim() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("sdk_sim_change", Context.MODE_PRIVATE);
    }
}
