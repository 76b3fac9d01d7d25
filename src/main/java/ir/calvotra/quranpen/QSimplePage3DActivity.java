/*
 * Shows the ayat of one surah in an animated list, Arabic text beside its translation, and plays a
 * per-surah audio file kept under the app's files directory. RefreshList loads the rows from two
 * databases into parallel arrays, keyed by the surah number held in the application object, and
 * copies that number into SoraNum. PlayPage, PromptDownload and DownloadTaskAudio all work from
 * SoraNum and the same file name. PlayPage plays the file only when its length equals the entry in
 * Surah_File_Len and otherwise offers a download, and a finished download calls PlayPage again.
 * While a player exists, a Handler runnable moves the seek bar every 100 ms.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.twotoasters.jazzylistview.JazzyListView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class QSimplePage3DActivity extends Activity {

    /**
     * Parallel arrays filled by RefreshList with one slot per row of the surah's cursor, so index
     * i in each array describes the same ayah.
     */
    public String[] resultStr = null, pageStr = null, soraStr = null, ayaStr = null, ayatArabic = null, ayatFarsi = null;
    public int[] ayaInt = null, soraInt = null, pageInt = null, idInt = null;
    private JazzyListView wordsListView;
    GlobalClass globalVariable;
    ProgressDialog mProgressDialog;
    static SharedPreferences sp;
    private MediaPlayer player;
    private ImageView PlayPause;
    private SeekBar seekbar;
    /**
     * Transition effect id handed to the JazzyListView in RefreshList.
     */
    private int ayahEffect = 1;
    public int SoraNum;
    /**
     * Total expected bytes of the current download, written by the background thread and read in
     * onProgressUpdate to set the dialog's maximum; when resuming it includes the bytes already on
     * disk.
     */
    public long fileLength;
    public int fullPagePositin;
    /**
     * Expected byte size of each surah's audio file, indexed directly by surah number, so index 0
     * is never set and entries not assigned in RefreshList stay 0.
     */
    public int[] Surah_File_Len;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qsimple_page3_d);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));
        RefreshList();
    }

    /**
     * Rebuilds the screen for the surah number currently in the application object, reallocating
     * every array; it runs from onCreate and again after that number is changed.
     */
    private void RefreshList() {
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // 115 slots let surah numbers 1 to 114 be used as indexes without subtracting one.
        Surah_File_Len = new int[115];
        Surah_File_Len[1]=3889296;
        Surah_File_Len[3]=24550088;
        Surah_File_Len[5]=13671655;
        Surah_File_Len[7]=29085990;
        Surah_File_Len[11]=16739451;
        Surah_File_Len[13]=9810732;
        Surah_File_Len[14]=28634071;
        Surah_File_Len[15]=15741573;
        Surah_File_Len[20]=15739508;
        Surah_File_Len[21]=19319329;
        Surah_File_Len[25]=14963149;
        Surah_File_Len[27]=39138953;
        Surah_File_Len[31]=17550679;
        Surah_File_Len[35]=44687361;
        Surah_File_Len[36]=25625427;
        Surah_File_Len[37]=27064112;
        Surah_File_Len[39]=29618863;
        Surah_File_Len[42]=18336080;
        Surah_File_Len[45]=19609785;
        Surah_File_Len[47]=17997657;
        Surah_File_Len[50]=14124623;
        Surah_File_Len[51]=13403859;
        Surah_File_Len[52]=10687441;
        Surah_File_Len[54]=31275051;
        Surah_File_Len[55]=15181783;
        Surah_File_Len[56]=17195859;
        Surah_File_Len[57]=9239198;
        Surah_File_Len[59]=8503565;
        Surah_File_Len[61]=8385359;
        Surah_File_Len[67]=23156194;
        Surah_File_Len[68]=21850072;
        Surah_File_Len[69]=11051475;
        Surah_File_Len[70]=8670293;
        Surah_File_Len[72]=6951131;
        Surah_File_Len[76]=11589841;
        Surah_File_Len[77]=17969321;
        Surah_File_Len[78]=7837775;
        Surah_File_Len[81]=4777301;
        Surah_File_Len[82]=8426243;
        Surah_File_Len[83]=6001501;
        Surah_File_Len[85]=12533736;
        Surah_File_Len[88]=4616021;
        Surah_File_Len[89]=12715574;
        Surah_File_Len[90]=3905617;
        Surah_File_Len[92]=8709435;
        Surah_File_Len[96]=9215141;
        Surah_File_Len[98]=6834888;
        Surah_File_Len[101]=4865230;
        Surah_File_Len[107]=3521492;

        final Typeface sym_font = Typeface.createFromAsset(getAssets(), "fonts/sym");
        TextView msgTv = (TextView) findViewById(R.id.tvMsg);
        msgTv.setTypeface(sym_font);

        seekbar = (SeekBar) findViewById(R.id.seekBar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Before the first play, and after playback completes and the player is released,
                // there is nothing to seek.
                if (player == null)
                    return;
                // Only drags by the user seek; progress set by UpdateSongTime arrives with
                // fromUser false, so it does not loop back into a seek.
                if (fromUser) {
                    player.seekTo(progress);
                    seekbar.setProgress(progress);
                }
            }
        });

        ((ImageView) findViewById(R.id.imgInfo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show3DInfoPopup();
            }
        });

        PlayPause = (ImageView) findViewById(R.id.imgPlay);
        PlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayPage();
            }
        });

        wordsListView = (JazzyListView) findViewById(R.id.listViewAyat);
        wordsListView.setTransitionEffect(ayahEffect);
        TestAdapter mDbHelper = new TestAdapter(this, "ayeh");
        mDbHelper.createDatabase();
        mDbHelper.open();
        // The translation database name comes from the "TranslatorDB" preference, defaulting to
        // "makarem".
        TestAdapter mDbHelperFarsi = new TestAdapter(this, sp.getString("TranslatorDB", "makarem"));
        mDbHelperFarsi.createDatabase();
        mDbHelperFarsi.open();

        globalVariable = (GlobalClass) getApplicationContext();
        // SoraNum holds the surah shown here for the audio path and the download prompt, even if
        // the application object's value changes later.
        SoraNum = globalVariable.soraInt;
        Cursor testdata = mDbHelper.getAyatBySoraId(globalVariable.soraInt);

        final int size = testdata.getCount();
        ayaStr = new String[size];
        ayaInt = new int[size];
        ayatArabic = new String[size];
        ayatFarsi = new String[size];
        idInt = new int[size];
        soraStr = new String[size];
        soraInt = new int[size];
        pageStr = new String[size];
        pageInt = new int[size];
        resultStr = new String[size];


        // With no rows the list's visibility is left as the layout set it and no adapter is
        // attached.
        if (size > 0) {
            wordsListView.setVisibility(View.VISIBLE);
            for (int iCounter = 0; iCounter < size; iCounter++) {

                // Each column is read as text and converted; a value that is not an integer makes
                // Integer.valueOf throw.
                idInt[iCounter] = Integer.valueOf(Utility.GetColumnValue(testdata, "id"));
                ayaStr[iCounter] = Utility.GetColumnValue(testdata, "id_ayeh");
                ayaInt[iCounter] = Integer.valueOf(ayaStr[iCounter]);
                soraStr[iCounter] = Utility.GetColumnValue(testdata, "id_soreh");
                soraInt[iCounter] = Integer.valueOf(soraStr[iCounter]);
                pageStr[iCounter] = Utility.GetColumnValue(testdata, "npage");
                pageInt[iCounter] = Integer.valueOf(pageStr[iCounter]);
                ayatArabic[iCounter] = Utility.GetColumnValue(testdata, "txt_ar");
                // The translation row is found through GetAyahId, which opens its own "ayeh"
                // database on each call, so this loop makes one extra database round trip per row.
                Cursor AyahFarsiData = mDbHelperFarsi.getAyahTrans(GetAyahId(soraInt[iCounter], ayaInt[iCounter]));

                // Row 0 gets a fixed translation line and keeps its Arabic text without a number;
                // each later row gets its ayah number, passed through Utility.EnglishToArabic,
                // between the ornate parentheses U+FD3F and U+FD3E.
                if (iCounter == 0)
                    ayatFarsi[0] = "به نام خداوند بخشنده ی بخشایگر";
                else {
                    ayatFarsi[iCounter] = Utility.GetColumnValue(AyahFarsiData, "txt");
                    ayatArabic[iCounter] += " \ufd3f" + Utility.EnglishToArabic(ayaStr[iCounter]) + "\ufd3e";
                }
                AyahFarsiData.close();

                //Move to next row
                testdata.moveToNext();
            }
            // The title takes the surah number from row 1, not row 0, and subtracts one to index
            // the name table, so this read needs at least two rows.
            msgTv.setText(Utility.GetSymbolicSurahNameFull()[soraInt[1] - 1]);
            // The adapter receives the two text arrays in the same row order, so each Arabic line
            // lines up with its translation.
            CustomListQSimple adapter = new CustomListQSimple(QSimplePage3DActivity.this, ayatArabic, ayatFarsi, R.layout.list_qsimple);
            wordsListView.setAdapter(adapter);
            mDbHelper.close();
        }
        testdata.close();
        mDbHelperFarsi.close();
    }

    /**
     * Shows an information popup centered over the window, sized to its content and focusable so
     * it takes input focus.
     */
    private void Show3DInfoPopup() {
        final PopupWindow pw = new PopupWindow(this);
        View layout = this.getLayoutInflater().inflate(R.layout.popup_3d_info, null);
        pw.setContentView(layout);
        final Typeface sym_font2 = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
        ((TextView) pw.getContentView().findViewById(R.id.tv3dInfo)).setTypeface(sym_font2);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    /**
     * Asks whether to go on to the 3D surah. The positive button sets the application object's
     * surah to 90 and calls RefreshList, which also resets SoraNum, so later audio calls use surah
     * 90. The negative button opens BuyQuranFarsiActivity and finishes this activity.
     */
    private void Show3DPopup() {
        final PopupWindow pw = new PopupWindow(this);
        View layout = this.getLayoutInflater().inflate(R.layout.popup_3d_activate, null);
        pw.setContentView(layout);
        final Typeface sym_font2 = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
        TextView tvQuestion = (TextView) pw.getContentView().findViewById(R.id.tvQuestion);
        final Button btnTrue = (Button) pw.getContentView().findViewById(R.id.btnGoTo3d);
        btnTrue.setTypeface(sym_font2);
        final Button btnFalse = (Button) pw.getContentView().findViewById(R.id.btnGoToQPage);
        btnFalse.setTypeface(sym_font2);
        tvQuestion.setTypeface(sym_font2);
        btnFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(QSimplePage3DActivity.this, BuyQuranFarsiActivity.class);
                startActivity(i);
                pw.dismiss();
                finish();
            }
        });

        btnTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalVariable.soraInt = 90;
                RefreshList();
                pw.dismiss();
            }
        });

        pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pw.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // The player holds native media resources, which are freed here when the activity goes
        // away.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    boolean playing = false;

    /**
     * Toggles pause and resume when a player exists. Otherwise it creates one from the downloaded
     * file, but only if the file's byte length exactly equals the expected size; in every other
     * case, including a partial file left by an interrupted download, it offers a download.
     */
    private void PlayPage() {
        playing = true;
        if (player != null)
            if (player.isPlaying()) {
                player.pause();
                playing = false;
            } else {
                player.start();
                playing = true;
                // Resuming sets the seek bar's max to the track duration and restarts the 100 ms
                // position updates.
                seekbar.setMax(player.getDuration());
                seekbar.setClickable(true);
                seekbar.setProgress(player.getDuration());
                myHandler.postDelayed(UpdateSongTime, 100);
            }


        else {
            // While this activity is in front, the hardware volume keys then adjust the media
            // stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // This is the same path DownloadTaskAudio writes to, so a finished download is the
            // file played here.
            File checkfileExist = new File(getApplicationContext().getFilesDir() + "/pen_tmp/audio/Heaven/" + Utility.Str_Page(SoraNum));
            try {
                if (checkfileExist.exists()) {
                    if (AudioSizeIsOK(SoraNum, checkfileExist.length())) {
                        player = new MediaPlayer();
                        player.setDataSource(getApplicationContext().getFilesDir() + "/pen_tmp/audio/Heaven/" + Utility.Str_Page(SoraNum));
                        player.prepare();
                        player.start();
                        seekbar.setMax(player.getDuration());
                        seekbar.setClickable(true);
                        seekbar.setProgress(player.getDuration());
                        myHandler.postDelayed(UpdateSongTime, 100);

                        // On completion the player is released and set to null, which also stops
                        // UpdateSongTime, and the next tap goes through the file check again.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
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

            } catch (Exception e) {
                // A file that fails to load leaves no player behind, so the next tap checks it again.
                if (player != null) {
                    player.release();
                    player = null;
                }
                PromptDownload();
            }
        }
    }

    /**
     * Asks before downloading. The size shown is the expected byte count divided twice by 1024
     * with integer division: for surah 1, 3889296 shows as 3 megabytes, and a surah with no entry
     * shows 0.
     */
    private void PromptDownload() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        DownloadAudio();
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                        return;
                }
            }
        };
        new AlertDialog.Builder(QSimplePage3DActivity.this).setMessage("آیا مایل به دانلود فایل صوتی سه بعدی برای این سوره با حجم " + Utility.EnglishToArabic(String.valueOf(Surah_File_Len[SoraNum]/1024/1024)) + " مگابایت هستید؟").setPositiveButton("بله", dialogClickListener).setNegativeButton("خیر", dialogClickListener).show();
    }

    /**
     * The comparison is exact, so a file even one byte short fails and leads to the download
     * prompt, and the download then resumes from the file's current length.
     */
    private boolean AudioSizeIsOK (int sora, long audioSize){
        return Surah_File_Len[sora] == audioSize;
    }

    /**
     * Created on the thread that builds the activity, so posted runnables run on the main thread,
     * where the seek bar may be touched.
     */
    private Handler myHandler = new Handler();

    /**
     * Reposts itself every 100 ms while a player exists, and stops once player is null or a call
     * on the player throws.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {

            if (player != null) {
                try {
                    double startTime = player.getCurrentPosition();
                    seekbar.setProgress((int) startTime);
                    myHandler.postDelayed(this, 100);
                } catch (Exception e) {
                    return;
                }
            }
        }

    };

    /**
     * Returns true when the stored "essedes" preference matches "essed" followed by
     * Utility.IMEINumber; String.matches treats that text as a regular expression over the whole
     * value. It reads the static sp, which is assigned only in RefreshList.
     */
    public static Boolean checkBuy(Context c) {
        String essed = "essed" + Utility.IMEINumber;
        String essedESC = sp.getString("essedes", "hich");
        if (essedESC.matches(essed))
            return true;
        else
            return false;
    }

    /**
     * Builds a progress dialog that stays indeterminate until the first progress update; the stop
     * button and any other cancel of the dialog reach the cancel listener, which cancels the task
     * with interruption.
     */
    private void DownloadAudio() {
        final DownloadTaskAudio downloadTask = new DownloadTaskAudio(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage("دانلود ترجمه ی گویای سه بُعدی این سوره:");
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "توقف دانلود", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mProgressDialog.cancel();
            }
        });
        downloadTask.execute("https://pages-host.example/QuranFullPage/pages/page440");
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });
    }

    /**
     * Turns a surah and ayah pair into the row id used by the translation database. It takes "id"
     * from the "ayeh" database and subtracts surah minus 1 below surah 9, or surah minus 2 from
     * surah 9 on. For example, id 20 in surah 3 gives 18, and id 1200 in surah 10 gives 1192.
     */
    public int GetAyahId(int sora_id, int ayah_id) {
        int ayahIdSelected;
        TestAdapter ayehDb = new TestAdapter(this, "ayeh");
        ayehDb.createDatabase();
        ayehDb.open();

        Cursor mCursor = ayehDb.getRealAyahId(sora_id, ayah_id);
        ayahIdSelected = Integer.valueOf(Utility.GetColumnValue(mCursor, "id")) - (sora_id < 9 ? sora_id - 1 : sora_id - 2);
        mCursor.close();
        ayehDb.close();
        return ayahIdSelected;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the options menu has no items.
        return true;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_qsimple_page3_d, container, false);
            return rootView;
        }
    }


    /**
     * Downloads the current surah's audio into the file PlayPage reads, resuming from any bytes
     * already on disk. It returns null on success or cancellation and an error text otherwise, and
     * onPostExecute shows a toast for that text.
     */
    public class DownloadTaskAudio extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTaskAudio(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            Long upTo = 0L;
            GhariInfo.str_ghari(PreferenceManager.getDefaultSharedPreferences(QSimplePage3DActivity.this).getInt("ghariIndex", 0));
            GlobalClass globalVariable = (GlobalClass) getApplicationContext();

            RandomAccessFile output = null;
            HttpsURLConnection connection = null;
            InputStream input = null;

            try {

                File savePathFile = new File(context.getFilesDir() + "/pen_tmp/audio/Heaven/");     //path for the voice files
                savePathFile.mkdirs();
                File fullName = new File(context.getFilesDir() + "/pen_tmp/audio/Heaven/" + Utility.Str_Page(SoraNum));
                URL url = new URL("https://voice-host.example/qpen/voice3d/sur" + Utility.Str_Page(SoraNum) + ".mp3");
                connection = (HttpsURLConnection) url.openConnection();
                //set range to resume download
                if (fullName.exists()) {
                    // If a partial file exists, only the bytes from its current length are
                    // requested; a 1000-byte file sends "bytes=1000-".
                    connection.setAllowUserInteraction(true);
                    connection.setRequestProperty("Range", "bytes=" + fullName.length() + "-");
                }
                connection.setConnectTimeout(14000);
                connection.setReadTimeout(50000);
                connection.connect();
                // expect HTTP 2xx, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() / 100 != 2) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // check for file size to start or continue download
                String range = connection.getHeaderField("content-range");
                // A Content-Range value such as "bytes 1000-4999/5000" loses its first six
                // characters and is cut at the first dash, giving 1000 as the resume offset.
                if (range != null) {
                    upTo = Long.valueOf(range.substring(6).split("-")[0]);
                }
                // Without a Content-Range header the whole file is sent, so the old partial copy
                // is deleted and writing starts at offset 0.
                if (range == null && fullName.exists())
                    fullName.delete();
                // getContentLength counts only the bytes in this response, so the offset is added
                // back to get the full file size.
                fileLength = connection.getContentLength() + upTo;
                input = new BufferedInputStream(connection.getInputStream());
                output = new RandomAccessFile(fullName, "rw");
                // Writing continues where the partial file ended; opening with "rw" keeps the
                // existing content.
                output.seek(upTo);
                byte data[] = new byte[1024];
                int count;
                int sum = 0;
                while (((count = input.read(data, 0, 1024)) != -1) && (sum != 8161972)) {
                    // allow canceling
                    if (isCancelled()) {
                        // Returning here leaves the partial file on disk, so the next download
                        // resumes from it with a Range request.
                        input.close();
                        return null;
                    }
                    upTo += count;
                    // The published progress is the absolute position in the file, which matches
                    // the maximum set from fileLength.
                    sum = upTo.intValue();

                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress(sum);
                    output.write(data, 0, count);
                }


            } catch (Exception e) {
                // Any failure, including the 14 second connect and 50 second read timeouts,
                // becomes a non-null result that onPostExecute reports.
                return e.toString();
            } finally {
                // Streams and the connection are closed here on every path, including cancellation
                // and errors.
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
            // take CPU lock to prevent CPU from going off if the user presses the power button
            // during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running through the download. It is taken here and
            // released in onPostExecute, or in onCancelled when the download is stopped.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax((int) fileLength);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled() {
            // For a cancelled task AsyncTask calls this instead of onPostExecute, so the wake lock
            // is released here too; the dialog was already closed by the cancel.
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            mProgressDialog.dismiss();
            publishProgress(0);

            if (result != null)
                Toast.makeText(context, "خطا در هنگام دانلود. لطفا اتصال خود را بررسی کنید و یا بعداً دوباره تلاش کنید: " , Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(context, "صوت دانلود شد", Toast.LENGTH_SHORT).show();
                // PlayPage checks the exact size again, so a download that ended short leads back
                // to the download prompt instead of playback.
                File checkfileExist = new File(context.getFilesDir() + "/pen_tmp/audio/Heaven/" + Utility.Str_Page(SoraNum));
                try {
                    if (checkfileExist.exists()) {
                        PlayPage();
                    }

                } catch (Exception e) {
                }
            }
        }
    }

}
