/*
 * Shows the commentary for the current verse, read from one of four downloadable SQLite databases
 * chosen in a spinner, and downloads and extracts a database that is chosen but not yet on the
 * device. The chosen key and spinner position are kept in default SharedPreferences under "tafsir"
 * and "TafsirIndex". TafsirChanged writes them, and RefreshPage reads them back, along with the
 * surah and verse numbers, to decide what to show. When File_Exists fails for a chosen key,
 * RefreshPage asks whether to download. DownloadTask then fetches the zip in the background,
 * extracts it with UnzipAlmizan and restarts the activity, while a failure or a refusal restores
 * the previous choice through ResetTafsirMenu.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds the selection state shared by the spinner listener, RefreshPage and the download task.
 * prev_tafsir_db and prev_tafsir_index remember the last choice that displayed, so a failed or
 * refused download can fall back to it.
 */
public class TafsirTextActivity extends Activity {



    // Variables:
    private boolean done_first_show;
    /**
     * The verse number, surah number and pnum are reloaded from preferences on every RefreshPage,
     * each defaulting to 1.
     */
    private int ayaNum;
    private int soraID;
    private int pnum;
    private Context context;
    /**
     * ARGB string for Color.parseColor: the leading 66 is the alpha byte, so dropdown rows get a
     * partly transparent tint.
     */
    private String colorDropdown = "#66bbffbf";
    public int[] tafsirID;

    /**
     * Key of the selected database: none, nemo, almiz, nur or brn. It names both the downloaded
     * zip and the extracted .db file under pen_tmp/tfs.
     */
    private String tafsir_db="none";
    /**
     * Fallback key written back by ResetTafsirMenu. RefreshPage updates it only after a database
     * has been found and read.
     */
    private String prev_tafsir_db="hich";
    /**
     * Spinner position matching prev_tafsir_db, from 1 for nemo to 4 for brn.
     */
    int prev_tafsir_index=0;

    TextView tvTafsir;
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tafsir_text);
        Utility.fixPaddingAndroid15(this.getWindow(),this.findViewById(android.R.id.content));

        SharedPreferences defPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Spinner Navigation:
        spinnerTafsir = (Spinner) findViewById(R.id.spinnerTafsir);
        // Positions must match the mapping in TafsirChanged and the indexes RefreshPage assigns: 0
        // is the placeholder for no choice, then nemo, almiz, nur and brn.
        String[] listTafsir = {
                "انتخاب تفسیر",
                "تفسیر نمونه",
                "تفسیر المیزان",
                "تفسیر نور",
                "تفسیر روایی برهان"
        };
        // Both overrides apply the font named by Utility.font_matn_farsi, one to the closed
        // spinner and one to each dropdown row. The typeface is created from assets on every call.
        ArrayAdapter<String> tafsirAdapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_dropdown_item, listTafsir) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Typeface externalFont=Typeface.createFromAsset(getAssets(), "fonts/" +Utility.font_matn_farsi);
                ((TextView) v).setTypeface(externalFont);
                return v;
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View dv = super.getDropDownView(position,convertView,parent);
                Typeface externalFont=Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) dv).setTypeface(externalFont);
                // Only dropdown rows get the tinted background.
                dv.setBackgroundColor(Color.parseColor(colorDropdown));
                return dv;
            }
        };
        tafsirAdapter.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerTafsir.setAdapter(tafsirAdapter);
        spinnerTafsir.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback only sets the flag. Later ones, including those caused by
                // ResetTafsirMenu's setSelection, save the new choice and redraw.
                if (done_first_show)
                    TafsirChanged(position);
                done_first_show = true;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The listener is already attached, but the spinner's first report of this selection is
        // kept from TafsirChanged by done_first_show: RefreshPage below already shows it.
        prev_tafsir_index = defPreferences.getInt("TafsirIndex", 0);
        spinnerTafsir.setSelection(prev_tafsir_index);


        // progress dialogue
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("در حال دانلود فایل، لطفا تا اتمام دانلود صبور باشید");
        // Starts indeterminate. onProgressUpdate switches it to a bar once the total size is
        // known.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The back key and outside touches cannot cancel it, so the stop button below is the only
        // way to cancel.
        mProgressDialog.setCancelable(false);
        // cancel() fires the OnCancelListener set in Download_File, which cancels the task so that
        // onCancelled releases the wake lock. The partial zip stays on disk for a later resumed
        // download.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "توقف دانلود", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mProgressDialog.cancel();
                ResetTafsirMenu();
            }
        });


        // Shows the saved choice, or offers a download if its database is missing.
        RefreshPage();
    }


    Spinner spinnerTafsir;
    ProgressDialog mProgressDialog;
    /**
     * Total expected bytes. It is written by doInBackground on the worker thread and read on the
     * UI thread by onProgressUpdate, and it includes any bytes already on disk when resuming.
     */
    public long fileLength;
    // for downloading
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            HttpURLConnection connection = null;
            RandomAccessFile fileOutput = null;
            // Byte offset where writing begins. After the loop it holds the offset just past the
            // last byte written.
            Long addr = new Long(0);
            try {
                new File(context.getFilesDir() + "/pen_tmp/tfs/").mkdirs();
                File newFile = new File(context.getFilesDir() + "/pen_tmp/tfs/" + tafsir_db + ".zip");
                // The file name comes from tafsir_db as it stands when the task runs.
                URL url = new URL("https://qpen-files.example/qpen/tfs/" + tafsir_db + ".zip");
                connection = (HttpURLConnection) url.openConnection();
                // resume a partial download
                if (newFile.exists()) {
                    // A leftover zip from a stopped download makes the request ask only for the
                    // bytes after its current length. For example, a 1000-byte file sends Range:
                    // bytes=1000-.
                    connection.setAllowUserInteraction(true);
                    connection.setRequestProperty("Range", "bytes=" + newFile.length() + "-");
                }
                connection.setConnectTimeout(14000);
                connection.setReadTimeout(50000);
                connection.connect();
                // expect HTTP 2xx, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() / 100 != 2) {
                    // Integer division groups status codes by hundreds: 200 and 206 give 2 and
                    // pass, while 416 gives 4 and ends the task with this text as its error
                    // result.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                String contentRange = connection.getHeaderField("content-range");
                if (contentRange != null) {
                    // substring(6) drops the "bytes " prefix. For "bytes 1000-4999/5000" the split
                    // yields "1000", so writing resumes at offset 1000.
                    String[] rangeParts = contentRange.substring(6).split("-");
                    addr = Long.valueOf(rangeParts[0]);
                }
                // Without Content-Range the server is sending the whole file from byte 0, so any
                // partial file is removed and addr stays 0.
                if (contentRange == null)
                    if (newFile.exists())
                        newFile.delete();
                // Content length counts only the bytes in this response, so the resume offset is
                // added: 4000 remaining plus 1000 on disk gives 5000.
                fileLength = connection.getContentLength() + addr;
                input = new BufferedInputStream(connection.getInputStream());
                // Mode rw opens an existing partial file without truncating it, and seek places
                // the new bytes right after the ones kept.
                fileOutput = new RandomAccessFile(newFile, "rw");
                fileOutput.seek(addr);
                byte data[] = new byte[1024];
                int count;
                int index = 0;
                while ((count = input.read(data, 0, 1024)) != -1) {
                    if (index == 8161972)
                        break;
                    // Progress is reported as the absolute byte offset, which matches the maximum
                    // set from fileLength.
                    addr += count;
                    index = addr.intValue();
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress(index);
                    fileOutput.write(data, 0, count);
                }
                // unzipping here, off the UI thread! File_Exists later looks for "<tafsir_db>.db" in
                // this same folder, so the archive is extracted beside the zip. The zip is then
                // deleted: kept whole, it would make the next download ask for a range past its end.
                String Address = newFile.getParentFile().getCanonicalPath() + "/";
                UnzipAlmizan(Address + newFile.getName(), Address);
                newFile.delete();

            } catch (Exception e) {
                // Any exception, including a timeout from the limits set above, becomes the error
                // text that onPostExecute treats as failure.
                return e.toString();
            } finally {
                // Streams are closed and the connection dropped on every path, including the early
                // return for a bad status.
                try {
                    if (fileOutput != null)
                        fileOutput.close();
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
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The wake lock is acquired here and released in onPostExecute or onCancelled.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            // Shown here, before the first byte arrives. onPostExecute dismisses it.
            mProgressDialog.show();
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            // setMax takes an int, so the long total is narrowed here. Progress values come from
            // the same int conversion of the offset.
            mProgressDialog.setMax((int) fileLength);
            mProgressDialog.setProgress(progress[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. On failure, the previous choice is restored and the page
            // redrawn. On success, the zip was already extracted in doInBackground and the activity
            // restarts.
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null){
                Toast.makeText(context, "خطا هنگام دانلود. اتصال اینترنت را بررسی کنید و یا بعداً تلاش کنید", Toast.LENGTH_LONG).show();
                // ResetTafsirMenu puts the previous key back in preferences before RefreshPage
                // reads them, so the page shows the earlier tafsir instead of prompting again.
                ResetTafsirMenu();
                RefreshPage();
            } else {
                Toast.makeText(context, "دانلود انجام شد، برای آماده سازی اولیه کمی صبر کنید...", Toast.LENGTH_LONG).show();

                // reset activity:
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
         }
        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute after cancel, so the wake lock is released here. The
            // dialog was already dismissed by the stop button.
            mWakeLock.release();
        }
    }


    /**
     * Writes the last shown key and index back to preferences and moves the spinner there. When
     * that position differs from the current one, the spinner reports a new selection, which calls
     * RefreshPage again through TafsirChanged. commit writes synchronously, so the values are
     * stored before RefreshPage reads them.
     */
    public void ResetTafsirMenu() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putString("tafsir", prev_tafsir_db).commit();
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putInt("TafsirIndex", prev_tafsir_index).commit();
        spinnerTafsir.setSelection(prev_tafsir_index);
    }

    // Main
    private void RefreshPage() {

        // Init
        context=this;
        // Reads the saved choice and the verse position each time, so the page reflects writes by
        // TafsirChanged and ResetTafsirMenu.
        SharedPreferences defPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        tafsir_db = defPreferences.getString("tafsir", "none");
        int tafsirIndex = defPreferences.getInt("TafsirIndex", 0);
        pnum=defPreferences.getInt("pnum",1);
        soraID=defPreferences.getInt("soraID",1);
        ayaNum=defPreferences.getInt("ayaNum",1);
        GlobalClass allData = (GlobalClass) getApplicationContext();


         // Set Text View font:
        tvTafsir =(TextView) findViewById(R.id.textViewTafsir);
        Typeface tf= Typeface.createFromAsset(getAssets(),"fonts/mitra.ttf");
        tvTafsir.setTypeface(tf);
        // This placeholder stays when the key is none or the database is missing.
        tvTafsir.setText("از فهرست بالا، یکی از تفاسیر را انتخاب نمایید");

        // If Tafsir Exists:
        if( File_Exists() ) {
            // File_Exists returns true for none, and none matches no branch below, so this
            // placeholder is what gets shown.
            String tafsir="از فهرست بالا، یکی از تفاسیر را انتخاب نمایید";
            if (tafsir_db.equals("nemo") ){
                tafsir =GetNemo_Tafsir();
                // The prev values change only here, after a database has been read, so a later
                // failed download falls back to this choice.
                prev_tafsir_db=tafsir_db;
                prev_tafsir_index=1;
            }
            else if (tafsir_db.equals("almiz") ){
                tafsir =GetAlmiz_Tafsir();
                prev_tafsir_db=tafsir_db;
                prev_tafsir_index=2;
            }
            else if (tafsir_db.equals("nur") ){
                tafsir =GetNur_Tafsir();
                prev_tafsir_db=tafsir_db;
                prev_tafsir_index=3;
            }
            else if (tafsir_db.equals("brn") ){
                tafsir =GetBorhan_Tafsir();
                prev_tafsir_db=tafsir_db;
                prev_tafsir_index=4;
            }
            // A getter returns null when its database will not open, and TextView shows null as
            // empty text.
            tvTafsir.setText(tafsir);
        }

            // If not exists, but should be downloaded:
        else if ( !tafsir_db.equals("none") ) {
                        // download=> unzip + RefreshPage()
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Download_File starts the task. The spinner stays on the
                                        // new choice until the task fails or is stopped.
                                        Download_File();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Refusing reverts to the last shown tafsir.
                                        ResetTafsirMenu();
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        String msg="آیا مایل به دانلود و اضافه شدن تفسیر ";
                        // Each key adds its volume count and download size to the question. An
                        // unknown key leaves the message empty.
                        if ( tafsir_db.equals("nemo") ) msg += "27 جلدی نمونه با حجم 9 مگابایت به برنامه هستید؟";
                        else if ( tafsir_db.equals("almiz") )   msg += "20 جلدی المیزان با حجم 8 مگابایت به برنامه هستید؟";
                        else if ( tafsir_db.equals("nur") )   msg += "نور (استاد قرائتی) با حجم 8 مگابایت به برنامه هستید؟";
                        else if ( tafsir_db.equals("brn") ) msg += "روایی البرهان با حجم 3 مگابایت به برنامه هستید؟";
                        else msg ="";
                        builder.setMessage(msg)
                                .setPositiveButton("بله", dialogClickListener)
                                .setNegativeButton("خیر", dialogClickListener)
                                .show();
            }


    }
    /**
     * Starts DownloadTask and ties the progress dialog's cancel event to cancelling it.
     */
    private void Download_File(){

            // download the file...
            final DownloadTask downloadTask = new DownloadTask(this);
            downloadTask.execute("https://quranfullpage.example/QuranFullPage/pages/page"+440);
            // The listener is set after execute. Cancel can only come later, from the dialog's
            // stop button.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadTask.cancel(true);
                }
            });
    }
    /**
     * On a new thread, waits 200 ms and extracts almiz.zip from AppFiles/QuranFullPage/tfs into
     * that same folder. It then relaunches the activity, with finish and startActivity called from
     * that thread.
     */
    private void WaitThenUnzip(){
        new Thread() {
            public void run() {
                try {
                    sleep(200);
                    String s = context.getFilesDir() + "/AppFiles/QuranFullPage/tfs/";
                    String zipFile = s + "almiz.zip";
                    UnzipAlmizan( zipFile,s );
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Extracts every entry of the zip at zipFile into fullAddressAlmizan, creating folders for
     * directory entries and overwriting files of the same name. An exception is logged and ends
     * extraction without reaching the caller, and the streams are closed in finally.
     */
    private void UnzipAlmizan(String zipFile, String fullAddressAlmizan){
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try  {
            File zf = new File(zipFile);
            // Extraction is skipped when the canonical form of the path does not begin with the
            // given string, for example when the path holds a .. segment or passes through a
            // symbolic link.
            if (!zf.getCanonicalPath().startsWith(zipFile)) {
                return;
            }
            FileInputStream fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(fis);
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {

                Log.d("Unzip", "Unzipping " + ze.getName() + " at " + fullAddressAlmizan);
                if (ze.isDirectory()) {
                    hanldeDirectory(ze.getName(), fullAddressAlmizan);
                } else {
                    File outFile = new File(fullAddressAlmizan + "/" + ze.getName());
                    // skip entries that would be written outside the target folder
                    if (!outFile.getCanonicalPath().startsWith(
                            new File(fullAddressAlmizan).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Each file entry is copied in 1 KB chunks until read returns -1 at the end of
                    // that entry.
                    fout = new FileOutputStream(outFile);
                    BufferedOutputStream bufout = new BufferedOutputStream(fout);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = zis.read(buffer)) != -1) {
                        bufout.write(buffer, 0, read);
                    }
                    // Output streams are closed per entry, so fout is left for finally only when a
                    // copy throws.
                    zis.closeEntry();
                    bufout.close();
                    fout.close();
                }

            }
            zis.close();
            Log.d("Unzip", "Unzipping complete. path :  " + fullAddressAlmizan );
        } catch (Exception e) {
            Log.d("Unzip", "Unzipping failed" );
            e.printStackTrace();
        } finally {
            try {
                if (fout != null)
                    fout.close();
                if (zis != null)
                    zis.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Joins the base path and the entry name with no separator, so the base must end with a slash,
     * as the one built in doInBackground does.
     */
    public void hanldeDirectory(String dir, String fullAddressAlmizan) {
        File f = new File(fullAddressAlmizan + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }


    // Functions
    private boolean File_Exists() {
        // none counts as present, so RefreshPage shows the placeholder instead of offering a
        // download.
        if (tafsir_db.equals("none"))
            return true;
        File DBFile = new File(context.getFilesDir() + "/pen_tmp/tfs/" + tafsir_db + ".db");
        if (DBFile.exists()) {
            // almiz, nur and nemo count as present only at exactly these byte lengths, so a file
            // of any other size is treated as missing and the download is offered again. brn only
            // has to exist, and any other key is missing.
            if (tafsir_db.equals("almiz") && DBFile.length() == 29491200L)
                return true;
            else if (tafsir_db.equals("nur") && DBFile.length()==29399040L)
                return true;
            else if (tafsir_db.equals("nemo") && DBFile.length()==47415296L)
                return true;
            else if (tafsir_db.equals("brn"))
                return true;
        }
        return false;
    }
    /**
     * Returns the commentary for the current verse, or null after a toast when the database cannot
     * be opened.
     */
    private String GetNemo_Tafsir() {
        TestAdapter mDbHelper = new TestAdapter(this);
        File Path = new File( context.getFilesDir() + "/pen_tmp/tfs/nemo.db" );
        try {
            mDbHelper.open(Path);
        }catch (Exception e){
            Toast.makeText(this, "جهت استفاده از تفسیر، فضای کافی در دستگاه شما وجود ندارد. باید مقداری از فضای دستگاه خود را خالی کرده و دوباره امتحان کنید", Toast.LENGTH_LONG).show();
            return null;
        }
        // A local copy is decremented while walking back, so the field keeps the verse being
        // viewed.
        int ayaNum = this.ayaNum;
        Cursor ayePart = mDbHelper.getTafsirOfAyah(soraID,ayaNum);
        String nejdTafsiri = "", tafsirVisiIntro = "";
        String farsiTafsir = "";
        boolean resolvedTafsir = false;
        // a tafsir marked with "#" belongs to an earlier ayah: walk back collecting titles
        while( resolvedTafsir == false ){
            nejdTafsiri = Utility.GetColumnValue(ayePart,"Tafsir");
            if ( ! nejdTafsiri.contains("#") ){ // just get this
                tafsirVisiIntro = Utility.GetColumnValue(ayePart,"Title") + tafsirVisiIntro;
                farsiTafsir = tafsirVisiIntro + "\n" + nejdTafsiri;
                resolvedTafsir = true;
                break;
            }
            else {
                String aNum = Utility.GetColumnValue(ayePart, "Title" );
                tafsirVisiIntro = aNum + tafsirVisiIntro;
                // reload query
                ayePart.close();
                ayePart = mDbHelper.getTafsirOfAyah(soraID,--ayaNum);
            }
        }
        ayePart.close();

        // Close the database
        mDbHelper.close();
        return farsiTafsir;
    }
    /**
     * Looks up one row by the absolute verse number from Utility.GetRealAyahNumber instead of by
     * surah and verse, and returns its Tafsir column unchanged.
     */
    private String GetAlmiz_Tafsir() {
        TestAdapter mDbHelper = new TestAdapter(this);
        File Path = new File( context.getFilesDir() + "/pen_tmp/tfs/almiz.db" );
        try {
            mDbHelper.open(Path);
        }catch (Exception e){
            Toast.makeText(this, "جهت استفاده از تفسیر، فضای کافی در دستگاه شما وجود ندارد. باید مقداری از فضای دستگاه خود را خالی کرده و دوباره امتحان کنید", Toast.LENGTH_LONG).show();
            return null;
        }
        String farsiTafsir="";

        Cursor ayePart = mDbHelper.getTafsirOfAyah (Utility.GetRealAyahNumber(soraID, ayaNum));
        // Close the database
        mDbHelper.close();

        String nejdTafsiri="";
        nejdTafsiri = Utility.GetColumnValue(ayePart,"Tafsir");
        ayePart.close();

        farsiTafsir = nejdTafsiri;

        return farsiTafsir;
    }
    /**
     * Builds four labelled sections from one row: the verse text, its translation, Nokte and
     * Payam. An exception while reading stops the building, and the sections gathered so far are
     * returned.
     */
    private String GetNur_Tafsir() {
        // Versae Tafsir
        String nejdTafsiri="";
        String tafsirVisiIntro="";
        String farsiTafsir="";
        // Find from DataBase

        TestAdapter mDbHelper = new TestAdapter(this);
        File Path = new File( context.getFilesDir() + "/pen_tmp/tfs/nur.db" );
        try {
            mDbHelper.open(Path);
        }catch (Exception e){
            Toast.makeText(this, "جهت استفاده از تفسیر، فضای کافی در دستگاه شما وجود ندارد. باید مقداری از فضای دستگاه خود را خالی کرده و دوباره امتحان کنید", Toast.LENGTH_LONG).show();
            return null;
        }

        Cursor ayePart = mDbHelper.getTafsirOfAyahNur (soraID, ayaNum );
        // Close the database
        mDbHelper.close();

        try {
            // aya
            nejdTafsiri = "آیات :" + "\n";
            tafsirVisiIntro = Utility.GetColumnValue(ayePart, "Aye");
            // Every letter n becomes a space and backslashes are removed, so a backslash followed
            // by n, as in a\nb, ends up as a single space.
            tafsirVisiIntro = tafsirVisiIntro.replaceAll("n", " ");
            tafsirVisiIntro = tafsirVisiIntro.replaceAll("\\\\", "");
            farsiTafsir = farsiTafsir + nejdTafsiri + tafsirVisiIntro;
            // terjomeh
            nejdTafsiri = "\nترجمه :" + "\n";
            tafsirVisiIntro = Utility.GetColumnValue(ayePart, "TAye");
            tafsirVisiIntro = tafsirVisiIntro.replaceAll("n", " ");
            tafsirVisiIntro = tafsirVisiIntro.replaceAll("\\\\", "");
            farsiTafsir = farsiTafsir + nejdTafsiri + tafsirVisiIntro;
            // nokat
            nejdTafsiri = "\n\nنکته ها :" + "\n";
            farsiTafsir = farsiTafsir + nejdTafsiri;
            // Columns 5 and 6 are checked for SQL NULL by index before Nokte and Payam are read by
            // name, so those names must sit at those positions in the query result.
            if (ayePart.isNull(5) == false)
                tafsirVisiIntro = Utility.GetColumnValue(ayePart, "Nokte");
            else
                tafsirVisiIntro = "";
            tafsirVisiIntro = tafsirVisiIntro.replaceAll("n", " ");
            // Here backslashes become line breaks: a backslash-n pair first turns into a backslash
            // and a space, then into a newline followed by a space.
            tafsirVisiIntro = tafsirVisiIntro.replaceAll("\\\\", "\n");
            farsiTafsir = farsiTafsir + tafsirVisiIntro;
            // payam
            nejdTafsiri = "\n\n پیام ها : " + "\n";
            farsiTafsir = farsiTafsir + nejdTafsiri;
            if (ayePart.isNull(6) == false)
                tafsirVisiIntro = Utility.GetColumnValue(ayePart, "Payam");
            else
                tafsirVisiIntro = "";
            tafsirVisiIntro = tafsirVisiIntro.replaceAll("n", " ");
            tafsirVisiIntro = tafsirVisiIntro.replaceAll("\\\\", "\n");
            farsiTafsir = farsiTafsir + tafsirVisiIntro;

            // U+200F, the right-to-left mark, is replaced by a space throughout the assembled
            // text.
            farsiTafsir = farsiTafsir.replace("\u200F"," ");
        } catch (Exception e){e.printStackTrace();}
        ayePart.close();

        return farsiTafsir;
    }
    /**
     * Joins the t_text of every row returned for the verse, each followed by a newline, after an
     * opening newline. Zero rows give just that newline.
     */
    private String GetBorhan_Tafsir() {
        // Versae Tafsir
        String tafsirVisiIntro="";
        // Find from DataBase
        TestAdapter mDbHelper = new TestAdapter(this);
        File Path = new File( context.getFilesDir() + "/pen_tmp/tfs/brn.db" );
        try {
            mDbHelper.open(Path);
        }catch (Exception e){
            Toast.makeText(this, "جهت استفاده از تفسیر، فضای کافی در دستگاه شما وجود ندارد. باید مقداری از فضای دستگاه خود را خالی کرده و دوباره امتحان کنید", Toast.LENGTH_LONG).show();
            return null;
        }

        Cursor ayePart = mDbHelper.getTafsirOfAyahBorhan (soraID, ayaNum );
        // Close the database
        mDbHelper.close();

        tafsirVisiIntro="\n";
        // Each pass reads the current row before moving, so the cursor must already be on the
        // first row when it is returned.
        for (int i=0; i < ayePart.getCount();i++) {
            tafsirVisiIntro += Utility.GetColumnValue(ayePart,"t_text");
            tafsirVisiIntro += "\n";
            ayePart.moveToNext();
        }
        ayePart.close();

        return tafsirVisiIntro;
    }





    /**
     * Returns true only when the string saved under essedes matches, as a whole, the text made of
     * essed and Utility.IMEINumber. String.matches treats that text as a regular expression.
     */
    public Boolean checkBuy() {
        boolean premium = false;
        SharedPreferences defPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String code = "essed" + Utility.IMEINumber;
        String settingCode = defPreferences.getString("essedes", "hich");
        if (settingCode.matches(code))
            premium = true;
        return premium;
    }
    /**
     * Replaces each ASCII digit with the Arabic-Indic digit at the same index, so "12" becomes
     * "١٢". Other characters are kept.
     */
    private String EnglishToArabic(String q1){String q2=q1;
        String[] arab={"٠","١","٢","٣","٤","٥","٦","٧","٨","٩"};
        String[] engl={"0","1","2","3","4","5","6","7","8","9"};
        for(int i=0; i<10; i++)
            q2=q2.replace(engl[i],arab[i]);
        return q2;
    }

    /**
     * Saves the current key as the fallback, maps the spinner position to a key, stores both and
     * then redraws. A position outside 0 to 4 keeps the old key but still stores the position.
     */
    private void TafsirChanged(int position){
        prev_tafsir_db=tafsir_db;
        if (position==0) tafsir_db="none";
        else if (position==1) tafsir_db="nemo";
        else if (position==2) tafsir_db="almiz";
        else if (position==3) tafsir_db="nur";
        else if (position==4) tafsir_db="brn";
        // save
        PreferenceManager.getDefaultSharedPreferences(this)
            .edit().putString("tafsir", tafsir_db).commit();
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putInt("TafsirIndex", position).commit();
        RefreshPage();
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tafsir_text, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
