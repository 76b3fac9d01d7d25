/*
 * Page fragment built through newInstance, which stores the page number in its arguments bundle.
 * onCreateView reads that number back, inflates the page layout and saves the number to default
 * shared preferences.
 */
package ir.calvotra.quranpen;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class MyFragmentOld extends Fragment {
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	int pnum;
	public static final MyFragmentOld newInstance(int pageNum)
	{
		MyFragmentOld f = new MyFragmentOld();
		Bundle bundle = new Bundle(1);	
		
		bundle.putInt(EXTRA_MESSAGE,pageNum);
		f.setArguments(bundle);

		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		pnum = getArguments().getInt(EXTRA_MESSAGE);
		View v = inflater.inflate(R.layout.quran_fragment_layout, container, false);
		ImageView im = (ImageView) v.findViewById(R.id.imageViewQPage);

        // commit writes synchronously, and each view creation overwrites the stored "pnum" with
        // this fragment's page.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putInt("pnum", pnum).commit();
		return v;
	}

}
