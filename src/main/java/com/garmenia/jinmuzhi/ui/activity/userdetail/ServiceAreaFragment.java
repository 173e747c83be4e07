/*
 * Lists the service-area strings passed in the arguments under "serviceAreaArr", one row per
 * string using the item_service_area1 layout.
 */
package com.garmenia.jinmuzhi.ui.activity.userdetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmenia.jinmuzhi.R;

public class ServiceAreaFragment extends Fragment {

	private String[] serviceAreaArr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		// Needs arguments set before the fragment is created, since getArguments is dereferenced
		// directly.
		serviceAreaArr = bundle.getStringArray("serviceAreaArr");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root
		// view.
		View view = inflater.inflate(R.layout.fragment_service_area, null);
		ListView listview = (ListView) view.findViewById(R.id.service_list);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(
				inflater.getContext(), R.layout.item_service_area1,
				serviceAreaArr);
		listview.setAdapter(aa);
		return view;
	}
}
