// Stand-in for the outside SDK's IkarusRemoteControl, written from the app's calls: reads incoming
// SMS "<key> <password>" and runs the command registered for the key when the password is the saved one.
package com.ikarussecurity.android.theftprotection.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;

import com.ikarussecurity.android.internal.utils.storage.Storage;
import com.ikarussecurity.android.theftprotection.IkarusPassword;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class IkarusRemoteControl {
    private static final Map<String, IkarusRemoteCommand> COMMANDS = new LinkedHashMap<String, IkarusRemoteCommand>();
    private static IkarusRemoteControlWrongPasswordHandler wrongPasswordHandler;

    /** Starts afresh; below the SMS blacklist's priority, so a rejected SMS never arrives here. */
    public static void initialize(Context context) {
        synchronized (IkarusRemoteControl.class) {
            COMMANDS.clear();
        }
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(500);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSms(context, (Object[]) intent.getSerializableExtra("pdus"));
            }
        }, filter);
    }

    public static synchronized void addCommand(String key, IkarusRemoteCommand command) {
        COMMANDS.put(key, command);
    }

    public static synchronized void removeCommands(Class<? extends IkarusRemoteCommand> type) {
        for (Iterator<IkarusRemoteCommand> it = COMMANDS.values().iterator(); it.hasNext(); ) {
            if (type.isInstance(it.next())) {
                it.remove();
            }
        }
    }

    public static void setWrongPasswordHandler(IkarusRemoteControlWrongPasswordHandler handler) {
        wrongPasswordHandler = handler;
    }

    private static void onSms(Context context, Object[] pdus) {
        if (pdus == null) {
            return;
        }
        String sender = null;
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
            sender = message.getOriginatingAddress();
            body.append(message.getMessageBody());
        }
        String[] words = body.toString().trim().split("\\s+", 2);
        IkarusRemoteCommand command;
        synchronized (IkarusRemoteControl.class) {
            command = COMMANDS.get(words[0]);
        }
        if (command == null) {
            return;
        }
        String password = words.length > 1 ? words[1] : "";
        if (IkarusPassword.equalsSavedPassword(context, password)) {
            Storage.getInstance().setString(context, IkarusRemoteCommand.SENDER, sender);
            command.doExecute(context);
        } else if (wrongPasswordHandler != null) {
            wrongPasswordHandler.onWrongPassword(context, sender, words[0], password);
        }
    }
}
