// Stand-in for the outside SDK's IkarusProcessRestarter, written from the app's calls.
// Keeping the process alive is the OS's part here, so enabling it does nothing.
package com.ikarussecurity.android.continuousexecution;

import android.content.Context;

public final class IkarusProcessRestarter {
    public static void enable(Context context, boolean enabled) {
    }
}
