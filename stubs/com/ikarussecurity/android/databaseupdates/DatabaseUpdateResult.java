// Stand-in for the outside SDK's DatabaseUpdateResult, written from the app's calls (the app shows its text).
package com.ikarussecurity.android.databaseupdates;

public enum DatabaseUpdateResult {
	SUCCESS("Database updated"),
	SERVER_ERROR("Update server not reachable"),
	INVALID_DATABASE("Downloaded file is not a valid database");

	private final String text;

	DatabaseUpdateResult(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
