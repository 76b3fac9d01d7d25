/*
 * Drawer fragment that lists seven section titles. The host activity must implement
 * NavigationDrawerCallbacks and must call setUp with its drawer and the id of this fragment's
 * container. A tap marks the row checked, closes the drawer and passes the row's position to the
 * host.
 */
package ir.calvotra.quranpen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

/**
 * The drawer of QpenMainActivity: a list of its sections (title_section1..7); a tap closes the drawer
 * and hands the item's position to the activity.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host is cast here, so attaching to an activity that does not implement
		// NavigationDrawerCallbacks throws ClassCastException.
		mCallbacks = (NavigationDrawerCallbacks) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		// Positions 0 to 6 in the callback match title_section1 to title_section7 in this order.
		String[] sections = { getString(R.string.title_section1), getString(R.string.title_section2),
				getString(R.string.title_section3), getString(R.string.title_section4),
				getString(R.string.title_section5), getString(R.string.title_section6),
				getString(R.string.title_section7) };
		mDrawerListView.setAdapter(new ArrayAdapter<String>(inflater.getContext(), R.layout.drawer_list_item, sections));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The checked state keeps the chosen section highlighted the next time the drawer
				// opens.
				mDrawerListView.setItemChecked(position, true);
				// mDrawerLayout and mFragmentContainerView are set only by setUp, so a tap before
				// setUp has run fails here.
				mDrawerLayout.closeDrawer(mFragmentContainerView);
				mCallbacks.onNavigationDrawerItemSelected(position);
			}
		});
		return mDrawerListView;
	}

	/**
	 * fragmentId is looked up in the activity's views, so setUp can run only once the activity's
	 * layout is in place.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	public boolean isDrawerOpen() {
		// Depends on setUp just as a tap does.
		return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}
}
