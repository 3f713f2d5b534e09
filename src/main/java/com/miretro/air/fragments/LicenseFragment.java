/*
 * Shows the entries from Licenses.getLicenses as a read-only list. Each pair's string list is
 * joined into the top text line, and its single string goes underneath. When the fragment
 * detaches, it asks a hosting MCModeChangeActivity to remove it.
 */
package com.miretro.air.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.miretro.air.Licenses;
import com.miretro.air.activities.MCModeChangeActivity;

import java.util.ArrayList;

public class LicenseFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter keeps this list as mItems and reads it by position in getView.
		ArrayList<Pair<String, ArrayList<String>>> copyrights = Licenses.getLicenses(this.getActivity());
		LicenseAdapter mainAdapter = new LicenseAdapter(getActivity(), android.R.layout.simple_list_item_1, copyrights);
		setListAdapter(mainAdapter);

		ListView lv = getListView();
		lv.setFastScrollEnabled(true);
		// A zero background color and a zero cache hint keep the list transparent, including while
		// it scrolls.
		lv.setBackgroundColor(0);
		lv.setCacheColorHint(0);
	}

	@Override
	public void onDetach() {
		Log.w("LicenseFragment", "onDetach");
		super.onDetach();

		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof MCModeChangeActivity) {
			((MCModeChangeActivity) getActivity()).removeFragmentFromActivity();
		}
	}

	/**
	 * Every row reports itself disabled, so the list ignores taps and shows no press state.
	 */
	private class LicenseAdapter extends ArrayAdapter<Pair<String, ArrayList<String>>> {
		LicenseAdapter(Context context, int textViewResourceId, ArrayList<Pair<String, ArrayList<String>>> objects) {
			super(context, textViewResourceId, objects);
			mItems = objects;
		}

		ArrayList<Pair<String, ArrayList<String>>> mItems;

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Rows are inflated from the platform's two-line layout, not the one-line layout
				// given to the constructor. Recycled rows are reused as they are, and only their
				// text is reset.
				v = vi.inflate(android.R.layout.simple_list_item_2, null);
			}

			Pair<String, ArrayList<String>> o = mItems.get(position);
			ArrayList<String> packages = o.second;
			StringBuilder sb = new StringBuilder();
			// Each entry ends with a newline, so entries "a" and "b" give "a\nb\n" with a trailing
			// break. An empty list leaves the top line blank.
			for (String pkg : packages) {
				sb.append(pkg);
				sb.append("\n");
			}
			((TextView) v.findViewById(android.R.id.text1)).setText(sb.toString());
			((TextView) v.findViewById(android.R.id.text2)).setText(o.first);

			return v;
		}
	}
}
