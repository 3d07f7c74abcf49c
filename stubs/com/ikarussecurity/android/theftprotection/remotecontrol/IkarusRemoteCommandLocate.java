// Stand-in for the outside SDK's IkarusRemoteCommandLocate, written from the app's calls:
// replies ok with the newest last known position, or fail when there is none.
package com.ikarussecurity.android.theftprotection.remotecontrol;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class IkarusRemoteCommandLocate extends IkarusRemoteCommand {
    private final String messageOk;
    private final String messageFail;

    public IkarusRemoteCommandLocate(String messageOk, String messageFail) {
        this.messageOk = messageOk;
        this.messageFail = messageFail;
    }

    @Override
    protected void doExecute(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        reply(context, newest == null ? messageFail
                : messageOk + " " + newest.getLatitude() + "," + newest.getLongitude());
    }
}
