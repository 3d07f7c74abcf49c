// Stand-in for the outside SDK's DatabaseUpdateEvent, written from the app's calls (the app reads nothing from it).
package com.ikarussecurity.android.databaseupdates;

public final class DatabaseUpdateEvent {
	DatabaseUpdateEvent() {
	}
}
