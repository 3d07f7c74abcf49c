// Stand-in for the outside SDK's IkarusLockScreenEnabler, written from the app's calls:
// only the constructor and the dialog hooks that the app's subclass fills in.
package com.ikarussecurity.android.theftprotection.convenience;

import android.app.Activity;
import android.app.AlertDialog;

public abstract class IkarusLockScreenEnabler {

    public interface ResultHandler {
    }

    public IkarusLockScreenEnabler(Activity activity, ResultHandler resultHandler) {
    }

    protected abstract void buildInformationDialog(AlertDialog.Builder builder);

    protected abstract void buildRetryDialog(AlertDialog.Builder builder);
}
