// Stand-in for the outside SDK's IkarusDatabaseUpdater, written from the app's calls.
// It downloads <server><product>.db, where <server> is the SharedPreferences setting "update_server" in
// "database_updates" (default http://localhost:8765/, the server stand-in in stubs/update-server).
package com.ikarussecurity.android.databaseupdates;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class IkarusDatabaseUpdater {
	private static final Set<IkarusDatabaseUpdaterListener> listeners = new LinkedHashSet<>();
	private static UpdateProgress progress;
	private static boolean updating;

	private IkarusDatabaseUpdater() {
	}

	public static void registerListener(IkarusDatabaseUpdaterListener listener) {
		listeners.add(listener);
	}

	public static void unregisterListener(IkarusDatabaseUpdaterListener listener) {
		listeners.remove(listener);
	}

	/** Downloads the product's database off the main thread; serverUrl null means the "update_server" setting. */
	public static void start(Context context, String product, String serverUrl) {
		if (updating) return;
		updating = true;
		final Handler main = new Handler(Looper.getMainLooper());
		final String server = serverUrl != null ? serverUrl : context.getSharedPreferences("database_updates",
				Context.MODE_PRIVATE).getString("update_server", "http://localhost:8765/");
		final File database = new File(getDefaultDatabasePath(context));
		final File download = new File(database.getPath() + ".download");
		for (IkarusDatabaseUpdaterListener l : new ArrayList<>(listeners)) l.onDatabaseUpdateStarted(new DatabaseUpdateEvent());
		new Thread(() -> {
			DatabaseUpdateResult result;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(server + product + ".db").openConnection();
				final long total = connection.getContentLengthLong();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(download)) {
					byte[] buffer = new byte[4096];
					long done = 0;
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						final UpdateProgress p = new UpdateProgress(done += n, total);
						if (total > 0) main.post(() -> {
							progress = p;
							for (IkarusDatabaseUpdaterListener l : new ArrayList<>(listeners)) l.onDatabaseUpdateProgress(new DatabaseUpdateEvent());
						});
					}
				}
				result = getDatabaseMetaData(download.getPath()).getVersion() != null && download.renameTo(database)
						? DatabaseUpdateResult.SUCCESS : DatabaseUpdateResult.INVALID_DATABASE;
			} catch (IOException e) {
				result = DatabaseUpdateResult.SERVER_ERROR;
			}
			download.delete();
			final DatabaseUpdateResult r = result;
			main.post(() -> {
				progress = null;
				updating = false;
				for (IkarusDatabaseUpdaterListener l : new ArrayList<>(listeners)) l.onDatabaseUpdateCompleted(r, new DatabaseUpdateEvent());
			});
		}).start();
	}

	/** Figures of the running download, null when none runs. */
	public static UpdateProgress getCurrentUpdateProgress() {
		return progress;
	}

	public static String getDefaultDatabasePath(Context context) {
		return new File(context.getFilesDir(), "signatures.db").getPath();
	}

	/** Reads the "version <v>" first line; the version is null when the file is missing or no database. */
	public static DatabaseMetaData getDatabaseMetaData(String path) {
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			String line = in.readLine();
			return new DatabaseMetaData(line != null && line.startsWith("version ") ? line.substring(8).trim() : null);
		} catch (IOException e) {
			return new DatabaseMetaData(null);
		}
	}

	public static final class UpdateProgress {
		private final long soFar, total;

		UpdateProgress(long soFar, long total) {
			this.soFar = soFar;
			this.total = total;
		}

		public long getBytesDownloadSoFar() {
			return soFar;
		}

		public long getBytesToBeDownloaded() {
			return total;
		}
	}

	public static final class DatabaseMetaData {
		private final String version;

		DatabaseMetaData(String version) {
			this.version = version;
		}

		public String getVersion() {
			return version;
		}
	}
}
