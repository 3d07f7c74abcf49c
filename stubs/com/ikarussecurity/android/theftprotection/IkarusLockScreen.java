// Stand-in for the outside SDK's IkarusLockScreen, written from the app's calls: the lock screen
// activity and the base of its custom front end, with only the helpers the app uses.
package com.ikarussecurity.android.theftprotection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class IkarusLockScreen extends Activity {

    public abstract static class Frontend {
        protected abstract int doGetLayoutId(Context context);

        protected abstract void doSetEventHandlers(IkarusLockScreen lockScreen);

        protected View findViewInCustomLayout(IkarusLockScreen lockScreen, int id) {
            return lockScreen.findViewById(id);
        }

        protected void endLockScreen(IkarusLockScreen lockScreen) {
            lockScreen.finish();
        }

        protected void startEmergencyCallActivity(IkarusLockScreen lockScreen) {
            lockScreen.startActivity(new Intent("com.android.phone.EmergencyDialer.DIAL"));
        }
    }
}
