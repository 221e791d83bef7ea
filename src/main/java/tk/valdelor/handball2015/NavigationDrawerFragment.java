/*
 * Keeps the section list and forwards each pick, the first one included, to
 * MainActivity.showSection, remembering it in mCurrentSelectedPosition, which MainActivity reads
 * to redraw the same section after a favourite changes.
 */
package tk.valdelor.handball2015;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The list of sections. The selected one is shown by MainActivity; the first shows at start.
 */
public class NavigationDrawerFragment extends Fragment {

	public int mCurrentSelectedPosition = 0;
	private ListView mDrawerListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_activated_1, getResources().getStringArray(R.array.sections)));
		mDrawerListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the activity's onCreate has found its views, so showSection can reach the row
		// list; selecting any earlier could find it still unset.
		selectItem(mCurrentSelectedPosition);
	}

	public void selectItem(int position) {
		mCurrentSelectedPosition = position;
		// In single choice mode checking this row clears the previous one, so one section stays
		// highlighted.
		mDrawerListView.setItemChecked(position, true);
		((MainActivity) getActivity()).showSection(position);
	}
}
