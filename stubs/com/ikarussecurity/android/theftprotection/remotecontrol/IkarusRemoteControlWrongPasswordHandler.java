// Stand-in for the outside SDK's IkarusRemoteControlWrongPasswordHandler, written from the app's calls.
package com.ikarussecurity.android.theftprotection.remotecontrol;

import android.content.Context;

public abstract class IkarusRemoteControlWrongPasswordHandler {
    protected abstract void onWrongPassword(Context context, String sender, String commandKey, String wrongPassword);
}
