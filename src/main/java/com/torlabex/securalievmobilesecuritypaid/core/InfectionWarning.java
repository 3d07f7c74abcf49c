/*
 * Lists every non-ignored infection the detection library reports and lets the user delete or
 * ignore one at a time. The inner adapter owns the filtered list: refreshList rebuilds it from
 * getAllInfections, and when it is empty it finishes the activity and calls
 * MSNotificationManager.onVirusesRemoved. currentInfection starts as the most recently found
 * entry, changes when a row is tapped, and after each delete or ignore is reset to the latest
 * remaining one.
 */
package com.torlabex.securalievmobilesecuritypaid.core;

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
import com.torlabex.securalievmobilesecuritypaid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InfectionWarning extends Activity
{
	private InfectionAdapter infectionAdapter;
	private Infection currentInfection;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.infection_found));
		setContentView(R.layout.infection_warning);

		// Construction runs refreshList, so with nothing left this can already call
		// onVirusesRemoved as well as finish.
		infectionAdapter = new InfectionAdapter();
		currentInfection = infectionAdapter.getLastInfection();

		// no infections left: the adapter has already finished the activity
		if (currentInfection == null) return;

		final TextView infectionPath = (TextView) InfectionWarning.this.findViewById(R.id.filePath);
		// The top label shows the full path, while rows show only file names.
		infectionPath.setText(currentInfection.getFilePath().getPath());

		final Button deleteButton = (Button) this.findViewById(R.id.deleteButton);
		final Button ignoreButton = (Button) this.findViewById(R.id.ignoreButton);
		final ListView infectionsListView = (ListView) this.findViewById(R.id.infections_lv);

		infectionsListView.setAdapter(infectionAdapter);

		infectionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions index the library's order with ignored entries removed; the list is
				// not sorted by date.
				currentInfection = infectionAdapter.getItem(position);
				infectionPath.setText(currentInfection.getFilePath().getPath());
			}
		});


		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				IkarusMalwareDetection.removeSingleInfection(currentInfection);
				// The list is re-read from the library rather than edited locally; if it is now
				// empty, refreshList finishes the activity and the block below is skipped.
				infectionAdapter.refreshList();

				if(infectionAdapter.getLastInfection() != null){
					currentInfection = infectionAdapter.getLastInfection();
					infectionPath.setText(currentInfection.getFilePath().getPath());
				}

			}
		});

		ignoreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passing true marks the infection ignored, and refreshList then drops it through
				// its isIgnored filter.
				IkarusMalwareDetection.ignoreInfection(currentInfection, true);
				infectionAdapter.refreshList();
				if(infectionAdapter.getLastInfection() != null){
					currentInfection = infectionAdapter.getLastInfection();
					infectionPath.setText(currentInfection.getFilePath().getPath());
				}
			}
		});
	}

	private class InfectionAdapter extends BaseAdapter
	{
		/**
		 * Refilled in place by refreshList, so the ListView keeps the same backing list object.
		 */
		private List<Infection> allInfections = new ArrayList<Infection>();
		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Two-digit day, month and year separated by dashes, for the found-date column.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy");

		public InfectionAdapter()
		{
			refreshList();
		}

		@Override
		public int getCount()
		{
			return allInfections.size();
		}

		@Override
		public Infection getItem(int position)
		{
			return allInfections.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are taken from the infection's signature id.
			return allInfections.get(position).getSignatureId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			// Recycled rows are reused; only a missing view is inflated.
			if (view == null) view = inflater.inflate(R.layout.infection_list_item, parent, false);

			TextView infectionName = (TextView) view.findViewById(R.id.infection_name);
			TextView infectionDate = (TextView) view.findViewById(R.id.when_found);

			infectionName.setText(getItem(position).getFilePath().getName());
			infectionDate.setText(format.format(getItem(position).getWhenFound().getTime()));

			return view;
		}

		public Infection getLastInfection(){
			Infection latestInfection = null;

			// Null is what callers treat as "nothing left to show".
			if(allInfections.size() == 0) return null;

			latestInfection = allInfections.get(0);

			// Linear scan for the newest entry; because the test is strictly after, ties keep the
			// earlier index, e.g. two entries found at the same moment yield the first.
			for(int i=1; i<allInfections.size(); i++){
				if(allInfections.get(i).getWhenFound().after(latestInfection.getWhenFound()))
					latestInfection = allInfections.get(i);
			}

			return latestInfection;
		}

		public void refreshList()
		{
			allInfections.clear();

			List<Infection> unsortedInfections = IkarusMalwareDetection.getAllInfections();

			for (Infection infection : unsortedInfections)
				if (!infection.isIgnored()) allInfections.add(infection);


			// Notifies the list before a possible finish so it redraws from the refilled data.
			notifyDataSetChanged();

			// As the constructor calls this method, this branch can run during onCreate.
			if(allInfections.isEmpty()) {
				InfectionWarning.this.finish();
				MSNotificationManager.onVirusesRemoved(InfectionWarning.this);
			}
		}
	}
}
