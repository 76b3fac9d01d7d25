/*
 * Lets the user pick one of two page styles and one of three page ranges, then downloads the
 * numbered PNG pages of that range into app-private folders, with one AsyncTask per attempt. Each
 * attempt walks the range and skips any file already on disk above a size threshold. It writes
 * each response to disk and decodes it as a Drawable to confirm it is an image. A failure moves a
 * static mirror index forward, and onPostExecute calls DownloadPagePicture again, which resumes
 * because finished pages are skipped. The tasks share the activity's flags, pagesCount, the mirror
 * indexes and one progress dialog, whose cancel listener is rebound to the newest task on each
 * start.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadQPagesActivity extends Activity {

    public static String pages_folder;
    /**
     * Static handle to the message view, set in onCreate; background tasks change its text and
     * visibility only through runOnUiThread.
     */
    public static TextView tvMsg;
    /**
     * pageTypeIndex chooses the task class in DownloadPagePicture (0 starts DownloadTaskNabi, 1
     * starts DownloadTaskUthmantaha, any other value starts nothing); it is loaded from
     * preferences and updated by the spinner.
     */
    public static int selectedPageTypeIndex, pageTypeIndex;
    /**
     * Mirror bases for the first style, indexed by PgURLIndex; a page URL is base + three-digit
     * number + ".png", so page 7 becomes base + "007.png". With three entries, an index of 3 means
     * every mirror has failed.
     */
    public static String[] PgURL = {
            "https://pages.quranpen.example/qpen/pages/",
            "https://mirror.quranpen.example/",
            "https://ia801206.us.archive.org/4/items/quran_pages_mirror/"
    };
    /**
     * Single base for the second style, indexed by PgURLIndex2, so an index of 1 means it has
     * failed; file names here carry a "page" prefix, e.g. base + "page007.png".
     */
    public static String[] PgURL2 = {
            "https://pages.quranpen.example/qpen/pages2/"
    };
    DialogInterface mDialog;
    /**
     * One dialog shared by both task classes: each task's onPreExecute shows it and its
     * onPostExecute dismisses it, and its Stop button is the only way to end a run early.
     */
    ProgressDialog mProgressDialog;
    /**
     * Range selector, 1 to 3, set by the range buttons before each start; a value outside 1..3
     * leaves the range bounds at zero in both tasks.
     */
    int Tenjoz;
    SharedPreferences sp;
    /**
     * Cleared at each DownloadPagePicture call and set by a task that finds no network;
     * onPostExecute checks it first and shows only the connection alert.
     */
    boolean No_Internet = false;
    /**
     * Content length of the latest response, -1 when the server omits it; it only gates
     * publishProgress, and the bar counts pages, not bytes.
     */
    public int fileLength;
    /**
     * Progress bar maximum, reassigned by each task from its range and applied in
     * onProgressUpdate.
     */
    public int pagesCount = 200;
    /**
     * Set by the Stop button and cleared by the range buttons; both tasks test it before starting
     * and before each page.
     */
    boolean PausedDL = false;
    /**
     * Set when a failure's message names ENOSPC, the out-of-space error; reset at each task start
     * so an old disk-full state does not block a new attempt.
     */
    boolean ENOSPC = false;
    /**
     * Static mirror cursors, reset to 0 by every range button so each new start begins at the
     * first mirror; failures raise them by one, and the next task reads the new value.
     */
    public static int PgURLIndex = 0;
    public static int PgURLIndex2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_qpages);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        // The stored pageTypeIndex restores the spinner to the style chosen in an earlier session.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        pageTypeIndex = sp.getInt("pageTypeIndex", 0);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);

        TextView tv = (TextView) findViewById(R.id.tvhelp1);
        tv.setTypeface(tf);

        tvMsg = (TextView) findViewById(R.id.tvMsg);
        tvMsg.setTypeface(tf);
        tvMsg.setVisibility(View.GONE);

        // The dialog starts indeterminate and becomes a page counter on the first progress update;
        // setCancelable(false) keeps the back key from closing it, so Stop is the only exit.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("در حال دانلود صفحات، لطفا تا اتمام دانلود صبور باشید");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        // PausedDL makes a running loop return at its next page check. cancel() then triggers the
        // cancel listener set in DownloadPagePicture, which cancels the current task, so
        // completion goes to onCancelled and no new task is started.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "توقف", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PausedDL = true;
                dialog.dismiss();
                mProgressDialog.cancel();
            }

        });

        Spinner spinnerQolab = (Spinner) findViewById(R.id.spinnerPageType);
        String[] items = {"عربستانی(فونت نبی)", "عثمان طه(فونت عثمان طه)"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerQolab.setAdapter(adapter);

        // Only two styles are listed, so a stored index outside 0..1 falls back to the first item.
        if(pageTypeIndex < 2) {
            spinnerQolab.setSelection(pageTypeIndex);
        } else {
            spinnerQolab.setSelection(0);
        }

        spinnerQolab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // commit() writes synchronously; the next DownloadPagePicture reads pageTypeIndex
                // to decide which task class to run.
                sp.edit().putInt("pageTypeIndex", position).commit();
                pageTypeIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        Button btnTen1 = (Button) findViewById(R.id.btnTen1);
        Button btnTen2 = (Button) findViewById(R.id.btnTen2);
        Button btnTen3 = (Button) findViewById(R.id.btnTen3);

        btnTen1.setTypeface(tf);
        btnTen2.setTypeface(tf);
        btnTen3.setTypeface(tf);

        // First range: pages 3..201 for the first style and 1..201 for the second. Each button
        // clears any earlier Stop, resets both mirror cursors, hides an old error message and
        // starts a fresh download.
        btnTen1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tenjoz = 1;
                PausedDL = false;
                PgURLIndex = 0;
                PgURLIndex2 = 0;
                tvMsg.setVisibility(View.GONE);
                DownloadPagePicture();
            }
        });

        // Second range, pages 202..401 in both styles, started the same way.
        btnTen2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tenjoz = 2;
                PausedDL = false;
                PgURLIndex = 0;
                PgURLIndex2 = 0;
                tvMsg.setVisibility(View.GONE);
                DownloadPagePicture();
            }
        });

        // Third range, pages 402..604 in both styles, started the same way.
        btnTen3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tenjoz = 3;
                PausedDL = false;
                PgURLIndex = 0;
                PgURLIndex2 = 0;
                tvMsg.setVisibility(View.GONE);
                DownloadPagePicture();
            }
        });
    }

    /**
     * Builds a new task on every call because an AsyncTask instance runs only once. This method is
     * also the retry path that onPostExecute calls after a mirror failure. execute() runs
     * onPreExecute at once, which shows the dialog. Setting the cancel listener afterwards
     * replaces the previous task's listener, so Stop always cancels the newest task.
     */
    public void DownloadPagePicture() {
        No_Internet = false;
        if(pageTypeIndex == 0) {
            final DownloadTaskNabi downloadTask = new DownloadTaskNabi(this);
            downloadTask.execute("https://legacy.quranpen.example/QuranFullPage/pages/page440");

            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadTask.cancel(true);
                }
            });

        } else if(pageTypeIndex == 1) {
            final DownloadTaskUthmantaha downloadTask = new DownloadTaskUthmantaha(this);
            downloadTask.execute("https://legacy.quranpen.example/QuranFullPage/pages/page440");

            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadTask.cancel(true);
                }
            });
        }
    }

    /**
     * Downloads one range of first-style pages from PgURL[PgURLIndex] into files/pen_tmp/pages. A
     * null result means the whole range is on disk or the run was stopped. A non-null result means
     * it stopped early: onPostExecute uses it only as a null test, and its text is never shown.
     */
    public class DownloadTaskNabi extends AsyncTask<String, Integer, String> {

        /**
         * Used only to resolve the app's private files directory for the page folder.
         */
        private Context context;
        /**
         * Acquired in onPreExecute and released in onPostExecute or onCancelled, whichever ends
         * this task.
         */
        private PowerManager.WakeLock mWakeLock;

        public DownloadTaskNabi(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpsURLConnection connection = null;
            int pgNo = 0;
            int donePages = 0;

            // A Stop recorded before this task ran ends it at once; cancel(true) routes completion
            // to onCancelled instead of onPostExecute.
            if(PausedDL) {
                cancel(true);
                return null;
            }

            boolean NET_AVAILABLE = Utility.isNetworkAvailable(getApplicationContext());

            // Checked once per task. With no network the task returns "" with No_Internet set, so
            // onPostExecute shows only the connection alert and starts nothing. The dialog is
            // dismissed, not cancelled: cancel() fires the listener that cancels this task.
            if(NET_AVAILABLE == false) {
                mProgressDialog.dismiss();
                No_Internet = true;
                runOnUiThread(new Runnable() {
                    public void run() {
                        tvMsg.setText("خطا در هنگام دانلود صفحه ی عثمان طه. لطفا اتصال به اینترنت را بررسی کنید و یا بعداً دوباره تلاش کنید.");
                        tvMsg.setVisibility(View.VISIBLE);
                    };
                });
                return "";
            }

            // PgURLIndex equal to PgURL.length means no mirror is left, so the task stops before
            // indexing past the array. The non-null "" result leads onPostExecute to the index-3
            // branch, which shows the blocked alert instead of starting another task.
            if(PgURLIndex == 3) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        tvMsg.setText("خطا در هنگام دانلود صفحه ی عثمان طه. لطفا اتصال به اینترنت را بررسی کنید و یا بعداً دوباره تلاش کنید.");
                        tvMsg.setVisibility(View.VISIBLE);
                    };
                });
                mProgressDialog.dismiss();
                return "";
            }

            String msg = "";
            int last_p = 0;
            int lowLimit = 0;

            pagesCount = 0;
            ENOSPC = false;

            // Loop bounds are inclusive. Range 1 is 3..201 (199 pages), range 2 is 202..401 (200
            // pages) and range 3 is 402..604 (203 pages), and each pagesCount matches its page
            // total.
            if(Tenjoz==1) {
                pagesCount = 199;
                lowLimit = 3;
                msg = "در حال دانلود صفحات 10 جزء اوّل، لطفا تا اتمام دانلود صبور باشید";
                last_p = 201;
            } else if(Tenjoz==2) {
                pagesCount = 200;
                msg = "در حال دانلود صفحات 10 جزء دوم، لطفا تا اتمام دانلود صبور باشید";
                lowLimit = 202;
                last_p = 401;
            } else if(Tenjoz==3) {
                pagesCount = 203;
                msg = "در حال دانلود صفحات 10 جزء سوم، لطفا تا اتمام دانلود صبور باشید";
                lowLimit = 402;
                last_p = 604;
            }
            final String progressMessage = msg;
            // Dialog updates must run on the UI thread, and the flags are tested there when the
            // Runnable executes.
            runOnUiThread(new Runnable() {
                public void run() {
                    if(!No_Internet && PgURLIndex < 3) {
                        mProgressDialog.setMessage(progressMessage);
                        mProgressDialog.setProgress(0);
                    }
                };
            });
            // pgNo advances only after a page is verified or skipped. Any exception returns from
            // the task, so a retry task starts again at lowLimit and moves quickly past the files
            // already saved.
            pgNo = lowLimit;
            while(pgNo <= last_p) {

                if(PausedDL) {
                    cancel(true);
                    return null;
                }

                File dest = null;
                try {
                    if(NET_AVAILABLE == false) {
                        mProgressDialog.cancel();
                        No_Internet = true;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvMsg.setText("خطا در هنگام دانلود صفحه ی عثمان طه. لطفا اتصال به اینترنت را بررسی کنید و یا بعداً دوباره تلاش کنید.");
                                tvMsg.setVisibility(View.VISIBLE);
                            };
                        });
                        return "";
                    }

                    if(PgURLIndex == 3) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvMsg.setText("خطا در هنگام دانلود صفحه ی عثمان طه. لطفا اتصال به اینترنت را بررسی کنید و یا بعداً دوباره تلاش کنید.");
                                tvMsg.setVisibility(View.VISIBLE);
                            };
                        });
                        mProgressDialog.cancel();
                        PgURLIndex = 0;
                        return "";
                    }

                    // mkdirs creates the nested folders when they are missing; its result is
                    // ignored because the folder may already exist.
                    File dir = new File(context.getFilesDir() + "/pen_tmp/pages/");
                    dir.mkdirs();
                    // The local name has no extension: page 45 is stored as
                    // files/pen_tmp/pages/page045.
                    dest = new File(context.getFilesDir() + "/pen_tmp/pages/page" + Str_Page(pgNo));
                    // A page is kept only if it exists and is larger than 50000 bytes; a missing
                    // or smaller file is fetched again, and FileOutputStream below truncates it
                    // first.
                    if(!dest.exists() || (int) dest.length() <= 50000) {
                        // The server path here has no "page" prefix: mirror base + "045.png" for
                        // page 45.
                        URL url = new URL(PgURL[PgURLIndex] + Str_Page(pgNo) + ".png");
                        connection = (HttpsURLConnection) url.openConnection();

                        // Only the connect phase gets the 10.5 s limit; reads use the connection's
                        // default timeout.
                        connection.setConnectTimeout(10500);
                        connection.connect();

                        // expect HTTP 200 OK, so we don't mistakenly save error report
                        // instead of the file
                        if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {

                            // A non-200 reply returns before the file is opened for writing and
                            // moves to the next mirror, which onPostExecute starts a new task on.
                            PgURLIndex++;
                            return "Server returned HTTP " + connection.getResponseCode()
                                    + " " + connection.getResponseMessage();
                        }

                        // might be -1: server did not report the length
                        fileLength = connection.getContentLength();

                        // download the file
                        input = connection.getInputStream();
                        output = new FileOutputStream(dest);
                        byte data[] = new byte[4096];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            // stop when the task was cancelled; the part written is dropped
                            if (isCancelled()) {
                                input.close();
                                dest.delete();
                                return null;
                            }

                            output.write(data, 0, count);
                        }
                        // decode the saved file; a broken image fails here and is handled as an error
                        InputStream ims = new FileInputStream(dest);
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        // createFromStream returns null for data it cannot decode, so calling
                        // getIntrinsicHeight then throws a NullPointerException, which the catch
                        // handles like any other page failure.
                        d.getIntrinsicHeight();

                        // The page counts as done only after the decode check, so a broken file
                        // never moves pgNo forward.
                        pgNo++;
                        donePages++;

                        // publishing the progress....
                        if (fileLength > 0)// only if total length is known
                            publishProgress(donePages);
                    } else {
                        // Pages already on disk still advance the counter so that progress shows
                        // position within the range.
                        donePages++;
                        pgNo++;
                    }
                } catch (Exception e) {
                    // A page cut off or left broken is dropped, so the size check cannot keep it.
                    if (dest != null)
                        dest.delete();
                    // getMessage may be null, for example for the NullPointerException from the
                    // decode check; the placeholder keeps contains() from throwing, and the
                    // failure then counts as a mirror failure.
                    String errMsg = e.getMessage();
                    if(errMsg == null)
                        errMsg = "salam";
                    // A full disk leaves the mirror cursor unchanged, and onPostExecute shows the
                    // storage alert instead of retrying.
                    if(errMsg.contains("ENOSPC") == true) {
                        ENOSPC = true;
                    } else {
                        // Any failure other than a full disk moves to the next PgURL entry;
                        // onPostExecute starts a new task for the same range, and finished pages
                        // are skipped by the size check. After the third failure the index reaches
                        // 3 (PgURL.length) and onPostExecute shows the "all routes blocked" alert.
                        PgURLIndex++;
                    }
                    // Any non-null value here tells onPostExecute that the range is unfinished;
                    // the text itself is never shown.
                    return e.toString();
                } finally {
                    // The finally block runs on every return inside the try, including the non-200
                    // and cancelled paths, so streams are closed and the connection is released
                    // each time.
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
            }
            // Reached only when every page from lowLimit to last_p passed, which leads
            // onPostExecute to the completion alert.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off; the tag is this
            // task's class name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
            // before any network work.
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            // The maximum is applied on every update because pagesCount changes with each task's
            // range.
            mProgressDialog.setMax(pagesCount);
            mProgressDialog.setProgress(progress[0]);
        }

        // Stop cancels the task, so onPostExecute does not run; the wake lock is released here.
        @Override
        protected void onCancelled(String result) {
            // The isHeld check avoids releasing a lock that is not held, which would throw.
            if (mWakeLock != null && mWakeLock.isHeld())
                mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            // Each task acquires its own lock in onPreExecute, so this release pairs with it. The
            // dialog is dismissed here, and a chained task shows it again.
            mWakeLock.release();
            mProgressDialog.dismiss();

            // Order of decisions: missing network first; then a non-null result means disk full,
            // all mirrors used, or otherwise a retry on the next mirror; a null result means done,
            // unless the cursor shows all mirrors used.
            if(No_Internet) {
                Utility.alert(DownloadQPagesActivity.this, "خطا هنگام دانلود. اتصال اینترنت را بررسی کنید و یا بعداً تلاش کنید", "تایید");
            } else {
                if (result != null) {
                    if (ENOSPC == true) {
                        Utility.alert(getApplicationContext(), "حافظه ی دستگاه شما پر شده است و امکان دانلود فایل های باقیمانده وجود ندارد. در صورت تمایل حافظه ی دستگاه را خالی کنید و سپس اقدام به دانلود نمایید", "تایید");
                    } else {
                        if(PgURLIndex == 3) {
                            Utility.alert(DownloadQPagesActivity.this, "تمامی مسیرها برای دریافت صفحات عثمان طه از سرورها مسدود هستند. با پشتیبانی تماس بگیرید. \n support@quranpen.example", "تایید");
                        } else {
                            // Starts a new task on the mirror the cursor now points to; pages
                            // already saved pass the size check, so the download resumes where it
                            // stopped.
                            DownloadPagePicture();
                        }
                    }
                } else {
                    if (PgURLIndex == 3) {
                        Utility.alert(DownloadQPagesActivity.this, "تمامی مسیرها برای دریافت صفحات عثمان طه از سرورها مسدود هستند. با پشتیبانی تماس بگیرید. \n support@quranpen.example", "تایید");
                    } else {
                        Utility.alert(DownloadQPagesActivity.this, "دانلود انجام شد", "تایید");
                    }
                }
            }
        }
    }

    /**
     * Same flow for second-style pages, saved into files/pen_tmp/pages2. This task keeps files
     * over 20000 bytes and builds URLs with a "page" prefix. With one base URL, the first failure
     * that is not a full disk uses up the mirror list.
     */
    public class DownloadTaskUthmantaha extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTaskUthmantaha(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpsURLConnection connection = null;
            int pgNo = 0;
            int donePages = 0;

            if(PausedDL) {
                cancel(true);
                return null;
            }

            boolean NET_AVAILABLE = Utility.isNetworkAvailable(getApplicationContext());

            if(NET_AVAILABLE == false) {
                mProgressDialog.dismiss();
                No_Internet = true;
                runOnUiThread(new Runnable() {
                    public void run() {
                        tvMsg.setText("خطا در هنگام دانلود صفحه ی عثمان طه. لطفا اتصال به اینترنت را بررسی کنید و یا بعداً دوباره تلاش کنید.");
                        tvMsg.setVisibility(View.VISIBLE);
                    };
                });
                return "";
            }

            // PgURLIndex2 equal to PgURL2.length (1) means the only source has failed, so the task
            // stops before indexing past the array.
            if(PgURLIndex2 == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        tvMsg.setText("خطا در هنگام دانلود صفحه ی عثمان طه. لطفا اتصال به اینترنت را بررسی کنید و یا بعداً دوباره تلاش کنید.");
                        tvMsg.setVisibility(View.VISIBLE);
                    };
                });
                mProgressDialog.dismiss();
                return "";
            }

            String msg = "";
            int last_p = 0;
            int lowLimit = 0;

            pagesCount = 0;
            ENOSPC = false;

            // Range 1 here is 1..201 (201 pages); ranges 2 and 3 use the same bounds as the first
            // style.
            if(Tenjoz==1) {
                pagesCount = 201;
                msg = "در حال دانلود صفحات 10 جزء اوّل، لطفا تا اتمام دانلود صبور باشید";
                lowLimit = 1;
                last_p = 201;
            } else if(Tenjoz==2) {
                pagesCount = 200;
                msg = "در حال دانلود صفحات 10 جزء دوم، لطفا تا اتمام دانلود صبور باشید";
                lowLimit = 202;
                last_p = 401;
            } else if(Tenjoz==3) {
                pagesCount = 203;
                msg = "در حال دانلود صفحات 10 جزء سوم، لطفا تا اتمام دانلود صبور باشید";
                lowLimit = 402;
                last_p = 604;
            }
            final String progressMessage = msg;
            runOnUiThread(new Runnable() {
                public void run() {
                    if(!No_Internet && PgURLIndex2 < 1) {
                        mProgressDialog.setMessage(progressMessage);
                        mProgressDialog.setProgress(0);
                    }
                };
            });
            pgNo = lowLimit;
            while(pgNo <= last_p) {

                if(PausedDL) {
                    cancel(true);
                    return null;
                }

                File dest = null;
                try {
                    if(NET_AVAILABLE == false) {
                        mProgressDialog.cancel();
                        No_Internet = true;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvMsg.setText("خطا در هنگام دانلود صفحه ی عثمان طه. لطفا اتصال به اینترنت را بررسی کنید و یا بعداً دوباره تلاش کنید.");
                                tvMsg.setVisibility(View.VISIBLE);
                            };
                        });
                        return "";
                    }

                    if(PgURLIndex2 == 1) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvMsg.setText("خطا در هنگام دانلود صفحه ی عثمان طه. لطفا اتصال به اینترنت را بررسی کنید و یا بعداً دوباره تلاش کنید.");
                                tvMsg.setVisibility(View.VISIBLE);
                            };
                        });
                        mProgressDialog.cancel();
                        PgURLIndex2 = 0;
                        return "";
                    }

                    File dir = new File(context.getFilesDir() + "/pen_tmp/pages2/");
                    dir.mkdirs();
                    dest = new File(context.getFilesDir() + "/pen_tmp/pages2/page" + Str_Page(pgNo));
                    // The threshold here is 20000 bytes, so a saved page of 20000 bytes or less is
                    // downloaded again.
                    if(!dest.exists() || (int) dest.length() <= 20000) {
                        URL url = new URL(PgURL2[PgURLIndex2] + "page" + Str_Page(pgNo) + ".png");
                        connection = (HttpsURLConnection) url.openConnection();

                        connection.setConnectTimeout(10500);
                        connection.connect();

                        // expect HTTP 200 OK, so we don't mistakenly save error report
                        // instead of the file
                        if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                            // With one source, this raises the cursor to 1, and onPostExecute then
                            // shows the blocked alert instead of retrying.
                            PgURLIndex2++;
                            return "Server returned HTTP " + connection.getResponseCode()
                                    + " " + connection.getResponseMessage();
                        }

                        // might be -1: server did not report the length
                        fileLength = connection.getContentLength();

                        // download the file
                        input = connection.getInputStream();
                        output = new FileOutputStream(dest);
                        byte data[] = new byte[4096];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            // stop when the task was cancelled; the part written is dropped
                            if (isCancelled()) {
                                input.close();
                                dest.delete();
                                return null;
                            }

                            output.write(data, 0, count);
                        }
                        // decode the saved file; a broken image fails here and is handled as an error
                        InputStream ims = new FileInputStream(dest);
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        d.getIntrinsicHeight();

                        pgNo++;
                        donePages++;

                        // publishing the progress....
                        if (fileLength > 0)// only if total length is known
                            publishProgress(donePages);
                    } else {
                        donePages++;
                        pgNo++;
                    }
                } catch (Exception e) {
                    // A page cut off or left broken is dropped, so the size check cannot keep it.
                    if (dest != null)
                        dest.delete();
                    String errMsg = e.getMessage();
                    if(errMsg == null)
                        errMsg = "salam";
                    if(errMsg.contains("ENOSPC") == true) {
                        ENOSPC = true;
                    } else {
                        // For the same reason, any failure other than a full disk ends retries for
                        // this style.
                        PgURLIndex2++;
                    }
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
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(pagesCount);
            mProgressDialog.setProgress(progress[0]);
        }

        // Stop cancels the task, so onPostExecute does not run; the wake lock is released here.
        @Override
        protected void onCancelled(String result) {
            if (mWakeLock != null && mWakeLock.isHeld())
                mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            mProgressDialog.dismiss();

            if(No_Internet) {
                Utility.alert(DownloadQPagesActivity.this, "خطا هنگام دانلود. اتصال اینترنت را بررسی کنید و یا بعداً تلاش کنید", "تایید");
            } else {
                if (result != null) {
                    if (ENOSPC == true) {
                        Utility.alert(getApplicationContext(), "حافظه ی دستگاه شما پر شده است و امکان دانلود فایل های باقیمانده وجود ندارد. در صورت تمایل حافظه ی دستگاه را خالی کنید و سپس اقدام به دانلود نمایید", "تایید");
                    } else {
                        // PgURLIndex2 equal to 1 means the only source failed; a new task starts
                        // only while the cursor is still 0.
                        if (PgURLIndex2 == 1) {
                            Utility.alert(DownloadQPagesActivity.this, "تمامی مسیرها برای دریافت صفحات عثمان طه از سرورها مسدود هستند. با پشتیبانی تماس بگیرید. \n support@quranpen.example", "تایید");
                        } else {
                            DownloadPagePicture();
                        }
                    }
                } else {
                    if (PgURLIndex2 == 1) {
                        Utility.alert(DownloadQPagesActivity.this, "تمامی مسیرها برای دریافت صفحات عثمان طه از سرورها مسدود هستند. با پشتیبانی تماس بگیرید. \n support@quranpen.example", "تایید");
                    } else {
                        Utility.alert(DownloadQPagesActivity.this, "دانلود انجام شد", "تایید");
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so this activity adds no items to the
        // options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is reported as handled but performs no action; other items go to the
        // superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pads a page number to three digits: 7 becomes "007", 45 becomes "045" and 604 stays "604".
     * Numbers of 100 or more are returned unchanged, and both the local file names and the server
     * paths rely on this form.
     */
    private String Str_Page(int p) {
        String value = "";
        if (p < 10)
            value = "00" + String.valueOf(p);
        else if (p > 9 && p < 100)
            value = "0" + String.valueOf(p);
        else if (p > 99)
            value = String.valueOf(p);

        return value;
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
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.fragment_download_qpages, container, false);
        }
    }
}
