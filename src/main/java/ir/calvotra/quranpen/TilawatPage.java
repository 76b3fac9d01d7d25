/*
 * Shows one recitation chosen through the shared application object: its reciter name, title and
 * text come from one database row, and its audio plays from a file in app storage. Tapping the
 * play image toggles a MediaPlayer that is built on first use, but only when Utility.AyaKherides
 * reports true or the item is "1"; otherwise a popup offers a purchase screen or a switch to item
 * "1". Playback needs the file to exist and its size in kilobytes to match the stored realSize;
 * failing that, the user is asked to download it. A background task resumes or restarts the
 * download with an HTTP Range request, records the real size the first time it is learned, and
 * starts playback when it ends.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class TilawatPage extends Activity {

    GlobalClass globalVariable;
    String tilawat_id;
    private MediaPlayer player;
    private SeekBar seekbar;
    private ImageView PlayPause;
    boolean playing = false;


    private Handler myHandler = new Handler();
    /**
     * Runs on the main thread and reposts itself every 100 ms to move the seek bar to the player
     * position. The chain stops when player is null at a tick, or when a call throws, because the
     * catch block does not repost.
     */
    private Runnable UpdateSongTime = new Runnable()
    {
        public void run() {
         if(player!=null) {
             try {
                 double startTime = player.getCurrentPosition();
                 seekbar.setProgress((int) startTime);
                 myHandler.postDelayed(this, 100);
             }catch (Exception ex){

             }
         }
        }
    };


    public int fullPagePositin;
    String fileName;
    String folder;
    String fileSize;
    String ayat;
    public int[] Surah_File_Len;
    static SharedPreferences sp;
    /**
     * Expected audio size in kilobytes, with -1 meaning not yet known. It is read from the
     * database in onCreate and written by the download task.
     */
    double realSize=-1;
    ProgressDialog mProgressDialog;
    /**
     * Total bytes expected for the file: the resume offset plus the bytes the server reports for
     * this response. It is used as the progress dialog maximum.
     */
    public long fileLength;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tilawat_page);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        Typeface myfont = Typeface.createFromAsset(getAssets(), "fonts/nabi.ttf");

        TextView txtGhari = (TextView)findViewById(R.id.txt_ghari);
        txtGhari.setTypeface(myfont);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/"+Utility.font_matn_farsi);

        TextView titre = (TextView)findViewById(R.id.txt_tilawat_title);
        titre.setTypeface(font);
        myfont = Typeface.createFromAsset(getAssets(), "fonts/uthman.ttf");
        TextView matn = (TextView)findViewById(R.id.txt_ayat_tilawat);
        matn.setTypeface(myfont);

        globalVariable = (GlobalClass) getApplicationContext();
        tilawat_id = globalVariable.tilawat_id; //Receive globally

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        TestAdapter pagetry = new TestAdapter(this, Utility.DB_MajlesiTilawat);
        pagetry.createDatabase();
        pagetry.open();
        Cursor cur;
        cur = pagetry.getTilawatByID(globalVariable.tilawat_id);

        fileName=Utility.GetColumnValue(cur,"fileName");
        folder = Utility.GetColumnValue(cur,"folderName");
        fileSize = Utility.GetColumnValue(cur,"fullSize");

        // An empty realSize column becomes -1, so the size check fails and the first download
        // measures and stores the size.
        if("".equals(Utility.GetColumnValue(cur,"realSize")))
            realSize = -1;
        else
            realSize = Long.valueOf(Utility.GetColumnValue(cur,"realSize"));
        txtGhari.setText(Utility.GetColumnValue(cur,"fullName"));

        titre.setText(Utility.GetColumnValue(cur,"title"));
        String sMatn = Utility.GetColumnValue(cur,"fullText");

        final String ls = System.getProperty("line.separator");
      // These replacements shorten long runs of blank lines in the stored text. Each pattern is
      // applied to the result of the previous one, the longest first so a shorter one cannot
      // break up a longer run before it is matched.
      sMatn =sMatn.replace(ls + ls + ls + ls + ls + ls + ls, ls + ls + ls);
      sMatn =sMatn.replace(ls + ls + ls + ls + ls + ls, ls + ls + ls);

      sMatn =sMatn.replace(ls + ls + ls + ls + ls, ls + ls + ls);

      sMatn =sMatn.replace(ls + ls + ls + ls, ls + ls + ls);

            sMatn =sMatn.replace("\r\n\r\n\r\n","\r\n\r\n");

        matn.setText(sMatn);

        cur.close();
        pagetry.close();

        seekbar = (SeekBar)findViewById(R.id.seekBar);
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
                // Only drags by the user seek the player. The poller's own setProgress calls
                // arrive with fromUser false, so they never feed back into seekTo.
                if(player!=null) {
                    if (fromUser) {
                        player.seekTo(progress);
                        seekbar.setProgress(progress);
                    }
                }
            }
        });


        PlayPause=(ImageView)findViewById(R.id.imgPlay);


        PlayPause.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Playback is allowed when Utility.AyaKherides is true, or for item "1" in any
                // case. Every other item opens the popup instead.
                if(Utility.AyaKherides(getApplicationContext()))
                    PlayPage();
                else
                if(tilawat_id.matches("1"))//allow free tilawat
                    PlayPage();
                else
                    ShowTilawatPopup();
            }
        });




    }

    private void ShowTilawatPopup() {
        PopupWindow popup = new PopupWindow(this);
        final LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_tilawat_activate, null);
        popup.setContentView(layout);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);

        TextView StatusTv = (TextView)popup.getContentView().findViewById(R.id.tvQuestion);
        Button btn3dpen = (Button)popup.getContentView().findViewById(R.id.btnGoTo3d);
        btn3dpen.setTypeface(font);
        Button btnQpage = (Button)popup.getContentView().findViewById(R.id.btnGoToQPage);
        btnQpage.setTypeface(font);
        StatusTv.setTypeface(font);


        ImageView imgAct = (ImageView)popup.getContentView().findViewById(R.id.imageView6);
        ImageView imgAct2 = (ImageView)popup.getContentView().findViewById(R.id.imageView7);
        imgAct.setImageResource(R.drawable.popuptop);
        imgAct2.setImageResource(R.drawable.popupbottom);

        btnQpage.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                Intent gotoOnline = new Intent(getApplicationContext(), BuyQuranFarsiActivity.class);
                if(Utility.market=="zarrinpal")
                    gotoOnline=new Intent(getApplicationContext(), BuyQuranFarsiActivityZarCustomTab.class);
                startActivity(gotoOnline);
                popup.dismiss();
                finish();
            }});


        btn3dpen.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                // Switches the shared id to "1" and restarts this activity, so onCreate loads that
                // item's row again.
                globalVariable.tilawat_id = "1";
                Intent intent1 = new Intent(TilawatPage.this, TilawatPage.class);
                finish();
                startActivity(intent1);
                popup.dismiss();
            }});

        // -1 is the value of MATCH_PARENT, so the popup fills the screen. Being focusable, it
        // takes touches and the back key.
        popup.setHeight(-1);
        popup.setWidth(-1);
        popup.setFocusable(true);
        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    /**
     * With an existing player this only pauses or resumes it. Without one, it builds a player from
     * the local file, or asks for a download when the file is missing, fails the size check, or
     * cannot be prepared.
     */
    private void PlayPage(){
        playing = true;
        if(player!=null){
            if(player.isPlaying()){
                player.pause();
                playing = false;
            }else{
                player.start();
                playing = true;
                seekbar.setMax(player.getDuration());
                seekbar.setClickable(true);
                // This sets the bar to its end, and the first poll 100 ms later moves it back to
                // the real position.
                seekbar.setProgress(player.getDuration());

                myHandler.postDelayed(UpdateSongTime,100);
            }
        }else{
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // The same path is built in the download task and in onPostExecute, so all three must
            // stay in step.
            File file = new File(this.getApplicationContext().getFilesDir() + "/pen_tmp/audio/majlesi/" + folder +"/" + fileName);
            try {
                if (file.exists()) {
                    // Integer division gives whole kilobytes, so a file of 2,048,500 bytes counts
                    // as 2000.
                    if(AudioSizeIsOK(tilawat_id,file.length()/1024)){
                        player = new MediaPlayer();
                        player.setDataSource(this.getApplicationContext().getFilesDir() + "/pen_tmp/audio/majlesi/" +folder +"/" + fileName);
                        player.prepare();
                        player.start();
                        seekbar.setMax(player.getDuration());
                        seekbar.setClickable(true);
                        seekbar.setProgress(player.getDuration());

                        myHandler.postDelayed(UpdateSongTime,100);

                        // Releasing and clearing the player when playback ends makes the next tap
                        // build a fresh one from the file.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                player.release();
                                player=null;

                            }
                        });
                    }else{
                        PromptDownload();
                    }
                }else{
                    PromptDownload();
                }
            }catch (Exception ex){
                // A player that failed to prepare is dropped, so the next tap builds a new one.
                if(player!=null){
                    player.release();
                    player=null;
                }
                PromptDownload();
            }
        }
    }

    private boolean AudioSizeIsOK(String codeId, long sizeKb) {
        // The nested if returns true only when the size is over 1000 KB and equals realSize. While
        // realSize is -1 the result is always false. For example, with realSize 2000, a 2000 KB
        // file passes, while a 500 KB partial file fails and the download prompt resumes it.
        if(sizeKb>1000)    //حجم کمتر از 1000 کیلوبایت قابل قبول نیست
        if(realSize==sizeKb)
            return true;
        return false;
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources when the activity goes away.
        if(player!=null){
            player.release();
        }
        super.onDestroy();

    }


    /**
     * Choosing yes starts DownloadAudio and choosing no does nothing. The size shown is the
     * fullSize column after Utility.EnglishToArabic.
     */
    private void PromptDownload() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        DownloadAudio();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("آیا مایل به دانلود فایل صوتی این تلاوت با حجم " + Utility.EnglishToArabic(fileSize) + " هستید؟")
                .setPositiveButton("بله", dialogClickListener)
                .setNegativeButton("خیر", dialogClickListener).show();
    }

    private void DownloadAudio() {
        final DownloadTaskAudio downloadTask = new DownloadTaskAudio(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage("دانلود فایل صوتی تلاوت:");
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"توقف دانلود",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mProgressDialog.cancel();

            }
        });
        // execute calls onPreExecute on this thread before returning, and onPreExecute shows
        // mProgressDialog, so the dialog has to be built before this line.
        downloadTask.execute("https://files.example/QuranFullPage/pages/page"+440);



        // Stopping or backing out of the dialog cancels the task with interruption, which ends the
        // download loop at its next isCancelled check.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel (DialogInterface arg0){
                downloadTask.cancel(true);
            }
    });



    }

    /**
     * Downloads the audio into the path PlayPage reads, continuing from whatever part of the file
     * is already on disk.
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
            HttpsURLConnection connection = null;
            RandomAccessFile output = null;
            try {
                GhariInfo.str_ghari(sp.getInt("ghariIndex", Utility.Defaut_Ghari_Index));
                Long startPosition=0L;
                GlobalClass globalVariable = (GlobalClass) getApplicationContext();


                // This code is put in for making folders
                File folder = new File(context.getFilesDir() + "/pen_tmp/audio/majlesi/" + TilawatPage.this.folder +"/");
                folder.mkdirs();

                File mfile = new File(context.getFilesDir() + "/pen_tmp/audio/majlesi/" + TilawatPage.this.folder +"/" + fileName);

                URL url = new URL("https://audio.example/data/majlesi/"+TilawatPage.this.folder+"/"+ fileName);

                connection = (HttpsURLConnection) url.openConnection();

                // A file already on disk triggers a Range request for the bytes after its current
                // length.
                if(mfile.exists()){
                    connection.setAllowUserInteraction(true);
                    connection.setRequestProperty("Range","bytes=" + mfile.length() + "-");
                }

                connection.setConnectTimeout(14000);
                connection.setReadTimeout(50000);
                connection.connect();

                int statusCode = connection.getResponseCode();
                int StatusCodeFamily = statusCode/100;
                // Any 2xx status is accepted, so both a full 200 reply and a partial 206 reply
                // continue.
                if (StatusCodeFamily != 2) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                String content_range_header = connection.getHeaderField("content-range");
                if(content_range_header!=null) {
                    // Dropping the leading "bytes " and splitting at the dash gives the start
                    // offset: "bytes 4096-2047999/2048000" gives 4096.
                    startPosition = Long.valueOf(content_range_header.substring(6).split("-")[0]);//counting starting point based on partial download
                }

                // Without a Content-Range header the server sends the whole file, so the partial
                // copy is removed and writing starts at offset zero.
                if(content_range_header==null && mfile.exists()){
                    mfile.delete();
                }

                // For a partial reply the content length covers only the remaining bytes, so the
                // offset is added back: 4096 plus 2043904 gives 2048000.
                fileLength = connection.getContentLength()+startPosition;
                // realSize is kept in kilobytes and is written only while still unknown (-1), and
                // only when the server gave a length. Example: 512000 bytes / 1024 = 500.
                if(realSize<0 && connection.getContentLength()>=0){
                    realSize = fileLength/1024;
                    SaveFileRealSize(globalVariable.tilawat_id,realSize);
                }

                input = new BufferedInputStream(connection.getInputStream());
                // Opening in "rw" mode keeps the existing bytes, and the seek puts new data right
                // after them.
                output = new RandomAccessFile(mfile,"rw");
                output.seek(startPosition);
                byte data[] = new byte[1024];
                int read = 0;
                int downloadSize=0;
                while ((read = input.read(data, 0, data.length)) != -1 && downloadSize!=8161972) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    startPosition += read;
                    // downloadSize holds the absolute offset reached in the file, not only the
                    // bytes read in this session, so progress continues from where a resumed
                    // download began.
                    downloadSize = startPosition.intValue();

                    // Progress is published only when the total is known; otherwise the dialog
                    // stays indeterminate.
                    if(fileLength>0)
                        publishProgress(downloadSize);
                    output.write(data, 0, read);
                }
                // Without a length from the server the size is known only now, with the whole file on disk.
                if(realSize<0){
                    realSize = mfile.length()/1024;
                    SaveFileRealSize(globalVariable.tilawat_id,realSize);
                }

            } catch (Exception e) {
                // Any failure becomes a non-null result, and onPostExecute shows the error toast
                // for it.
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


            // getClass().getName() only serves as the tag that identifies this wake lock.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            // A partial wake lock keeps the CPU running while the screen is off so the download
            // can continue. It is released in onPostExecute or onCancelled.
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setIndeterminate(false);
            // The dialog takes int values, so fileLength and the offsets are narrowed here.
            mProgressDialog.setMax((int)fileLength);
            mProgressDialog.setProgress(progress[0]);
        }

        // Stop or cancelling the dialog cancels the task, so onPostExecute does not run.
        @Override
        protected void onCancelled(String result) {
            if (mWakeLock != null && mWakeLock.isHeld())
                mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread only when the task was not cancelled. The result is null on
            // success and holds an error text on failure.
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, "خطا در هنگام دانلود. لطفا اتصال خود را بررسی کنید و یا بعداً دوباره تلاش کنید: ", Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(context, "صوت دانلود شد", Toast.LENGTH_SHORT).show();
                // On success PlayPage runs the size check again, and with realSize now stored a
                // complete file passes it.
                File mfile = new File(context.getFilesDir() + "/pen_tmp/audio/majlesi/" + folder +"/" + fileName);
                try {
                    if (mfile.exists())
                    {
                        PlayPage();
                    }
                } catch (Exception e) {

                }
            }

        }
    }

    /**
     * Opens its own database connection, stores the size as the string form of the double under
     * the given id, and closes the connection again.
     */
    private void SaveFileRealSize(String codeId,double realsize) {
        TestAdapter pagetry = new TestAdapter(this, Utility.DB_MajlesiTilawat);
        pagetry.createDatabase();
        pagetry.open();
        pagetry.SaveTilawatSizeByID(codeId,String.valueOf(realsize));
        pagetry.close();
    }

}
