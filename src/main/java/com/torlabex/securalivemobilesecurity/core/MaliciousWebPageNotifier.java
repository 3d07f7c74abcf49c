/*
 * Receives web filtering events: when a page is found infected it shows a long toast with the
 * page's URL and then unloads the page, while events for pages that were already blocked are
 * ignored.
 */
package com.torlabex.securalivemobilesecurity.core;

import android.content.Context;
import android.widget.Toast;

import com.ikarussecurity.android.malwaredetection.IkarusWebFilteringListener;
import com.ikarussecurity.android.malwaredetection.InfectedWebPageBlockedEvent;
import com.ikarussecurity.android.malwaredetection.InfectedWebPageFoundEvent;

public final class MaliciousWebPageNotifier implements IkarusWebFilteringListener {

    private final Context context;

    public MaliciousWebPageNotifier(final Context context) {
        this.context = context;
    }

    @Override
    public void onInfectedPageFound(final InfectedWebPageFoundEvent event) {
        Toast.makeText(context,
                "Malicious web page unloaded: " + event.getUrl(),
                        Toast.LENGTH_LONG).show();
        // The URL is read for the toast before the page is unloaded.
        event.unload();
    }

    @Override
    public void onInfectedPageBlocked(final InfectedWebPageBlockedEvent event) {
		// do nothing
    }
}
