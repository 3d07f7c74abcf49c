// Stand-in for the outside SDK's IkarusRemoteCommandWipe, written from the app's calls:
// with its device admin active it replies ok and wipes the device, otherwise it replies fail.
package com.ikarussecurity.android.theftprotection.remotecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.ikarussecurity.android.theftprotection.IkarusDeviceAdminstratorControl;

public class IkarusRemoteCommandWipe extends IkarusRemoteCommand {
    private final String messageOk;
    private final String messageFail;

    public IkarusRemoteCommandWipe(String messageOk, String messageFail) {
        this.messageOk = messageOk;
        this.messageFail = messageFail;
    }

    @Override
    protected void doExecute(Context context) {
        if (!IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(context)) {
            reply(context, messageFail);
            return;
        }
        reply(context, messageOk);
        ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).wipeData(0);
    }
}
