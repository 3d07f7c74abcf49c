// Stand-in for the outside SDK's IkarusDatabaseUpdaterListener, written from the app's calls.
package com.ikarussecurity.android.databaseupdates;

public interface IkarusDatabaseUpdaterListener {
	void onDatabaseUpdateStarted(DatabaseUpdateEvent event);

	void onDatabaseUpdateProgress(DatabaseUpdateEvent event);

	void onDatabaseUpdateCompleted(DatabaseUpdateResult result, DatabaseUpdateEvent event);
}
