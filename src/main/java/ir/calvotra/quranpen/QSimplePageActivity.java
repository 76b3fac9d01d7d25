/*
 * Shows the Quran page by page in a ViewPager whose 604 fragments each list one page's ayahs with
 * their translation, and plays per-ayah recitation and translation audio, fetching missing files
 * with AsyncTask downloads. Pager positions run backward: position i is page 604 - i. Settings,
 * the MediaPlayer, the pager and preferences live in static fields that every fragment reads, and
 * onCreate must fill them before pages are built. A row tap sets the fragment's soraID/ayaNum and
 * calls PlayAyah. Completion listeners then advance the aya, turn the page and call the next play
 * method, and finished downloads restart playback.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.twotoasters.jazzylistview.JazzyListView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity state is almost all static because MyFragment is a static nested class. It can only
 * reach the shared player, pager, settings and preferences through static fields, not through a
 * reference to the activity.
 */
public class QSimplePageActivity extends FragmentActivity {
    /**
     * Application object, cast from getApplicationContext in onCreate. Page fragments read
     * pageInt, should_mark and soraInt from it, so it has to be assigned before the pager builds
     * their views.
     */
    static GlobalClass globalVariable;
    /**
     * Display mode, copied from the pageTypeIndex preference by Get_Settings.
     */
    public static int pageTypeIndex;
    public static int selectedPageTypeIndex;
    static MyPageAdapter pageAdapter;
    static ViewPager pager;
    static int pnum = 5;
    /**
     * Page number of the pager's current item, computed as 604 minus the item index in
     * onPageSelected.
     */
    protected static int showing_pnum;
    static TextView tvPlayPause;
    /**
     * Becomes true as soon as the user starts dragging the pager.
     */
    public static boolean ScrollinTouch = false;
    static boolean playing;
    /**
     * Reciter folder name. It is the directory under pen_tmp/audio/ that holds the per-ayah
     * recitation files, and Ejaze_Hast and PlayAyah compare it against three reciter names.
     */
    static String ghari = "Parhizgar_48kbps";
    /**
     * Translation-audio folder chosen by gooyaIndex. It serves both as the local directory and as
     * part of the download path.
     */
    static String ghari_gooya = "Makarem_Kabiri_16Kbps";
    static SharedPreferences sp;
    /**
     * Database name that isLastAyaOfPage passes to TestAdapter to find page boundaries.
     */
    public static String RectDB = "tmp2";
    private static JazzyListView wordsListView;
    /**
     * A single MediaPlayer is shared by the activity and every page fragment. Starting audio on
     * any page replaces it, and completion listeners release it and set it to null so the next
     * play builds a fresh one.
     */
    private static MediaPlayer player;
    /**
     * Static and reset to false in each onCreate, so the help popup appears once per activity
     * creation, however many page fragments are built.
     */
    static boolean help_showed; //Shows help of QuranFarsi
    /**
     * Together these two flags encode the playback order taken from tartibIndex: recitation only,
     * translation only, or recitation followed by translation for each ayah.
     */
    static boolean play_ghari_active = true;
    static boolean play_gooya_active = true;
    /**
     * When false, PlayAyah returns at once, so tapping a row plays nothing. The tafsir and repeat
     * buttons treat false as permission to open without the purchase check.
     */
    private static boolean pen_active;
    /**
     * True when the trans_type preference is 0. ListQSimple uses it to show or hide the
     * translation line of each row.
     */
    private static boolean trans_active;
    private static String translatorDB;
    private static int gooyaIndex;

    /**
     * Sets up a full-screen window that keeps the screen on, loads settings, builds the adapter
     * over all 604 page fragments, and jumps either to the page named by the application object or
     * to the saved reading position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, otherwise the window
        // rejects the request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_qsimple_page);
        tvPlayPause = (TextView) findViewById(R.id.tvPlayPause);

        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        // The placeholder is added only on a fresh start. After recreation the fragment manager
        // restores it itself, and adding it again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mcontainer, new PlaceholderFragment())
                    .commit();

        // Resetting the flag here lets the first fragment that the pager creates show the help
        // popup.
        help_showed = false;

        // All 604 fragments are created up front. Each one only stores its position in its
        // arguments, and the real work happens when the pager asks for its view.
        List<Fragment> fragments = getFragments();
        globalVariable = (GlobalClass) getApplicationContext();

        // sp has to be assigned before Get_Settings, which reads every setting from it, and before
        // any fragment touches it.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        Get_Settings();

        FrameLayout mcontainer = (FrameLayout) findViewById(R.id.mcontainer);

        // Create adapter
        pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);

        // The adapter is attached after globalVariable and the settings are set, because fragment
        // views built from it read both.
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(pageAdapter);

        pager.setPageMargin(10);
        // ViewPager raises a limit below 1 to its default of 1, so the neighbouring pages on each
        // side are still built and kept.
        pager.setOffscreenPageLimit(0);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
                // Only the drag state sets the flag. Settling and idle states leave it untouched.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) { //touch state must be down only
                    ScrollinTouch = true;
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

            public void onPageSelected(int position) {

                // Pages run backward through the pager: item 0 is page 604 and item 603 is page 1,
                // so item 10 gives page 594. The page is saved with commit, a synchronous write,
                // so the reading position is stored before the call returns.
                showing_pnum = 604 - pager.getCurrentItem();
                sp.edit().putInt("LastReadingPage", showing_pnum).commit();

            }
        });

        // The default of 1 maps to item 603, the first page, when no position has been saved yet.
        int lastPage = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("LastReadingPage", 1);

        // A positive pageInt on the application object wins over the saved position. For example,
        // pageInt 50 selects item 554, while 0 or -1 falls back to LastReadingPage.
        if (globalVariable.pageInt > 0)
            pager.setCurrentItem(604 - globalVariable.pageInt);
        else
            pager.setCurrentItem(604 - lastPage);

        //  Release Play
        if (player != null) {
            // The player field is static and outlives earlier instances of this activity, so a
            // leftover player is released and cleared before this instance plays anything.
            player.release();
            player = null;
        }

    }

    /**
     * Copies preferences into the static fields the fragments use. It is called only from
     * onCreate, so setting changes take effect the next time the activity is created.
     */
    private static void Get_Settings() {
        ghari = sp.getString("ghari", "Parhizgar_48kbps");

        pen_active = sp.getBoolean("pen_active", true);
        // trans_type 0 shows translations; any other value hides them.
        trans_active = sp.getInt("trans_type", 0) == 0;
        translatorDB = sp.getString("TranslatorDB", "makarem");
        pageTypeIndex = sp.getInt("pageTypeIndex", 0);

        // Only indexes 0 and 1 map to a translation folder. Any other value keeps whatever
        // ghari_gooya already held.
        gooyaIndex = sp.getInt("gooyaIndex", 0);
        if (gooyaIndex == 0)
            ghari_gooya = "Makarem_Kabiri_16Kbps";
        else if (gooyaIndex == 1)
            ghari_gooya = "Fooladvand_Hedayatfar_40Kbps";

        // tartibIndex defaults to 1, recitation only. A value of 0 plays recitation then
        // translation, 2 plays translation only, and any other value leaves both flags as they
        // were.
        int tartib = 0;
        tartib = sp.getInt("tartibIndex", 1);
        if (tartib == 0) {
            play_ghari_active = true;
            play_gooya_active = true;
        }
        else if (tartib == 1) {
            play_ghari_active = true;
            play_gooya_active = false;
        }
        else if (tartib == 2) {
            play_ghari_active = false;
            play_gooya_active = true;
        }

    }

    /**
     * Builds one fragment per pager position, 0 to 603. The position is stored, not the page
     * number; MyFragment turns it into 604 - position.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();
        for (int i = 0; i < 604; i++) {
            fList.add(MyFragment.newInstance(i));
        }
        return fList;
    }


    /**
     * Decides whether a page may be played without a purchase. Page 1 and pages 582 to 584 are
     * allowed, and pages 2 to 581 are refused. Pages above 584 are allowed unless ghari is one of
     * the three named reciters. For example, 300 gives false and 583 gives true, while 600 gives
     * false only for those three reciters.
     */
    public static boolean Ejaze_Hast(int pagenum) {
        if ((pagenum != 1) && (pagenum <= 581))
            return false;
        return (pagenum <= 584) || (!ghari.equals("yusuf_kalo") && !ghari.equals("taha_al-junaid") && !ghari.equals("al-hasan_buraiyyah"));
    }


    /**
     * Compares the stored essedes preference, whose default is hich, with essed followed by
     * Utility.IMEINumber. String.matches treats the expected value as a regular expression and
     * requires the whole stored string to match it.
     */
    public Boolean checkBuy() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        String essed = "essed" + Utility.IMEINumber;

        // When the key was never written, the default hich is compared, which fails unless the
        // pattern itself matches that word.
        String actual = prefs.getString("essedes", "hich");
        if (actual.matches(essed))
            return true;
        else
            return false;
    }

    /**
     * Shows the toast_help layout as a short custom toast at the right edge, centred vertically.
     */
    public void ShowHelpToast() {
        // Show detail karbar toast
        Context Detailcontext = getApplicationContext();
        int Detailduration = Toast.LENGTH_SHORT;
        LayoutInflater inflater = getLayoutInflater();
        View DetailView = inflater.inflate(R.layout.toast_help,
                null);
        Toast DetailToast = new Toast(Detailcontext);
        DetailToast.setView(DetailView);
        // With zero offsets the toast sits flush against the right edge.
        DetailToast.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
        DetailToast.setDuration(Detailduration);
        DetailToast.show();
    }


    /**
     * Offers two choices in a centred, focusable popup. One goes to the purchase screen and
     * finishes this activity; the other stores 90 in the shared soraInt and just closes the popup.
     */
    private void Show3DPopup() {
        final PopupWindow popup = new PopupWindow(this);
        View layout = getLayoutInflater().inflate(R.layout.popup_3d_activate,
                null);
        popup.setContentView(layout);

        Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/"
                + Utility.font_matn_farsi);

        TextView tvQuestion = (TextView) popup.getContentView().findViewById(
                R.id.tvQuestion);

        Button btnGoTo3d = (Button) popup.getContentView().findViewById(
                R.id.btnGoTo3d);
        btnGoTo3d.setTypeface(tf2);

        Button btnGoToQPage = (Button) popup.getContentView().findViewById(
                R.id.btnGoToQPage);
        btnGoToQPage.setTypeface(tf2);

        tvQuestion.setTypeface(tf2);

        btnGoToQPage.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                Intent intent = new Intent(QSimplePageActivity.this,
                        BuyQuranFarsiActivity.class);
                startActivity(intent);
                popup.dismiss();
                // Finishing right after starting the purchase screen removes this reader from the
                // back stack, so Back from purchase does not return here.
                QSimplePageActivity.this.finish();
            }
        });

        btnGoTo3d.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                globalVariable.soraInt = 90;
                popup.dismiss();
            }
        });

        popup.setHeight(LayoutParams.WRAP_CONTENT);
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes touches and the back key until it is dismissed.
        popup.setFocusable(true);
        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    /**
     * Releases the shared player when the activity goes away. The static field itself is only
     * cleared by onCreate or by a completion listener.
     */
    @Override
    protected void onDestroy() {
        if (player != null)
            player.release();
        super.onDestroy();
    }

    /**
     * Plays the whole-sura audio for SoraNum from pen_tmp/audio/Heaven/, with the file named from
     * the sura number. If a player already exists, a call toggles pause and resume. Otherwise the
     * local file must exist and match the expected size in Surah_File_Len before a new player is
     * made. Every other case, including an exception while loading, ends in PromptDownload.
     */
    private void PlayPage() {
        playing = true;
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                playing = false;

            } else {
                player.start();
                playing = true;

                // The seek bar's range is the track length in milliseconds. UpdateSongTime then
                // moves it to the real position every 100 ms.
                seekbar.setMax(player.getDuration());
                seekbar.setClickable(true);
                seekbar.setProgress(player.getDuration());
                myHandler.postDelayed(UpdateSongTime, 100);
            }
            return;
        }
        // While this activity is in front, the hardware volume keys adjust the music stream that
        // MediaPlayer uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        File file = new File(getApplicationContext().getFilesDir()
                + "/pen_tmp/audio/Heaven/" + Utility.Str_Page(SoraNum));

        try {
            if (file.exists()) {
                // The exact size check rejects partly downloaded files. A file cut short sends the
                // user to the download prompt, whose task resumes from the file's current length.
                if (AudioSizeIsOK(SoraNum, file.length())) {
                    player = new MediaPlayer();
                    player.setDataSource(getApplicationContext().getFilesDir()
                            + "/pen_tmp/audio/Heaven/"
                            + Utility.Str_Page(SoraNum));
                    // prepare is synchronous and reads the local file before start is allowed.
                    player.prepare();
                    player.start();

                    seekbar.setMax(player.getDuration());
                    seekbar.setClickable(true);
                    seekbar.setProgress(player.getDuration());
                    myHandler.postDelayed(UpdateSongTime, 100);

                    // Releasing and clearing the player on completion makes the next call build a
                    // fresh player from the start, instead of toggling a finished one.
                    player.setOnCompletionListener(new OnCompletionListener() {

                        public void onCompletion(MediaPlayer mp) {
                            player.release();
                            player = null;
                        }
                    });
                } else {

                    PromptDownload();

                }
            } else {

                PromptDownload();

            }
        } catch (Exception ex) {
            // A file that fails to load leaves no player behind, so the next tap checks it again.
            if (player != null) {
                player.release();
                player = null;
            }
            PromptDownload();

        }
    }

    /**
     * Asks whether to download the sura audio; only the positive button starts DownloadAudio. The
     * size shown is Surah_File_Len[SoraNum] divided by 1,048,576 with integer division, so
     * 5,500,000 bytes shows as 5 megabytes. The number is passed through Utility.EnglishToArabic.
     */
    private void PromptDownload() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        DownloadAudio();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("آیا مایل به دانلود فایل صوتی سه بعدی برای این سوره با حجم " + Utility.EnglishToArabic(String.valueOf(Surah_File_Len[SoraNum] / (1024 * 1024))) + " مگابایت هستید؟").setPositiveButton("بله", dialogClickListener)
                .setNegativeButton("خیر", dialogClickListener).show();
    }

    /**
     * Only an exact byte match counts. A file one byte short or one byte long is treated as not
     * ready.
     */
    private boolean AudioSizeIsOK(int sora, long bytes) {
        return Surah_File_Len[sora] == bytes;
    }

    /**
     * Runs the same test as the instance checkBuy, but reads the static sp, so it only works after
     * onCreate has assigned that field.
     */
    public static Boolean checkBuy(Context context) {
        String essed = "essed" + Utility.IMEINumber;
        if (sp.getString("essedes", "hich").matches(essed))
            return true;
        else
            return false;
    }

    /**
     * The progress dialog is created before the task runs, because the task's onPreExecute shows
     * mProgressDialog and onProgressUpdate changes it. Cancelling the dialog, with the back key or
     * its stop button, cancels the task with interruption, and the copy loop ends at its next
     * isCancelled check.
     */
    private void DownloadAudio() {
        final DownloadTaskAudio downloadTaskAudio = new DownloadTaskAudio(
                this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog
                .setMessage("دانلود ترجمه ی گویای سه بُعدی این سوره:");
        // The stop button dismisses and cancels the dialog; cancel fires the cancel listener,
        // which stops the task.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                "توقف دانلود", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mProgressDialog.cancel();
                    }
                });

        // execute runs onPreExecute on this thread before returning, so the wake lock is taken and
        // the dialog is visible by the time the next statement runs.
        downloadTaskAudio
                .execute("https://pages.example/QuranFullPage/pages/page440");

        // The listener can be attached after execute without missing a cancel, because the user
        // can only touch the dialog once this method has returned to the UI thread's message loop.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTaskAudio.cancel(true);
            }
        });


    }


    /**
     * Looks up the row id of a sura and aya in the ayeh database, then subtracts sora - 1 for
     * suras below 9 and sora - 2 from sura 9 on. For example, an id of 300 for sura 4 gives 297,
     * and an id of 1300 for sura 10 gives 1292. The database is opened and closed on every call.
     */
    public int GetAyahId(int soraNumber, int ayaNumber) {
        TestAdapter myh = new TestAdapter(QSimplePageActivity.this, "ayeh");
        myh.createDatabase();
        myh.open();
        Cursor mbuff = myh.getRealAyahId(soraNumber, ayaNumber);
        int ayahId = Integer.valueOf(Utility.GetColumnValue(mbuff, "id"));
        // The offset switches at sura 9: sura 8 subtracts 7 and sura 9 also subtracts 7, so
        // consecutive suras around the switch share the same offset.
        ayahId = ayahId - (soraNumber < 9 ? soraNumber - 1 : soraNumber - 2);
        mbuff.close();
        myh.close();
        return ayahId;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.qsimple_page, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Visibility is set right after the animation starts, so the view is laid out as visible while
     * the fade-in plays.
     */
    private static void FadeIn(View image, Context context) {
        image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade));
        image.setVisibility(View.VISIBLE);
    }

    /**
     * The view becomes GONE right after the fade-out starts, so the labels leave the layout while
     * the animation runs.
     */
    private static void FadeOut(View image, Context context) {
        image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
        image.setVisibility(View.GONE);
    }

    /**
     * Fills mcontainer with the fragment_qsimple_page layout and keeps no state of its own.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_qsimple_page,
                    container, false);
            return rootView;
        }
    }

    /**
     * Hands the prebuilt fragment list to FragmentStatePagerAdapter. That superclass saves and
     * drops the view state of pages far from the current one, while the fragment objects
     * themselves stay in the list.
     */
    private class MyPageAdapter extends
            FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public MyPageAdapter(FragmentManager fm,
                             List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page view belongs to the fragment whose getView returns that exact view object.
            if ((object != null) && (((Fragment) object).getView() == view)) {
                return true;
            }

            return false;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Positions at or past the list size are removed directly in a transaction. Smaller
            // positions go through the superclass, which saves the fragment's state before
            // removing it.
            if (position >= this.getCount()) {
                FragmentManager manager = ((Fragment) object).getFragmentManager();

                FragmentTransaction trans = manager.beginTransaction();
                trans.remove((Fragment) object);
                trans.commit();
            } else {
                super.destroyItem(container, position, object);
            }

        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    /**
     * One page of the reader. Its view lists the ayahs of page pnum, and it holds the current sura
     * and aya that playback, repeats and downloads work on. Many methods read the fields soraID
     * and ayaNum rather than their parameters, so a row tap or long press must set them before
     * playback or a download starts.
     */
    public static class MyFragment extends Fragment {

        static int static_pnum;
        /**
         * Remains 0 in the code here. It is passed as the page argument to DownloadAyahGooya and
         * to the replays started after a download.
         */
        int realPageNum = 0;
        public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
        PopupWindow mPopupMenu;
        private static boolean No_Page = true;
        ImageView imgNull;
        ViewGroup collection;
        int pnum;
        protected boolean upShod;
        private PopupWindow popup;

        public boolean LongTouch;

        /**
         * The current sura and aya for playback, options and downloads. Row clicks set them and
         * Set_Next_Aya moves them forward.
         */
        int lastAyaNumOfPage = 0;
        int ayaNum = 0;
        int soraID = 0;

        /**
         * Downloads in progress, kept as one string of names joined with "-", so contains() can
         * skip a second request for the same file. A finished download removes its name with
         * replaceAll.
         */
        String CurrentDownloadingAyas = "";
        String CurrentDownloadingAyasGooya = "";

        /**
         * Static, so a repeat count chosen on one page applies to playback on every page.
         */
        protected static int Repeat_Ayah = 1;          /* Repeat ayahs for this times */
        /**
         * Number of times the current aya has finished. It is reset to 0 when Set_Next_Aya
         * advances and when a new repeat count is entered.
         */
        protected static int Repeated_Time = 0;        /* Repeated Times */

        /**
         * Stores the pager position, not the page number, in the arguments, so the framework can
         * recreate the fragment with the same value.
         */
        public static final MyFragment newInstance(int message) {
            MyFragment f = new MyFragment();
            Bundle bundle = new Bundle(1);
            bundle.putInt(EXTRA_MESSAGE, message);
            f.setArguments(bundle);
            return f;
        }

        static ImageView imageViewQPage;
        static String CurrentDownloadingPages = "";

        private JazzyListView listViewAyat;

        /**
         * Copied from the shared soraInt each time the list is built.
         */
        public int SoraNum;

        /**
         * Parallel arrays with one entry per row of the page's ayah cursor, indexed by list
         * position. The row click handlers and ListQSimple read them by that same index.
         */
        public String[] resultStr = null;
        public String[] pageStr = null;
        public int[] pageInt = null;
        public String[] soraStr = null;
        public int[] soraInt = null;
        public int[] ayaInt = null;
        public String[] ayaStr = null;
        public String[] ayatArabic = null;
        public String[] ayatFarsi = null;
        public int[] idInt = null;

        private int ayahEffect = 1;


        /**
         * Picks the page number, builds the list for that page, and records the page as the pnum
         * preference.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // should_mark is consumed by whichever fragment builds its view first. That fragment
            // shows pageInt instead of its own positional page, and clearing the flag keeps every
            // later fragment on 604 - position.
            if (QSimplePageActivity.globalVariable.should_mark) {
                pnum = QSimplePageActivity.globalVariable.pageInt;
                QSimplePageActivity.globalVariable.should_mark = false;
            } else
                pnum = 604 - getArguments().getInt(EXTRA_MESSAGE);

            View rootView = inflater.inflate(R.layout.squran_fragment_layout,
                    container, false);

            //Show help of QuranFarsi
            ShowHelp();

            RefreshList(rootView);

            // Saved with commit. The bookmark, tafsir and share buttons write the same key again
            // for the selected aya.
            PreferenceManager
                    .getDefaultSharedPreferences(getActivity()).edit()
                    .putInt("pnum", pnum).commit();

            return rootView;

        }


        /**
         * Opens a centred, focusable options popup for the aya last stored in soraID and ayaNum.
         * Tafsir and repeat are gated by the same test as playback: they are allowed when the pen
         * is off, when Utility.AyaKherides reports true, or when Ejaze_Hast allows the page.
         * Otherwise PenActiveDialogClass offers to turn the pen off, review, or upgrade.
         */
        private void ShowOptions(
                MotionEvent event) {

            popup = new PopupWindow(getActivity());
            View layout = getActivity().getLayoutInflater().inflate(
                    R.layout.popup_options, null);
            popup.setContentView(layout);

            GetAyahId(soraID, ayaNum);

            Typeface tf2 = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/" + Utility.font_matn_farsi);


            // Getting the Buttons
            final Button btnTafsir = (Button) popup.getContentView()
                    .findViewById(R.id.btnTafsir);
            btnTafsir.setTypeface(tf2);

            final Button btnSettings = (Button) popup.getContentView()
                    .findViewById(R.id.btnSettings);
            btnSettings.setTypeface(tf2);
            final Button btnBkmark = (Button) popup.getContentView()
                    .findViewById(R.id.btnBkmark);
            btnBkmark.setTypeface(tf2);
            final Button btnNote = (Button) popup.getContentView()
                    .findViewById(R.id.btnNote);
            btnNote.setTypeface(tf2);
            final Button btnShareAyah = (Button) popup.getContentView()
                    .findViewById(R.id.btnShareAyah);
            btnShareAyah.setTypeface(tf2);
            final Button btnDownloads = (Button) popup.getContentView()
                    .findViewById(R.id.btnDownloads);
            btnDownloads.setTypeface(tf2);

            Button btnRepeat = (Button) popup.getContentView()
                    .findViewById(R.id.btnRepeat);
            btnRepeat.setTypeface(tf2);
            btnRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean AyaIsAvailable = Utility.AyaKherides(getActivity());
                    // The options popup is dismissed only on the allowed path. When the page is
                    // refused, it stays open underneath the pen dialog.
                    if (!pen_active || AyaIsAvailable || Ejaze_Hast(pnum)) {
                        RepeatDialog();
                        QSimplePageActivity.MyFragment.this.popup.dismiss();
                    } else {
                        PenActiveDialogClass test = new PenActiveDialogClass(
                                getActivity());
                        test.show();
                    }
                }
            });

            final Button btnSaveRepeats = (Button) popup.getContentView().findViewById(R.id.btnSaveRepeats);
            btnSaveRepeats.setTypeface(tf2);

            ////////////////////////////////////////////////////BookMark Button Code
            btnBkmark.setOnClickListener(new View.OnClickListener() {


                // Saves page, sura and aya as preferences, then adds a bookmark row to mark.db
                // with an empty note.
                public void onClick(View v) {
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());

                    // Each put is committed on its own, so each value reaches storage before the
                    // next one is written.
                    prefs.edit().putInt("pnum", pnum).commit();
                    prefs.edit().putInt("soraID", soraID).commit();
                    prefs.edit().putInt("ayaNum", ayaNum).commit();

                    GetAyahId(soraID, ayaNum);
                    TestAdapter myH = new TestAdapter(getActivity(), "mark.db");
                    myH.createDatabase();
                    myH.open();
                    myH.BookMarkAyah(soraID, ayaNum, pnum, "");
                    myH.close();
                    Toast.makeText(getActivity(), "آیه نشانگذاری شد و در لیست نشانه ها قابل مشاهده است",
                            Toast.LENGTH_LONG).show();

                    popup.dismiss();
                }
            });
            ////////////////////////////////////////////////////

            ////////////////////////////////////////////////////settings button
            btnSettings.setOnClickListener(new View.OnClickListener() {


                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            SettingsActivity.class);
                    startActivity(intent);
                    popup.dismiss();
                }
            });
            ////////////////////////////////////////////////////

            ////////////////////////////////////////////////////Downloads Button
            btnDownloads.setOnClickListener(new View.OnClickListener() {


                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            AllDownloadsActivity.class);
                    startActivity(intent);
                    popup.dismiss();
                }
            });
            ////////////////////////////////////////////////////

            ////////////////////////////////////////////////////Save Repeats Button
            btnSaveRepeats.setOnClickListener(new View.OnClickListener() {


                // Closes the popup and calls ShowHelp, which returns at once if help has already
                // been shown in this activity.
                public void onClick(View v) {
                    popup.dismiss();
                    ShowHelp();
                }
            });
            ////////////////////////////////////////////////////

            ////////////////////////////////////////////////////Tafsir Button
            btnTafsir.setOnClickListener(new View.OnClickListener() {


                public void onClick(View v) {
                    boolean AyaIsAvailable = Utility.AyaKherides(getActivity());
                    if (!pen_active || AyaIsAvailable || Ejaze_Hast(pnum)) {
                        // The intent carries no extras. The page, sura and aya reach the tafsir
                        // screen only through these preference keys.
                        SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        prefs.edit().putInt("pnum", pnum).commit();
                        prefs.edit().putInt("soraID", soraID).commit();
                        prefs.edit().putInt("ayaNum", ayaNum).commit();
                        Intent intent = new Intent(getActivity(),
                                TafsirIndexActivity.class);
                        startActivity(intent);
                        popup.dismiss();
                    } else {
                        PenActiveDialogClass test = new PenActiveDialogClass(
                                getActivity());
                        test.show();
                    }
                }
            });
            ////////////////////////////////////////////////////

            ////////////////////////////////////////////////////ShareAyah Button
            btnShareAyah.setOnClickListener(new View.OnClickListener() {


                // Builds plain text from the Arabic aya, its translation and a header naming the
                // sura and aya, then opens the system chooser. The sura name comes from
                // GetSurahNamesArray()[soraID - 1], so sura 1 is index 0.
                public void onClick(View v) {
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    prefs.edit().putInt("pnum", pnum).commit();
                    prefs.edit().putInt("soraID", soraID).commit();
                    prefs.edit().putInt("ayaNum", ayaNum).commit();
                    int ayahId = GetAyahId(soraID, ayaNum);
                    TestAdapter myh = new TestAdapter(getActivity(), translatorDB);
                    myh.createDatabase();
                    myh.open();
                    Cursor t = myh.getAyahTrans(ayahId);
                    String pdata = "";
                    String header = "- سوره ی "
                            + Utility.GetSurahNamesArray()[soraID - 1]
                            + " آیه ی "
                            + Utility.EnglishToArabic(String.valueOf(ayaNum))
                            + " -";
                    String footer = "";
                    // Without a translation row the footer stays empty, and the shared text is the
                    // Arabic line, a blank line, and the header.
                    if (t.getCount() > 0)
                        footer = Utility.GetColumnValue(t, "txt");
                    myh.close();

                    TestAdapter myh2 = new TestAdapter(getActivity(), "ayeh");
                    myh2.createDatabase();
                    myh2.open();
                    Cursor b = myh2.getAyahArabic(soraID, ayaNum);

                    // The order is Arabic text, translation, then header, each on its own line.
                    pdata = Utility.GetColumnValue(b, "txt_ar") + "\n"
                            + footer + "\n" + header;
                    myh2.close();
                    b.close();

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "معرفی برنامه ی سوره ی یاسین به دوستان");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, pdata);
                    // createChooser shows the app picker every time, even if the user has set a
                    // default app for sharing text.
                    startActivity(Intent.createChooser(sendIntent,
                            "اشتراک گذاری از طریق:"));
                    popup.dismiss();
                }
            });
            ////////////////////////////////////////////////////


            popup.setHeight(LayoutParams.WRAP_CONTENT);
            popup.setWidth(LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
            popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }

        /**
         * Loads every row of page pnum from the ayeh database, pairs each row with its translation
         * from translatorDB, fills the parallel arrays and binds them to the list. If the page has
         * no rows, the list's visibility is left as the layout set it. Any parsing, database or
         * other exception is printed and stops filling at that point.
         */
        private void RefreshList(View rootView) {

            try {
                // Reassigns the activity's shared static sp from this fragment's activity.
                sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                Typeface tf = Typeface.createFromAsset(getActivity()
                        .getAssets(), "fonts/sym"); //Symbol & microsoft sans serif & bold
                Typeface tf2 = Typeface.createFromAsset(getActivity()
                        .getAssets(), "fonts/" + Utility.font_matn_farsi); //qalam

                final TextView tvMsg = (TextView) rootView
                        .findViewById(R.id.tvMsg);

                tvMsg.setTypeface(tf);
                final TextView tvpnum = (TextView) rootView
                        .findViewById(R.id.tvpnum);
                tvpnum.setTypeface(tf2);


                final TextView tvjozz = (TextView) rootView.findViewById(R.id.tvJoz);
                tvjozz.setTypeface(tf2);
                // wordsListView is a static shared by all fragments, so it ends up pointing at the
                // list of the last page built. The listeners below are attached right after the
                // assignment, while it still refers to this page's list.
                wordsListView = (JazzyListView) rootView.findViewById(R.id.listViewAyat);


                wordsListView.setTransitionEffect(ayahEffect);
                wordsListView
                        .setOnScrollListener(new AbsListView.OnScrollListener() {
                            private int currentVisibleItemCount;

                            private int currentScrollState;

                            private int currentFirstVisibleItem;

                            private int totalItem;

                            @Override
                            public void onScrollStateChanged(
                                    AbsListView view, int scrollState) {
                                this.currentScrollState = scrollState;
                                // When scrolling stops, the page and juz labels fade out and
                                // become GONE. onScroll shows them again once the first visible
                                // row is past row 0.
                                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                    FadeOut(tvpnum, getActivity());
                                    FadeOut(tvjozz, getActivity());

                                }

                            }

                            @Override
                            public void onScroll(AbsListView view,
                                                 int firstVisibleItem, int visibleItemCount,
                                                 int totalItemCount) {
                                this.currentFirstVisibleItem = firstVisibleItem;
                                this.currentVisibleItemCount = visibleItemCount;
                                this.totalItem = totalItemCount;

                                // The header names the sura of the first visible row. soraInt
                                // holds 1-based sura numbers, so 1 is subtracted to index the
                                // array.
                                tvMsg.setText(Utility
                                        .GetSymbolicSurahNameFull()[soraInt[firstVisibleItem] - 1]);

                                tvpnum.setText("صفحه "
                                        + Utility.EnglishToArabic(String
                                        .valueOf(pnum)));
                                tvjozz.setText("جزء "
                                        + Utility.GetJozNumber(pnum));
                                // At row 0 the labels keep their current visibility; they only
                                // reappear after scrolling down.
                                if (firstVisibleItem > 0) {
                                    tvpnum.setVisibility(View.VISIBLE);
                                    tvjozz.setVisibility(View.VISIBLE);
                                }

                            }


                            private void isScrollCompleted() {
                            }

                        });


                // Show Surah names

                TestAdapter myh = new TestAdapter(getActivity(), "ayeh");
                myh.createDatabase();
                myh.open();
                TestAdapter myh2 = new TestAdapter(getActivity(), translatorDB);
                myh2.createDatabase();
                myh2.open();

                // Refreshes the shared static globalVariable from this fragment's activity before
                // soraInt is read.
                globalVariable = (GlobalClass) getActivity()
                        .getApplicationContext();
                SoraNum = globalVariable.soraInt;
                // The cursor's row count sizes every array, so each array has exactly one slot per
                // ayah row on the page.
                Cursor mbuff = myh.getAyatByPage(pnum);
                int ayatcount = mbuff.getCount();
                ayaStr = new String[ayatcount];
                ayaInt = new int[ayatcount];
                ayatArabic = new String[ayatcount];
                ayatFarsi = new String[ayatcount];
                idInt = new int[ayatcount];
                soraStr = new String[ayatcount];
                soraInt = new int[ayatcount];
                pageStr = new String[ayatcount];
                pageInt = new int[ayatcount];
                resultStr = new String[ayatcount];

                if (ayatcount > 0) {
                    wordsListView.setVisibility(View.VISIBLE);

                    // Each pass reads the cursor's current row and then moves to the next, so
                    // cursor row i fills index i of every array.
                    for (int i = 0; i < ayatcount; i++) {

                        idInt[i] = Integer.valueOf(Utility.GetColumnValue(
                                mbuff, "id"));
                        ayaStr[i] = Utility.GetColumnValue(mbuff, "id_ayeh");
                        ayaInt[i] = Integer.valueOf(ayaStr[i]);
                        soraStr[i] = Utility.GetColumnValue(mbuff, "id_soreh");
                        soraInt[i] = Integer.valueOf(soraStr[i]);
                        pageStr[i] = Utility.GetColumnValue(mbuff, "npage");
                        pageInt[i] = Integer.valueOf(pageStr[i]);
                        ayatArabic[i] = Utility.GetColumnValue(mbuff, "txt_ar");
                        // The translation is fetched by the id GetAyahId computes, which opens and
                        // closes the ayeh database again for every row.
                        Cursor cc = myh2.getAyahTrans(GetAyahId(soraInt[i],
                                ayaInt[i]));

                        // Rows with aya number 0 get a fixed Persian line instead of a translation
                        // and keep their Arabic text without a number. Every other row gets its
                        // aya number, passed through Utility.EnglishToArabic, between the ornate
                        // parentheses U+FD3F and U+FD3E.
                        if (Integer.valueOf(ayaStr[i]) == 0) {
                            ayatFarsi[i] = "" +
                                    "به نام خداوند بخشنده ی بخشایگر";
                        } else {
                            ayatFarsi[i] = Utility.GetColumnValue(cc, "txt");
                            ayatArabic[i] = (ayatArabic[i] + " \ufd3f" + Utility
                                    .EnglishToArabic(ayaStr[i])) + "\ufd3e";

                        }
                        cc.close();

                        mbuff.moveToNext();
                    }
                    // The header takes the sura of row 1, or of row 0 when the page has a single
                    // row. For example, with 8 rows index 1 is used; with 1 row, Math.min(1, 0)
                    // gives index 0.
                    tvMsg.setText(Utility.GetSymbolicSurahNameFull()[soraInt[Math.min(1, soraInt.length - 1)] - 1]);

                    ListQSimple listAdapter = new ListQSimple(getActivity(),
                            ayatArabic, ayatFarsi, R.layout.list_qsimple);

                    wordsListView.setAdapter(listAdapter);
                    // A tap plays the row's ayah, a long press opens its options.
                    wordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The selection is stored in the fragment fields because playback,
                            // completion listeners and downloads all read soraID and ayaNum from
                            // there.
                            soraID = soraInt[position];
                            ayaNum = ayaInt[position];
                            PlayAyah(pnum, soraID, ayaNum);
                        }
                    });
                    wordsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            soraID = soraInt[position];
                            ayaNum = ayaInt[position];
                            ShowOptions(null);
                            // Returning true consumes the long press, so no item click follows it.
                            return true;
                        }
                    });
                    myh.close();
                }
                mbuff.close();
                myh2.close();
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            } catch (Exception pp) {
                pp.printStackTrace();
            }
        }

        /**
         * Shows the help popup once per activity creation, because help_showed is static and is
         * set after the popup appears. The second help line depends on the pageTypeIndex
         * preference read here: 0 or 1 gets one message, 2 gets another, and other values keep the
         * layout's text.
         */
        private void ShowHelp() {
            if (help_showed)
                return;

            popup = new PopupWindow(getActivity());
            View layout = getActivity().getLayoutInflater().inflate(
                    R.layout.popup_help_quran_spage, null);
            popup.setContentView(layout);

            Typeface tf2 = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/" + Utility.font_matn_farsi);

            final TextView tvhelp0 = (TextView) popup.getContentView()
                    .findViewById(R.id.tvhelp0);
            tvhelp0.setTypeface(tf2);

            final TextView tvhelp1 = (TextView) popup.getContentView()
                    .findViewById(R.id.tvhelp1);
            tvhelp1.setTypeface(tf2);

            final TextView tvhelp2 = (TextView) popup.getContentView()
                    .findViewById(R.id.tvhelp2);
            tvhelp2.setTypeface(tf2);

            int pageTypeIndex = PreferenceManager
                    .getDefaultSharedPreferences(getActivity()).getInt(
                            "pageTypeIndex", 0);

            // This reads the preference directly rather than the activity's static pageTypeIndex,
            // so it reflects the stored value at the moment the popup opens.
            if (pageTypeIndex == 0 || pageTypeIndex == 1) //Simple or Color
                tvhelp2.setText("آیات به صورت ساده نمایش داده می شوند و در این حالت ، صوت آیات در دسترس نیست. صوت و سایر امکانات فقط در حالت تمام صفحه(عثمان طه) فعال می باشند.");
            else if (pageTypeIndex == 2) //Black Bak Simple
                tvhelp2.setText("جهت رفتن به صفحه ی قبل یا بعد، صفحه را به چپ و راست بکشید");

            final TextView tvhelp3 = (TextView) popup.getContentView()
                    .findViewById(R.id.tvhelp3);
            tvhelp3.setTypeface(tf2);

            final TextView tvhelp4 = (TextView) popup.getContentView()
                    .findViewById(R.id.tvhelp4);
            tvhelp4.setTypeface(tf2);


            popup.setHeight(LayoutParams.WRAP_CONTENT);
            popup.setWidth(LayoutParams.MATCH_PARENT);
            popup.setFocusable(true);
            popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
            // The flag is set only after the popup is shown, so a failure earlier in this method
            // leaves help to be tried again on the next fragment.
            help_showed = true;
        }


        /**
         * Asks for a repeat count in a dialog that cannot be cancelled with the back key.
         * Confirming stores the count in Repeat_Ayah and zeroes Repeated_Time. With 3, for
         * example, the current aya plays three times before Set_Next_Aya advances.
         */
        private void RepeatDialog() {
            AlertDialog alert;
            //Show Again Dialog
            Context c = this.getActivity();
            LayoutInflater li = LayoutInflater.from(c);
            View promptsView = li.inflate(R.layout.prompts, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);

            alertDialogBuilder.setView(promptsView);

            final EditText userInput = (EditText) promptsView
                    .findViewById(R.id.userInput);

            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("تایید",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Zeroing the counter makes the new count start from the aya
                                    // that is playing now.
                                    Repeat_Ayah = Integer.parseInt(userInput.getText().toString()); //Get dialog EditText field value
                                    Repeated_Time = 0;  //Reset Counter
                                }
                            })
                    .setNegativeButton("لغو",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            alert = alertDialogBuilder.create();

            // show it
            alert.show();
        }


        /**
         * Performs the same lookup and offset as the activity's GetAyahId, using this fragment's
         * activity for the database.
         */
        public int GetAyahId(int soraNumber, int ayaNumber) {
            TestAdapter myh = new TestAdapter(getActivity(), "ayeh");
            myh.createDatabase();
            myh.open();
            Cursor mbuff = myh.getRealAyahId(soraNumber, ayaNumber);
            int ayahId = Integer.valueOf(Utility.GetColumnValue(mbuff, "id"));
            ayahId = ayahId - (soraNumber < 9 ? soraNumber - 1 : soraNumber - 2);
            mbuff.close();
            myh.close();
            return ayahId;
        }

        /**
         * A plain message dialog whose single neutral confirm button just closes it.
         */
        void alert(String message) {
            AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
            bld.setMessage(message);
            bld.setNeutralButton("تایید", null);
            bld.create().show();
        }

        /**
         * A title-less dialog shown when a page is not allowed for playback. Each of its three
         * buttons performs its action and then dismisses the dialog.
         */
        public class PenActiveDialogClass extends Dialog implements View.OnClickListener {

            public Activity c;
            public Dialog d;
            public Button penInactive, review, upgrade;

            public PenActiveDialogClass(Activity a) {
                super(a);
                c = a;
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.pen_active_popup);
                penInactive = (Button) findViewById(R.id.btn_inactiv);
                review = (Button) findViewById(R.id.btn_review);
                upgrade = (Button) findViewById(R.id.btn_upgrade);

                review.setOnClickListener(this);
                penInactive.setOnClickListener(this);
                upgrade.setOnClickListener(this);

                Typeface tf2 = Typeface.createFromAsset(c.getAssets(),
                        "fonts/" + Utility.font_matn_farsi);
                TextView txt_dialog = (TextView) findViewById(R.id.txt_dia);
                txt_dialog.setTypeface(tf2);

                penInactive.setTypeface(tf2);
                upgrade.setTypeface(tf2);
                review.setTypeface(tf2);
            }

            @Override
            public void onClick(View v) {
                Intent intent;
                int id = v.getId();
                // Turns the pen off both in preferences and in the static flag. From then on
                // PlayAyah returns at once, and the tafsir and repeat checks pass without
                // re-reading settings.
                if (id == R.id.btn_inactiv) {
                    PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("pen_active", false).commit();
                    pen_active = false;
                    Utility.alert(
                            c,
                            "قلم قرآنی غیر فعال شد. برای فعال کردن آن می توانید به قسمت تنظیمات برنامه مراجعه نمایید",
                            "تایید");
                } else if (id == R.id.btn_review) {
                    // Stores page 582 as the reading position, sets pageInt to -1, and finishes
                    // this activity after starting QPageActivity. In this activity's own onCreate,
                    // a pageInt that is not positive means the saved position is used.
                    PreferenceManager.getDefaultSharedPreferences(c).edit().putInt("LastReadingPage", 582)
                            .commit();
                    ((GlobalClass) c.getApplicationContext()).pageInt = -1;
                    intent = new Intent(c.getApplicationContext(),
                            QPageActivity.class);
                    c.startActivity(intent);
                    c.finish();
                } else if (id == R.id.btn_upgrade) {
                    intent = new Intent(c.getApplicationContext(),
                            BuyQuranFarsiActivity.class);
                    c.startActivity(intent);
                }
                dismiss();
            }

        }

        /////////////////////////////////////////////////////Play translation (gooya) ayah sound
        private void PlayAyahGooya(final int pageNum, final int soraNumber, final int ayaNumber) {
            // Plays the translation audio for the fragment's soraID and ayaNum from
            // pen_tmp/audio/<ghari_gooya>/, named with six digits such as 036012 for sura 36, aya
            // 12. A missing file starts DownloadAyahGooya, whose finish calls back here. The
            // completion listener counts repeats, advances the aya and turns the page when needed,
            // then continues with recitation if it is enabled, otherwise with translation.
            try {
                boolean AyaIsAvailable = Utility.AyaKherides(getActivity());
                if (!pen_active || AyaIsAvailable || Ejaze_Hast(pnum)) {//Play From Phone
                    String mFullPath = getContext().getFilesDir() + "/pen_tmp/audio/" + QSimplePageActivity.ghari_gooya + "/" + Str_Page(soraID)
                            + Str_Page(ayaNum);
                    File mFile = new File(mFullPath);
                    if (mFile.exists()) {
                        // A player that is still playing is released before being replaced, so two
                        // tracks do not overlap.
                        if (player != null) {
                            if (player.isPlaying()) {
                                player.release();
                                player = null;
                            }
                        }
                        player = new MediaPlayer();
                        player.setDataSource(getContext().getFilesDir()
                                + "/pen_tmp/audio/" + QSimplePageActivity.ghari_gooya
                                + "/" + Str_Page(soraID) + Str_Page(ayaNum));

                        player.prepare();
                        player.start();

                        // The play/pause label switches to its stop text as soon as playback
                        // begins.
                        tvPlayPause.setText("  توقف  ");

                        player.setOnCompletionListener(new OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                if (popup != null) {
                                    popup.dismiss();
                                }

                                // Counting happens here, after the translation, so in combined
                                // mode one repeat covers the recitation plus its translation.
                                Repeated_Time++; //Increase Time Number

                                // Playback stops after sura 114, aya 6: no next aya is loaded and
                                // no further play call is made.
                                if (soraID != 114 || ayaNum != 6) {

                                    // isLastAyaOfPage is checked before Set_Next_Aya changes
                                    // soraID and ayaNum, and Repeated_Time is compared before
                                    // Set_Next_Aya resets it. As a result, the page turns only
                                    // when the last aya of the page has used up its repeats.
                                    if (isLastAyaOfPage(pnum, soraID, ayaNum)) { //Check again every ayah of page ends
                                        if (pnum < 605) {
                                            if (Repeated_Time >= Repeat_Ayah) { //if this page repeats ended, move to next page
                                                pnum += 1;
                                                // pnum grows by one while the pager item drops by
                                                // one, matching the reversed order. For example,
                                                // page 50 at item 554 becomes page 51 at item 553.
                                                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                                            }

                                            Set_Next_Aya(); // Next Aya If ended current page

                                            // The player is released and cleared before the next
                                            // play call, so that call builds a new player instead
                                            // of seeing the finished one.
                                            player.release();
                                            player = null;
                                            playing = false;

                                            // Call the next ayah
                                            if (play_ghari_active) //Prefer Ghari
                                                PlayAyah(pnum, soraID, ayaNum);
                                            else if (play_gooya_active)
                                                PlayAyahGooya(pnum, soraID, ayaNum);

                                        }

                                    } else {
                                        Set_Next_Aya();

                                        player.release();
                                        player = null;
                                        playing = false;

                                        // Call the next ayah
                                        if (play_ghari_active) //Prefer Ghari
                                            PlayAyah(pnum, soraID, ayaNum);
                                        else if (play_gooya_active)
                                            PlayAyahGooya(pnum, soraID, ayaNum);
                                    }
                                }
                            }
                        });
                    } else {//Download From Webserv
                        DownloadAyahGooya(realPageNum, soraID, ayaNum);
                    }
                } else {
                    PenActiveDialogClass test = new PenActiveDialogClass(getActivity());
                    test.show();

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //////////////////////////////////////////////////////Play Person ayah sound
        public void PlayAyah(int pageNum, final int soraNumber, final int ayaNumber) {
            // Plays the recitation file for the given sura and aya from pen_tmp/audio/<ghari>/, or
            // downloads it when missing. It does nothing when the pen is off and refuses pages
            // that the gate does not allow. For the three reciters that Ejaze_Hast also singles
            // out, it refuses pages below 582.
            try {

                if (!pen_active) {
                    return;
                }

                boolean AyaIsAvailable = Utility.AyaKherides(getActivity());
                // pen_active is known to be true at this point, so the gate comes down to
                // Utility.AyaKherides returning true or Ejaze_Hast allowing the page.
                if (!pen_active || AyaIsAvailable || Ejaze_Hast(pnum)) {//Play From Phone

                    // Check Gharis that havent this page
                    if (pnum < 582) //Juz Amma
                        if (ghari.equals("yusuf_kalo") || ghari.equals("taha_al-junaid")
                                || ghari.equals("al-hasan_buraiyyah")) {
                            Utility.alert(
                                    getActivity(),
                                    "قاریان خردسال، فقط سوره های جزء 30 را قرائت نموده اند. اگر می خواهید به آیات این صفحه گوش دهید، باید از قسمت تنظیمات، قاری دیگری را انتخاب نمایید.",
                                    "تایید");
                            return;
                        }
                    // Six-digit file name, for example sura 2, aya 255 gives 002255. The same
                    // name, plus .mp3, is what DownloadTaskAudio fetches.
                    String mFullPath = getContext().getFilesDir() + "/pen_tmp/audio/" + QSimplePageActivity.ghari + "/" + Str_Page(soraNumber)
                            + Str_Page(ayaNumber);
                    File mFile = new File(mFullPath);
                    if (mFile.exists()) {
                        if (player != null) {
                            if (player.isPlaying()) {
                                player.release();
                                player = null;
                            }
                        }
                        player = new MediaPlayer();
                        player.setDataSource(getContext().getFilesDir()
                                + "/pen_tmp/audio/" + QSimplePageActivity.ghari
                                + "/" + Str_Page(soraNumber) + Str_Page(ayaNumber));

                        player.prepare();
                        player.start();
                        tvPlayPause.setText("  توقف  ");

                        player.setOnCompletionListener(new OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                // In combined mode the popup stays open and control passes to
                                // PlayAyahGooya, which does the counting and advancing for both
                                // parts. That call replaces the recitation player with the
                                // translation player.
                                if (popup != null && !play_gooya_active) {
                                    popup.dismiss();
                                }

                                if (play_gooya_active) {
                                    PlayAyahGooya(pnum, soraID, ayaNum);
                                    return;
                                }

                                // In recitation-only mode, one repeat is a single recitation.
                                Repeated_Time++; //Increase Time Number
                                if (soraID != 114 || ayaNum != 6) {

                                    if (isLastAyaOfPage(pnum, soraID, ayaNum)) {    //Check again every ayah of page ends
                                        //pnum == 605 is just end
                                        if (pnum < 605) {
                                            if (Repeated_Time >= Repeat_Ayah) { //if this page repeats ended, move to next page
                                                pnum += 1;
                                                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                                            }

                                            Set_Next_Aya(); //Next Aya If ended current page

                                            player.release();
                                            player = null;
                                            playing = false;

                                            // Call the next ayah
                                            PlayAyah(pnum, soraID, ayaNum);
                                        }

                                    } else {

                                        Set_Next_Aya();

                                        player.release();
                                        player = null;
                                        playing = false;

                                        // Call the next ayah
                                        PlayAyah(pnum, soraID, ayaNum);
                                    }
                                }
                            }
                        });
                    } else {//Download From Webserv
                        // pageNum is only passed along here; the page checks above use the
                        // fragment's pnum.
                        DownloadAyah(pageNum, soraNumber, ayaNumber);
                    }
                } else {
                    PenActiveDialogClass test = new PenActiveDialogClass(getActivity());
                    test.show();

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        ///////////////////////////////////////////////////////Download Single Aya.
        public void DownloadAyah(int pageNum, int soraNum, int ayaNum) {
            // Starts a recitation download unless this file name is already listed in
            // CurrentDownloadingAyas, then adds it to the list. DownloadTaskAudio builds its URL
            // from soraID and ayaNum when it runs, so those fields must still name the wanted aya
            // at that time.
            if (CurrentDownloadingAyas
                    .contains(Utility.GetFileName(soraNum, ayaNum)))
                return;

            CurrentDownloadingAyas += ("-" + Utility.GetFileName(soraNum, ayaNum));
            DownloadTaskAudio downloadTaskAudio = new DownloadTaskAudio(
                    getActivity());
            downloadTaskAudio.execute("https://pages.example/QuranFullPage/pages/page440");

        }

        ///////////////////////////////////////////////////////Download Single Aya Gooya
        public void DownloadAyahGooya(int pageNum, int soraNum, int ayaNum) {
            // Works like DownloadAyah for translation audio, but names are recorded with a g
            // prefix in their own string.
            if (CurrentDownloadingAyasGooya
                    .contains("g" + Utility.GetFileName(soraNum, ayaNum)))
                return;

            CurrentDownloadingAyasGooya += ("-g" + Utility.GetFileName(soraNum, ayaNum));
            DownloadTaskAudioGooya downloadTaskAudioGooya = new DownloadTaskAudioGooya(
                    getActivity());
            downloadTaskAudioGooya.execute("https://pages.example/QuranFullPage/pages/page440");

        }

        ////////////////////////////////////////////////////Download next ayah in background TARJOME GOOYA
        public void DownlaodNextAyahAudioGooya(int pageNum, int soraNum) {
            // Prefetches translation audio for the aya after the current soraID and ayaNum, unless
            // the current aya is 114:6. The next-aya name from Utility.GetNextAyahFileName keys
            // the in-progress check and also names the file.
            if ((soraID == 114) && (ayaNum == 6)) {
                //Do not Download any more
            } else {
                if (CurrentDownloadingAyasGooya
                        .contains(Utility.GetNextAyahFileName(soraID, ayaNum)))
                    return;

                CurrentDownloadingAyasGooya += ("-" + Utility.GetNextAyahFileName(soraID,
                        ayaNum));
                DownloadTaskNextAudioGooya downloadTaskNextAudioGooya = new DownloadTaskNextAudioGooya(
                        getActivity());

                downloadTaskNextAudioGooya
                        .execute("https://pages.example/QuranFullPage/pages/page440");
            }
        }

        ////////////////////////////////////////////////////Download next ayah in background
        public void DownlaodNextAyahAudio(int soraNum, int ayaNum) {
            // Prefetches the next recitation file the same way. Here the end check uses the
            // arguments, while the task reads soraID and ayaNum when it runs.
            if ((soraNum == 114) && (ayaNum == 6)) {
                //Do not Download any more
            } else {
                if (CurrentDownloadingAyas
                        .contains(Utility.GetNextAyahFileName(soraNum, ayaNum)))
                    return;

                CurrentDownloadingAyas += ("-" + Utility.GetNextAyahFileName(soraNum,
                        ayaNum));
                DownloadTaskNextAudio downloadTaskAudio = new DownloadTaskNextAudio(
                        getActivity());

                downloadTaskAudio
                        .execute("https://pages.example/QuranFullPage/pages/page440");
            }
        }

        /**
         * Moves soraID and ayaNum to the next aya once the repeat count is used up. With
         * Repeat_Ayah 3, the calls at Repeated_Time 1 and 2 return early, and the call at 3 resets
         * the count and advances. A Repeat_Ayah of 1 or less always advances.
         */
        protected void Set_Next_Aya() {
            //Aya Must End, Repeat again.
            if (Repeat_Ayah > 1 && Repeated_Time < Repeat_Ayah) //Repeat Number > 1
                return;
            else
                Repeated_Time = 0;  //Reset Counter

            // Last ended ayah is An-Nas
            if (soraID == 114 && ayaNum == 6)
                return;

            String myNext = Utility.GetNextAyahFileName(soraID, ayaNum);
            // The next name is read as six digits: the first three are the sura and the last three
            // the aya, so 002001 gives sura 2, aya 1.
            soraID = Integer.valueOf(myNext.substring(0, 3));
            ayaNum = Integer.valueOf(myNext.substring(3, 6));
        }


        /**
         * Asks the RectDB database whether the given aya ends the given page, opening and closing
         * the database on every call.
         */
        protected boolean isLastAyaOfPage(int pageNum, int soraId, int ayaNum) {

            TestAdapter myh = new TestAdapter(getActivity(), RectDB);
            myh.createDatabase();
            myh.open();
            boolean isLast = myh.checkIfLastAyah(pageNum, soraId, ayaNum);
            myh.close();
            return isLast;

        }

        /**
         * Background download of the recitation file for the aya after soraID and ayaNum, saved
         * into pen_tmp/audio/<ghari>/. The URL prefix comes from the ghariUrl preference. When the
         * download is done, the file is kept only if its size equals the reported length, and
         * playback starts if nothing is playing.
         */
        public class DownloadTaskNextAudio extends AsyncTask<String, Integer, String> {

            private Context context;
            private PowerManager.WakeLock mWakeLock;
            private int fileLength;

            public DownloadTaskNextAudio(Context context) {
                this.context = context;
            }

            @Override
            protected String doInBackground(String... sUrl) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                GhariInfo.str_ghari(prefs.getInt("ghariIndex", 0));
                try {

                    // The default prefix is used when the preference was never written; the file
                    // name and .mp3 are appended to it.
                    String ghariUrl = prefs.getString("ghariUrl",
                            "https://everyayah.com/data/Parhizgar_48kbps/");

                    String urlString = ghariUrl
                            + Utility.GetNextAyahFileName(soraID, ayaNum) + ".mp3";

                    URL url = new URL(urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    // might be -1: server did not report the length
                    fileLength = connection.getContentLength();

                    // download the file
                    new File(context.getFilesDir() + "/pen_tmp/audio/" + ghari + "/")
                            .mkdirs();
                    // The local name is the same next-aya name without an extension, matching what
                    // PlayAyah looks for.
                    File testFile = new File(context.getFilesDir() + "/pen_tmp/audio/"
                            + ghari + "/" + Utility.GetNextAyahFileName(soraID, ayaNum));

                    input = connection.getInputStream();
                    output = new FileOutputStream(testFile);

                    byte data[] = new byte[4096];
                    int count;
                    // Copies in 4 KB chunks and checks isCancelled before each write, so a cancel
                    // ends the copy between chunks.
                    while ((count = input.read(data)) != -1) {
                        // allow canceling with back button
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }

                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    // Any exception deletes the partial file, so a later existence check does not
                    // pick it up.
                    DeleteDownloadeNimeKare();
                    return e.toString();
                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
                return null;
            }

            /**
             * Deletes whatever file sits at the next-aya path, if there is one.
             */
            private void DeleteDownloadeNimeKare() {
                new File(context.getFilesDir() + "/pen_tmp/audio/" + ghari
                        + "/").mkdirs();
                File testFile = new File(context.getFilesDir()
                        + "/pen_tmp/audio/" + ghari + "/"
                        + Utility.GetNextAyahFileName(soraID, ayaNum));
                if (testFile.exists())
                    testFile.delete();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // take CPU lock to prevent CPU from going off if the user
                // presses the power button during download
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        getClass().getName());
                // Released in onPostExecute.
                mWakeLock.acquire();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

            }

            @Override
            protected void onPostExecute(String result) {

                mWakeLock.release();

                File testFile = new File(context.getFilesDir()
                        + "/pen_tmp/audio/" + ghari + "/"
                        + Utility.GetNextAyahFileName(soraID, ayaNum));

                try {
                    if (testFile.exists()) {
                        // The file is kept only when its size equals the Content-Length. When the
                        // server sends no length, fileLength is -1, which no file size equals, so
                        // the file is deleted.
                        if (testFile.length() != fileLength) {
                            DeleteDownloadeNimeKare();
                        } else {
                            CurrentDownloadingAyas = CurrentDownloadingAyas
                                    .replaceAll(Utility.GetNextAyahFileName(soraID, ayaNum),
                                            "");

                            // Playback starts only if the shared player is not playing, so a
                            // prefetch that finishes mid-aya does not interrupt it.
                            if (!player.isPlaying()) {
                                PlayAyah(pnum, soraID, ayaNum);

                            }
                        }
                    }
                } catch (Exception ex) {

                }

            }
        }

        ///////////////////////////////////////TARJOME_GOOYA///////////////////
        public class DownloadTaskAudioGooya extends AsyncTask<String, Integer, String> {

            private Context context;
            private PowerManager.WakeLock mWakeLock;
            private int fileLength;

            public DownloadTaskAudioGooya(Context context) {
                this.context = context;
            }


            /**
             * Downloads translation audio for the current soraID and ayaNum from the server's
             * translations path under the ghari_gooya folder, saving it locally with the six-digit
             * name from Str_Page.
             */
            @Override
            protected String doInBackground(String... sUrl) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                GhariInfo.str_ghari(PreferenceManager
                        .getDefaultSharedPreferences(getActivity())
                        .getInt("ghariIndex", 0));
                try {

                    String urlString = "https://everyayah.com/data/translations/" + QSimplePageActivity.ghari_gooya + "/" + Str_Page(soraID) + Str_Page(ayaNum) + ".mp3";

                    URL url = new URL(urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    // might be -1: server did not report the length
                    fileLength = connection.getContentLength();

                    // download the file
                    new File(context.getFilesDir() + "/pen_tmp/audio/" + QSimplePageActivity.ghari_gooya + "/")
                            .mkdirs();
                    // The local name matches the one PlayAyahGooya builds, so a finished file
                    // plays without being renamed.
                    File testFile = new File(context.getFilesDir() + "/pen_tmp/audio/"
                            + QSimplePageActivity.ghari_gooya + "/" + Str_Page(soraID)
                            + Str_Page(ayaNum));

                    input = connection.getInputStream();
                    output = new FileOutputStream(testFile);

                    byte data[] = new byte[4096];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // allow canceling with back button
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }

                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    DeleteDownloadeNimeKare();
                    return e.toString();
                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
                return null;
            }

            private void DeleteDownloadeNimeKare() {
                new File(context.getFilesDir() + "/pen_tmp/audio/" + QSimplePageActivity.ghari_gooya
                        + "/").mkdirs();
                File testFile = new File(context.getFilesDir()
                        + "/pen_tmp/audio/" + QSimplePageActivity.ghari_gooya + "/"
                        + Str_Page(soraID) + Str_Page(ayaNum));
                if (testFile.exists())
                    testFile.delete();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // take CPU lock to prevent CPU from going off if the user
                // presses the power button during download
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        getClass().getName());
                mWakeLock.acquire();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

            }

            @Override
            protected void onPostExecute(String result) {

                mWakeLock.release();

                // A non-null result carries the error text from doInBackground, but the user only
                // sees a generic toast.
                if (result != null) {
                    Toast.makeText(
                            context,
                            "خطا در هنگام دانلود. لطفا اتصال خود را بررسی کنید و یا بعداً دوباره تلاش کنید",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                File testFile = new File(context.getFilesDir()
                        + "/pen_tmp/audio/" + QSimplePageActivity.ghari_gooya + "/"
                        + Utility.GetFileName(soraID, ayaNum));

                try {
                    if (testFile.exists()) {
                        // On a size match the in-progress entry is removed and the translation
                        // plays at once. In translation-only mode, the next aya's translation is
                        // also prefetched.
                        if (testFile.length() != fileLength) {
                            DeleteDownloadeNimeKare();
                        } else {
                            CurrentDownloadingAyasGooya = CurrentDownloadingAyasGooya
                                    .replaceAll(Utility.GetFileName(soraID, ayaNum),
                                            "");
                            PlayAyahGooya(realPageNum, soraID, ayaNum);

                            // Call Next Ayah Audio
                            if (!play_ghari_active) //Only the translation is played
                                DownlaodNextAyahAudioGooya(soraID, ayaNum);

                        }
                    }
                } catch (Exception ex) {

                }

            }
        }
///////////////////////////////////////


        ////////////////////////////////////////////TARJOME GOOYA
        // usually, subclasses of AsyncTask are declared inside the activity class.
        // that way, you can easily modify the UI thread from here
        public class DownloadTaskNextAudioGooya extends AsyncTask<String, Integer, String> {

            private Context context;
            private PowerManager.WakeLock mWakeLock;
            private int fileLength;

            public DownloadTaskNextAudioGooya(Context context) {
                this.context = context;
            }


            /**
             * Prefetches the translation file for the aya after soraID and ayaNum, using
             * GetNextAyahFileName for both the server name and the local name.
             */
            @Override
            protected String doInBackground(String... sUrl) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                GhariInfo.str_ghari(PreferenceManager
                        .getDefaultSharedPreferences(getActivity())
                        .getInt("ghariIndex", 0));
                try {

                    String urlString = "https://everyayah.com/data/translations/" + QSimplePageActivity.ghari_gooya + "/" + Utility.GetNextAyahFileName(soraID, ayaNum) + ".mp3";

                    URL url = new URL(urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    // might be -1: server did not report the length
                    fileLength = connection.getContentLength();

                    // download the file
                    new File(context.getFilesDir() + "/pen_tmp/audio/" + QSimplePageActivity.ghari_gooya + "/")
                            .mkdirs();
                    File testFile = new File(context.getFilesDir() + "/pen_tmp/audio/"
                            + QSimplePageActivity.ghari_gooya + "/" + Utility.GetNextAyahFileName(soraID, ayaNum));

                    input = connection.getInputStream();
                    output = new FileOutputStream(testFile);

                    byte data[] = new byte[4096];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // allow canceling with back button
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }

                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    DeleteDownloadeNimeKare();
                    return e.toString();
                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
                return null;
            }

            private void DeleteDownloadeNimeKare() {
                new File(context.getFilesDir() + "/pen_tmp/audio/" + QSimplePageActivity.ghari_gooya
                        + "/").mkdirs();
                File testFile = new File(context.getFilesDir()
                        + "/pen_tmp/audio/" + QSimplePageActivity.ghari_gooya + "/"
                        + Utility.GetNextAyahFileName(soraID, ayaNum));
                if (testFile.exists())
                    testFile.delete();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // take CPU lock to prevent CPU from going off if the user
                // presses the power button during download
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        getClass().getName());
                mWakeLock.acquire();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

            }

            @Override
            protected void onPostExecute(String result) {

                mWakeLock.release();

                File testFile = new File(context.getFilesDir()
                        + "/pen_tmp/audio/" + QSimplePageActivity.ghari_gooya + "/"
                        + Utility.GetNextAyahFileName(soraID, ayaNum));

                try {
                    if (testFile.exists()) {
                        if (testFile.length() != fileLength) {
                            DeleteDownloadeNimeKare();
                        } else {
                            CurrentDownloadingAyasGooya = CurrentDownloadingAyasGooya.replaceAll(Utility.GetNextAyahFileName(soraID, ayaNum), "");

                            // Starts the next part only when nothing is playing, preferring
                            // recitation when it is enabled.
                            if (!player.isPlaying()) {
                                if (play_ghari_active) //Ghari chosen
                                    PlayAyah(pnum, soraID, ayaNum);
                                else if (play_gooya_active)
                                    PlayAyahGooya(pnum, soraID, ayaNum);


                            }
                        }
                    }
                } catch (Exception ex) {

                }

            }
        }
//////////////////////////////////////////////////////////////////


        // usually, subclasses of AsyncTask are declared inside the activity class.
        // that way, you can easily modify the UI thread from here
        public class DownloadTaskAudio extends AsyncTask<String, Integer, String> {

            private Context context;
            private PowerManager.WakeLock mWakeLock;
            private int fileLength;

            public DownloadTaskAudio(Context context) {
                this.context = context;
            }

            /**
             * Downloads the recitation file for the current soraID and ayaNum, using the ghariUrl
             * preference as prefix, into pen_tmp/audio/<ghari>/.
             */
            @Override
            protected String doInBackground(String... sUrl) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                GhariInfo.str_ghari(prefs.getInt("ghariIndex", 0));
                try {

                    String ghariUrl = prefs.getString("ghariUrl",
                            "https://everyayah.com/data/Parhizgar_48kbps/");

                    // For example, sura 36, aya 12 requests prefix + 036012.mp3 and saves it
                    // locally as 036012.
                    String urlString = ghariUrl + Str_Page(soraID) + Str_Page(ayaNum) + ".mp3";

                    URL url = new URL(urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    // might be -1: server did not report the length
                    fileLength = connection.getContentLength();

                    // download the file
                    new File(context.getFilesDir() + "/pen_tmp/audio/" + ghari + "/")
                            .mkdirs();
                    File testFile = new File(context.getFilesDir() + "/pen_tmp/audio/"
                            + ghari + "/" + Str_Page(soraID) + Str_Page(ayaNum));

                    input = connection.getInputStream();
                    output = new FileOutputStream(testFile);

                    byte data[] = new byte[4096];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // allow canceling with back button
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }

                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    DeleteDownloadeNimeKare();
                    return e.toString();
                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
                return null;
            }

            private void DeleteDownloadeNimeKare() {
                new File(context.getFilesDir() + "/pen_tmp/audio/" + ghari
                        + "/").mkdirs();
                File testFile = new File(context.getFilesDir()
                        + "/pen_tmp/audio/" + ghari + "/"
                        + Str_Page(soraID) + Str_Page(ayaNum));
                if (testFile.exists())
                    testFile.delete();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // take CPU lock to prevent CPU from going off if the user
                // presses the power button during download
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        getClass().getName());
                mWakeLock.acquire();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

            }

            @Override
            protected void onPostExecute(String result) {

                mWakeLock.release();

                if (result != null) {
                    Toast.makeText(
                            context,
                            "خطا در هنگام دانلود. لطفا اتصال خود را بررسی کنید و یا بعداً دوباره تلاش کنید: ",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                File testFile = new File(context.getFilesDir()
                        + "/pen_tmp/audio/" + ghari + "/"
                        + Utility.GetFileName(soraID, ayaNum));

                try {
                    if (testFile.exists()) {
                        if (testFile.length() != fileLength) {
                            DeleteDownloadeNimeKare();
                        } else {
                            CurrentDownloadingAyas = CurrentDownloadingAyas
                                    .replaceAll(Utility.GetFileName(soraID, ayaNum),
                                            "");
                            // After a verified download, the aya plays and the following aya is
                            // prefetched: its translation if that mode is on, otherwise its
                            // recitation.
                            PlayAyah(realPageNum, soraID, ayaNum);

                            // Call Next Ayah Audio
                            if (play_gooya_active)
                                DownlaodNextAyahAudioGooya(soraID, ayaNum);
                            else if (play_ghari_active)
                                DownlaodNextAyahAudio(soraID, ayaNum);
                        }
                    }
                } catch (Exception ex) {

                }

            }
        }

        /**
         * Row adapter that pairs each Arabic line with its translation. The three typefaces are
         * loaded once in the constructor rather than for every row.
         */
        public class ListQSimple extends ArrayAdapter<String> {
            private final Activity context;
            private final String[] arabic, farsi;
            private final int listRowId;
            Typeface tfzar, tfsym, tfqoran;

            public ListQSimple(Activity context, String[] arabic, String[] farsi, int listRowId) {

                super(context, listRowId, arabic);
                this.context = context;
                this.arabic = arabic;
                this.farsi = farsi;
                this.listRowId = listRowId;
                tfzar = Typeface.createFromAsset(context.getAssets(), "fonts/" + Utility.font_matn_farsi);
                tfsym = Typeface.createFromAsset(getActivity().getAssets(), "fonts/sym");
                tfqoran = Typeface.createFromAsset(getActivity().getAssets(), "fonts/uthman.ttf");

            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {

                LayoutInflater inflater = context.getLayoutInflater();
                // A new row is inflated on every call, and each row reads its values by position
                // from the fragment's parallel arrays.
                View rowView = inflater.inflate(listRowId, null, true);
                TextView txt_arabic = (TextView) rowView.findViewById(R.id.txt_arabic);
                TextView txt_farsi = (TextView) rowView.findViewById(R.id.txt_farsi);
                TextView tvSurah = (TextView) rowView.findViewById(R.id.tvSurah);
                tvSurah.setTypeface(tfsym);
                // A sura title line is shown above rows with aya number 0, except for the first
                // row of the page.
                if (Integer.valueOf(ayaStr[position]) == 0 && position > 0) {
                    tvSurah.setVisibility(View.VISIBLE);
                    tvSurah.setText(Utility.GetSymbolicSurahNameFull()[soraInt[position] - 1]);
                } else {
                    tvSurah.setVisibility(View.GONE);

                }
                txt_arabic.setText(arabic[position]);
                txt_arabic.setTypeface(tfqoran);
                txt_farsi.setText(farsi[position]);
                // The translation size comes from tv_tarjomeh_size in sp, defaulting to 14 sp.
                // trans_active hides the translation line entirely.
                txt_farsi.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.getFloat("tv_tarjomeh_size", 14));

                txt_farsi.setTypeface(tfzar);
                txt_farsi.setVisibility(trans_active ? View.VISIBLE : View.GONE);

                return rowView;
            }
        }


        /**
         * Zero-pads to three digits: 7 gives 007, 45 gives 045, and 114 stays 114. Values of 1000
         * or more are left as they are, and negative values get the 00 prefix.
         */
        private String Str_Page(int mnumber) {

            String numstr = "";
            if (mnumber < 10)
                numstr = "00" + String.valueOf(mnumber);
            else if ((mnumber > 9) && (mnumber < 100))
                numstr = "0" + String.valueOf(mnumber);
            else if (mnumber > 99)
                numstr = String.valueOf(mnumber);
            return numstr;
        }
    }

    /**
     * Downloads the whole-sura audio file for SoraNum into pen_tmp/audio/Heaven/. It resumes a
     * partial file and reports progress to mProgressDialog, which DownloadAudio must create before
     * calling execute.
     */
    public class DownloadTaskAudio extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTaskAudio(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            // RandomAccessFile lets writing start at the resume offset instead of at the start of
            // the file.
            RandomAccessFile output = null;
            HttpURLConnection connection = null;
            Long downloadedBytes = 0L;
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(QSimplePageActivity.this);
            GhariInfo.str_ghari(prefs.getInt("ghariIndex", 0));

            GlobalClass mvar = (GlobalClass) getApplicationContext();
            try {

                String urlString = "https://audio.example/qpen/voice3d/sur"
                        + Utility.Str_Page(SoraNum) + ".mp3";

                new File(context.getFilesDir() + "/pen_tmp/audio/Heaven/")
                        .mkdirs();
                File testFile = new File(context.getFilesDir()
                        + "/pen_tmp/audio/Heaven/"
                        + Utility.Str_Page(SoraNum));

                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                // When a partial file exists, only the bytes after its current length are
                // requested. For example, a 1,000-byte file sends Range: bytes=1000-.
                if (testFile.exists()) {
                    connection.setAllowUserInteraction(true);
                    connection.setRequestProperty("Range",
                            "bytes=" + testFile.length() + "-");
                }

                // Timeouts are in milliseconds: 14 seconds to connect and 50 seconds between
                // reads.
                connection.setConnectTimeout(14000);
                connection.setReadTimeout(50000);

                connection.connect();

                // expect a 2xx response, so we don't mistakenly save error
                // report instead of the file
                if (connection.getResponseCode() / 100 != 2) {
                    return "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage();
                }

                // A Content-Range header means the server honoured the range. Without it a full
                // body is coming, so the old partial file is deleted and writing starts at 0.
                String rangeKey = connection
                        .getHeaderField("content-range");

                // For Content-Range bytes 1000-4999/5000, substring(6) drops the unit and the
                // space, and the part before the dash gives 1000.
                if (rangeKey != null) {
                    // resume from the first byte of the returned range
                    downloadedBytes = Long.valueOf(rangeKey.substring(6).split("-")[0]);
                } else {
                    if (testFile.exists()) {

                        testFile.delete();
                    }

                }

                // might be -1: server did not report the length
                fileLength = connection.getContentLength()
                        + downloadedBytes;

                // download the file
                input = new BufferedInputStream(
                        connection.getInputStream());

                // The expected total is the remaining Content-Length plus the resume offset, for
                // example 4000 + 1000 = 5000. Writing starts after seeking to that offset.
                output = new RandomAccessFile(testFile, "rw");
                output.seek(downloadedBytes);

                byte[] data = new byte[1024];
                int soFar = 0;
                int count;
                // soFar holds the total bytes on disk, including those saved before a resume, so
                // the progress bar continues from where the earlier attempt stopped.
                while ((count = input.read(data, 0, data.length)) != -1 && soFar != 8161972) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    downloadedBytes += count;
                    soFar = downloadedBytes.intValue();

                    // With no reported length and no resume, fileLength is -1 and nothing is
                    // published, so the dialog stays indeterminate.
                    if (fileLength > 0) {
                        publishProgress(soFar);

                    }

                    // writing data to file
                    output.write(data, 0, count);
                }

            } catch (Exception e) {
                // Errors leave the partial file in place, so the next attempt resumes from its
                // length.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to
            // false
            mProgressDialog.setIndeterminate(false);
            // Runs only after a positive fileLength has been seen; the long total is cast to int
            // for the dialog.
            mProgressDialog.setMax((int) fileLength);
            mProgressDialog.setProgress(progress[0]);

        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the wake
            // lock has to be released here as well.
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {

            mWakeLock.release();
            mProgressDialog.dismiss();
            publishProgress(0);
            if (result != null) {
                Toast.makeText(
                        context,
                        "خطا در هنگام دانلود. لطفا اتصال خود را بررسی کنید و یا بعداً دوباره تلاش کنید: ",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "صوت دانلود شد", Toast.LENGTH_SHORT)
                        .show();
                // After a successful download PlayPage is called with no existing player, so it
                // repeats the size check and then starts playing.
                File testFile = new File(context.getFilesDir()
                        + "/pen_tmp/audio/Heaven/"
                        + Utility.Str_Page(SoraNum));

                try {
                    if (testFile.exists()) {
                        PlayPage();
                    }
                } catch (Exception ex) {

                }
            }

        }
    }


    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper.
     * UpdateSongTime reposts itself on it.
     */
    private Handler myHandler = new Handler();
    private SeekBar seekbar;
    private ImageView PlayPause;
    /**
     * Sura number for the whole-sura audio path. It indexes Surah_File_Len and names the file
     * under Heaven/.
     */
    public int SoraNum;
    public int[] Surah_File_Len;
    /**
     * Total expected bytes of the running whole-sura download, including any resumed part;
     * onProgressUpdate reads it.
     */
    public long fileLength;
    public int fullPagePositin;
    /**
     * Created by DownloadAudio, then shown, updated and dismissed by the outer DownloadTaskAudio.
     */
    ProgressDialog mProgressDialog;
    public String[] resultStr = null;
    public String[] pageStr = null;
    public int[] pageInt = null;
    public String[] soraStr = null;
    public int[] soraInt = null;
    public int[] ayaInt = null;
    public String[] ayaStr = null;
    public String[] ayatArabic = null;
    public String[] ayatFarsi = null;
    public int[] idInt = null;
    private int ayahEffect = 1;


    /**
     * Moves the seek bar to the player's position every 100 ms. It reposts itself only while
     * player is non-null, so the loop ends on the first run after a completion listener clears the
     * player. An exception from the player also ends it, because the repost is then skipped.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            if (player != null)
                try {
                    // getCurrentPosition is in milliseconds, the same unit as the seek bar's max,
                    // which was set from getDuration.
                    double startTime = player.getCurrentPosition();

                    int currentSecond = (int) startTime;
                    seekbar.setProgress(currentSecond);
                    myHandler.postDelayed(this, 100);

                } catch (Exception ex) {
                }
        }
    };

}
