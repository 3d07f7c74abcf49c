// Stand-in for the outside SDK's IkarusRemoteControlLockScreenFrontend, written from the app's calls:
// only the Parameters the app fills in.
package com.ikarussecurity.android.theftprotection.remotecontrol;

public final class IkarusRemoteControlLockScreenFrontend {

    public static final class Parameters {
        public int layoutId;
        public int passwordButtonId;
        public int emergencyCallButtonId;
        public int passwordTextBoxId;
    }
}
