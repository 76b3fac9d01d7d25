package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;

/**
 * Page images of the mushaf, one page per swipe. Position 0 is page 604, so pages turn right to left
 * as in QSimplePageActivity. It opens at GlobalClass.pageInt when a caller set it (the marked ayah's
 * page), else at pref LastReadingPage, and keeps LastReadingPage on the page shown.
 */
public class QPageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qpage);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                MyFragment f = new MyFragment();
                f.setArguments(MyFragmentOld.newInstance(604 - position).getArguments());
                return f;
            }

            @Override
            public int getCount() {
                return 604;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sp.edit().putInt("LastReadingPage", 604 - position).commit();
            }
        });

        int page = sp.getInt("LastReadingPage", 1);
        if (globalVariable.pageInt > 0)
            page = globalVariable.pageInt;
        // The caller's page is used once; later openings (e.g. the pen dialog's review) read
        // LastReadingPage.
        globalVariable.pageInt = -1;
        globalVariable.should_mark = false;
        sp.edit().putInt("LastReadingPage", page).commit();
        pager.setCurrentItem(604 - page);
    }

    /** One page image: MyFragmentOld's view, filled with the page of the chosen page type. */
    public static class MyFragment extends MyFragmentOld {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            ImageView im = (ImageView) v.findViewById(R.id.imageViewQPage);
            final File page = new File(getActivity().getFilesDir()
                    + (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("pageTypeIndex", 0) == 1 ? "/pen_tmp/pages2/page" : "/pen_tmp/pages/page")
                    + Utility.Str_Page(pnum));
            if (pnum <= 2)
                im.setImageResource(pnum == 1 ? R.drawable.page001 : R.drawable.page002);
            else if (page.exists())
                im.setImageBitmap(BitmapFactory.decodeFile(page.getPath()));
            else
                im.setImageResource(R.drawable.imgnull);
            // A tap on a page not yet downloaded opens the page download screen; on a page that is
            // not free, while the pen is on and nothing is bought, it shows the pen dialog.
            im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pnum > 2 && !page.exists())
                        startActivity(new Intent(getActivity(), DownloadQPagesActivity.class));
                    else if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pen_active", true)
                            && !Utility.AyaKherides(getActivity()) && !QSimplePageActivity.Ejaze_Hast(pnum))
                        view.post(new PenDialogShower(MyFragment.this));
                }
            });
            return v;
        }

        /** QSimplePageActivity's pen dialog, shown over the page images (PenDialogShower). */
        public class PenActiveDialogClass extends QSimplePageActivity.MyFragment.PenActiveDialogClass {
            public PenActiveDialogClass(Activity a) {
                new QSimplePageActivity.MyFragment().super(a);
            }
        }
    }
}
