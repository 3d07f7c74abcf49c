/*
 * Activity that lists the infections reported by the malware-detection library whose isIgnored is
 * false, and lets the user delete or ignore them one at a time. The inner adapter holds the
 * filtered list. Every refresh re-reads the library, and when nothing remains the adapter finishes
 * the activity and tells MSNotificationManager that the viruses are gone. currentInfection is the
 * entry both buttons act on. It starts as the most recently found entry, is replaced when a row is
 * tapped, and after each delete or ignore moves to the newest remaining entry, with the path text
 * view kept in step.
 */
package com.torlabex.securalivemobilesecurity.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.ikarussecurity.android.malwaredetection.Infection;
import com.torlabex.securalivemobilesecurity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InfectionWarning extends Activity {

	/**
	 * Target of the delete and ignore buttons. It is null only when the list was already empty at
	 * creation.
	 */
	private Infection currentInfection;
	private InfectionAdapter infectionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.infection_found));
		setContentView(R.layout.infection_warning);
		// Constructing the adapter loads the list immediately, which may call finish before any
		// view is wired.
		infectionAdapter = new InfectionAdapter();
		currentInfection = infectionAdapter.getLastInfection();
		// no infections left: the adapter has already finished the activity
		if (currentInfection == null) return;
		final TextView infectionPath = (TextView)findViewById(R.id.filePath);
		infectionPath.setText(currentInfection.getFilePath().getPath());
		Button deleteButton = (Button)findViewById(R.id.deleteButton);
		Button ignoreButton = (Button)findViewById(R.id.ignoreButton);
		ListView infectionsListView = (ListView)findViewById(R.id.infections_lv);
		infectionsListView.setAdapter(infectionAdapter);
		infectionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				currentInfection = infectionAdapter.getItem(position);
				infectionPath.setText(currentInfection.getFilePath().getPath());
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After removal the list is re-read. If it became empty, refreshList has already
				// finished the activity, and the null check skips the path update.
				IkarusMalwareDetection.removeSingleInfection(currentInfection);
				infectionAdapter.refreshList();
				if (infectionAdapter.getLastInfection() != null) {
					currentInfection = infectionAdapter.getLastInfection();
					infectionPath.setText(currentInfection.getFilePath().getPath());
				}
			}
		});
		ignoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// refreshList keeps only entries whose isIgnored is false, so the list is rebuilt
				// and re-checked exactly as after a delete.
				IkarusMalwareDetection.ignoreInfection(currentInfection, true);
				infectionAdapter.refreshList();
				if (infectionAdapter.getLastInfection() != null) {
					currentInfection = infectionAdapter.getLastInfection();
					infectionPath.setText(currentInfection.getFilePath().getPath());
				}
			}
		});
	}

	private class InfectionAdapter extends BaseAdapter {

		private List<Infection> allInfections = new ArrayList<Infection>();
		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * The pattern gives day, month and two-digit year separated by hyphens. It is used only
		 * for the found date in each row.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy");

		public InfectionAdapter() {
			refreshList();
		}

		@Override
		public int getCount() {
			return allInfections.size();
		}

		@Override
		public Infection getItem(int position) {
			return allInfections.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The signature id serves as the row id, so two infections with the same signature
			// share an id.
			return allInfections.get(position).getSignatureId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A row is inflated only when the ListView offers no recycled one. Recycled rows have
			// both texts overwritten below.
			if (view == null) {
				view = inflater.inflate(R.layout.infection_list_item, parent,
						false);
			}
			TextView infectionName = (TextView) view
					.findViewById(R.id.infection_name);
			TextView infectionDate = (TextView) view
					.findViewById(R.id.when_found);

			infectionName.setText(getItem(position).getFilePath().getName());
			infectionDate
					.setText(format.format(getItem(position).getWhenFound()
							.getTime()));
			return view;
		}

		/**
		 * Linear scan for the latest getWhenFound. Because after() is strict, ties keep the
		 * earlier index. With found times t1, t3, t2 in list order and t3 newest, index 1 replaces
		 * index 0 and is then kept over the older index 2. An empty list returns null.
		 */
		public Infection getLastInfection() {
			Infection latestInfection;
			if (allInfections.size() == 0) {
				latestInfection = null;
			} else {
				latestInfection = allInfections.get(0);
				for (int index = 1; index < allInfections.size(); index++) {
					if (allInfections.get(index).getWhenFound()
							.after(latestInfection.getWhenFound())) {
						latestInfection = allInfections.get(index);
					}
				}
			}
			return latestInfection;
		}

		/**
		 * The list is cleared and refilled in place so the adapter keeps the same list object.
		 * notifyDataSetChanged then redraws the ListView.
		 */
		public void refreshList() {
			allInfections.clear();
			List<Infection> unsortedInfections = IkarusMalwareDetection
					.getAllInfections();
			for (Infection infection : unsortedInfections) {
				if (!infection.isIgnored()) {
					allInfections.add(infection);
				}
			}
			notifyDataSetChanged();
			// Empty means every infection has been removed or ignored. The activity finishes and
			// the persistent notification switches back to its normal state.
			if (allInfections.isEmpty()) {
				finish();
				MSNotificationManager.onVirusesRemoved(InfectionWarning.this);
			}
		}

	}
}
