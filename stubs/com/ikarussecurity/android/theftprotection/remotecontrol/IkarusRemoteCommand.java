// Stand-in for the outside SDK's IkarusRemoteCommand, written from the app's calls:
// a command run by IkarusRemoteControl for an SMS with its key and the right password.
package com.ikarussecurity.android.theftprotection.remotecontrol;

import android.content.Context;
import android.telephony.SmsManager;

import com.ikarussecurity.android.internal.utils.storage.Storage;
import com.ikarussecurity.android.internal.utils.storage.StorageKey;

public abstract class IkarusRemoteCommand {
    static final StorageKey SENDER = new StorageKey(
            "com.ikarussecurity.android.theftprotection.remotecontrol.remoteControlSender", String.class, "");

    protected abstract void doExecute(Context context);

    protected String getSender(Context context) {
        return Storage.getInstance().getString(context, SENDER);
    }

    void reply(Context context, String message) {
        SmsManager.getDefault().sendTextMessage(getSender(context), null, message, null, null);
    }
}
