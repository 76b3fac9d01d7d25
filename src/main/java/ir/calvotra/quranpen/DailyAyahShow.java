/*
 * Shows the verse of the day and lets the user share it, open it in the Quran page view, open
 * settings or buy the upgrade. onCreate first picks which verse to load: one named by notification
 * extras, one named by an archive ID, or today's verse. It passes that choice to TodayAyah and
 * then reads the verse fields back from default shared preferences. From those fields it fills the
 * views and builds the share text. The button listeners read the fields and the finished share
 * text later, so everything is prepared before any click can happen.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DailyAyahShow extends Activity {

    /**
     * These fields hold the verse values read from shared preferences keys of the same names. They
     * are filled in onCreate only after the TodayAyah call has run.
     */
    private String today_ayah_fa = "";
    private String today_ayah_ar = "";
    private String today_ayah_unrealID = "";
    private String today_ayah_realID = "";
    private String today_ayah_nokte = "";
    private String today_ayah_payam = "";
    private String today_ayah_sur = "";
    private String today_ayah_address = "";
    private String today_ayah_num = "";
    private String today_ayah_page_num = "";

    /**
     * The share text starts as this header and grows through appends in onCreate. The share button
     * sends whatever it holds when clicked.
     */
    private String share = "»»» آیه ی روز :\n";
    private String stars = "\n**************\n";
    private String newLine = "\n";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_ayah_show);
        Utility.fixPaddingAndroid15(this.getWindow(), this.findViewById(android.R.id.content));

        String font = Utility.font_matn_farsi;

        TextView tvAyahNokteTitle = findViewById(R.id.tvAyahNokteTitle);
        TextView page_title = findViewById(R.id.page_title);
        TextView tvAyahAr = findViewById(R.id.tvAyahAr);
        TextView tvAyahAddress = findViewById(R.id.tvAyahAddress);
        TextView tvAyahFa = findViewById(R.id.tvAyahFa);
        TextView tvAyahNokteText = findViewById(R.id.tvAyahNokteText);
        TextView tvAyahPayamTitle = findViewById(R.id.tvAyahPayamTitle);
        TextView tvAyahPayamText = findViewById(R.id.tvAyahPayamText);

        Button buttonUpgrade = findViewById(R.id.buttonUpgrade);
        Button buttonShare = findViewById(R.id.buttonShare);
        Button buttonGoToSettings = findViewById(R.id.buttonGoToSettings);
        Button buttonGoToAyah = findViewById(R.id.buttonGoToAyah);

        // The body-text font comes from Utility.font_matn_farsi under assets/fonts/. The nabi font
        // is used only for the page title and the Arabic verse.
        Typeface tf_matn = Typeface.createFromAsset(getAssets(), "fonts/" + font);
        Typeface tf_nabi = Typeface.createFromAsset(getAssets(), "fonts/nabi.ttf");
		/* Set the text typeface with custom font */
        buttonUpgrade.setTypeface(tf_matn);
        buttonGoToSettings.setTypeface(tf_matn);
        buttonShare.setTypeface(tf_matn);
        buttonGoToAyah.setTypeface(tf_matn);

        tvAyahNokteTitle.setTypeface(tf_matn);
        page_title.setTypeface(tf_nabi);
        tvAyahAr.setTypeface(tf_nabi);
        tvAyahFa.setTypeface(tf_matn);
        tvAyahNokteText.setTypeface(tf_matn);
        tvAyahPayamTitle.setTypeface(tf_matn);
        tvAyahPayamText.setTypeface(tf_matn);
        tvAyahAddress.setTypeface(tf_matn);

        Context context = getApplicationContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Intent intent = getIntent();
        // Notification extras take priority, then an archive ID, then today's own state.
        if(intent.hasExtra("NotifiedArabic")) {
            String arabicID = intent.getExtras().getString("NotifiedArabic");
            String farsiID = intent.getExtras().getString("NotifiedFarsi");
            // The extras arrive as strings and are parsed to ints to cancel both notifications.
            // The Arabic notification's ID also serves as the verse ID.
            cancelNotification(context, Integer.valueOf(arabicID));
            cancelNotification(context, Integer.valueOf(farsiID));
            TodayAyah.GetTodayAyah(context, arabicID);
        }
        else if(intent.hasExtra("dailyAyahArchiveID")) {
            String archiveID = intent.getExtras().getString("dailyAyahArchiveID");
            TodayAyah.GetTodayAyah(context, archiveID);
        } else {
            // DailyAyahHour defaults to 11. Only a stored value of 0 makes the screen look up
            // today's Shamsi date in the DailyAyah database; any other value shows the last
            // notified verse.
            if(sp.getInt("DailyAyahHour",11) == 0) {
                String currentShamsidate = Utility.GetCurrentShamsidate();
                TestAdapter mDbHelper = new TestAdapter(context, "DailyAyah");
                mDbHelper.createDatabase();
                mDbHelper.open();
                Cursor c = mDbHelper.CheckTodayAyahShowed(currentShamsidate);
                // If a row exists for today, its idAyah is reused, so reopening the screen shows
                // the same verse. Otherwise a new verse is chosen with a null ID and recorded as
                // notified.
                if(c.getCount() > 0) {//Today Ayah has been showed
                    String id = Utility.GetColumnValue(c, "idAyah");
                    TodayAyah.GetTodayAyah(context, id);
                }
                else {
                    TodayAyah.GetTodayAyah(context, null);
                    // The realID passed here is read from preferences after the GetTodayAyah call,
                    // so that call must run first.
                    TodayAyah.SetTodayAyahNotifiedById(sp.getString("today_ayah_realID", "1"), context);
                }
                // The cursor is closed before the database helper that produced it.
                c.close();
                mDbHelper.close();
            }
            else
                TodayAyah.GetLastNotifiedAyah(context);
        }
        // The defaults apply only when a key is absent.
        today_ayah_fa = sp.getString("today_ayah_fa", "آیا خداوند برای بنده اش کافی نیست؟");
        today_ayah_ar = sp.getString("today_ayah_ar", "\u0623\u064e\u0644\u064e\u064a\u0652\u0633\u064e \u0627\u0644\u0644\u0651\u064e\u0647\u064f \u0628\u0650\u0643\u064e\u0627\u0641\u064d \u0639\u064e\u0628\u0652\u062f\u064e\u0647\u064f");
        today_ayah_unrealID = sp.getString("today_ayah_unrealID", "1");
        today_ayah_realID = sp.getString("today_ayah_realID", "1");
        today_ayah_nokte = sp.getString("today_ayah_nokte", "");
        today_ayah_payam = sp.getString("today_ayah_payam", "");
        today_ayah_sur = sp.getString("today_ayah_sur", "");
        today_ayah_num = sp.getString("today_ayah_num", "");
        today_ayah_page_num = sp.getString("today_ayah_page_num", "");

        String[] SurahNamesArray = Utility.GetSurahNamesArray();
        tvAyahAr.setText(today_ayah_ar);
        // The surah value is 1-based and the names array is 0-based, so a stored "2" selects index
        // 1. The surah value must be a numeric string for Integer.valueOf.
        today_ayah_address = SurahNamesArray[Integer.valueOf(today_ayah_sur) - 1] + " - " + Utility.EnglishToArabic(today_ayah_num);
        tvAyahAddress.setText(today_ayah_address);
        tvAyahFa.setText(today_ayah_fa);
        // The share text is built in this order: header, credit line, Arabic text, address,
        // Persian text, then the optional notes and messages, and finally the credit line again.
        share += (stars + "(ارسال شده توسط برنامه ی «قلم قرآنی هُدی»" + newLine+ "دریافت و نصب از ");
        share += "https://download.example )"+newLine;
        share += today_ayah_ar + newLine;
        share += today_ayah_address + newLine;
        share += today_ayah_fa + newLine;


        // A length of 1 or less counts as empty and hides both the title and the text.
        // Right-to-left marks (U+200F) are replaced with spaces in both the view and the share
        // text.
        if(today_ayah_nokte.length() > 1) {
            today_ayah_nokte = today_ayah_nokte.replace(Character.toString('\u200f')," ");
            share += stars + "نکته ها: " +newLine + today_ayah_nokte+newLine;
            tvAyahNokteText.setVisibility(View.VISIBLE);
            tvAyahNokteTitle.setVisibility(View.VISIBLE);
            tvAyahNokteText.setText(today_ayah_nokte);
        }else {
            tvAyahNokteText.setVisibility(View.GONE);
            tvAyahNokteTitle.setVisibility(View.GONE);
        }

        // Messages follow the same rule as notes: more than one character is needed to show them,
        // and right-to-left marks become spaces.
        if(today_ayah_payam.length() > 1) {
            today_ayah_payam = today_ayah_payam.replace(Character.toString('\u200f')," ");
            share += stars + "پیام ها: " +newLine  + today_ayah_payam + newLine;
            tvAyahPayamText.setVisibility(View.VISIBLE);
            tvAyahPayamTitle.setVisibility(View.VISIBLE);
            tvAyahPayamText.setText(today_ayah_payam);
        }else {
            tvAyahPayamText.setVisibility(View.GONE);
            tvAyahPayamTitle.setVisibility(View.GONE);
        }

        share += stars + "ارسال شده توسط برنامه ی «قلم قرآنی هُدی»" + newLine+ "دریافت و نصب از ";
        share += "https://download.example";
        // The upgrade button stays visible unless AyaKherides returns true.
        if(Utility.AyaKherides(context))
            buttonUpgrade.setVisibility(View.GONE);
        // Sends the share text as plain text through a system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)  {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ارسال آیه ی روز به دوستان");
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری از طریق:"));
            }
        });

        // This screen finishes before the purchase screen starts. Utility.market decides which
        // purchase activity opens.
        buttonUpgrade.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(getApplicationContext(), BuyQuranFarsiActivity.class);
                if(Utility.market == "zarrinpal")
                    intent = new Intent(getApplicationContext(), BuyQuranFarsiActivityZarCustomTab.class);
                startActivity(intent);

            }
        });
        buttonGoToSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);

            }
        });
        // The page, verse and surah are parsed from the stored strings into GlobalClass, with
        // should_mark set, before QPageActivity starts. All three strings must be numeric.
        buttonGoToAyah.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalClass gc =(GlobalClass)getApplicationContext();
                gc.pageInt = Integer.valueOf(today_ayah_page_num);
                gc.ayaInt = Integer.valueOf(today_ayah_num);
                gc.soraInt = Integer.valueOf(today_ayah_sur);
                gc.should_mark = true;
                Intent intent = new Intent(getApplicationContext(), QPageActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Cancels a posted notification by its integer ID through the system NotificationManager.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }
}
