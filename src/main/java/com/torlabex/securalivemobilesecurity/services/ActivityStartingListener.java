/*
 * Receives the package name and short class name of the activity found in the foreground.
 */
package com.torlabex.securalivemobilesecurity.services;

public interface ActivityStartingListener {
    void onActivityStarting(String packageName, String activityName);
}
