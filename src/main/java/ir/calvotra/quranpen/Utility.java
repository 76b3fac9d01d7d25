package ir.calvotra.quranpen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * App-wide constants, Quran tables and small helpers shared by the screens.
 */
public class Utility {

    public static final String app_name = "قرآن قلم";
    // Store this build is published in; compared with == and matches() as well as contains().
    public static final String market = "bazaar";
    public static final String font_matn_farsi = "bzar.ttf";
    public static final String DB_MajlesiTilawat = "DB_MajlesiTilawat";
    public static final String CurrentAppNum = "6";
    // The player reads ghariIndex with default 0, so Settings shows the same reciter.
    public static final int Defaut_Ghari_Index = 0;
    // Device part of the legacy purchase mark "essed"+IMEINumber (pref essedes).
    public static final String IMEINumber = "qpen-device-mark";
    public static final String supportNumber = "09000000000";
    public static final String sms_txt = app_name + ":\n";
    public static final String paid_callback_scheme = "quranpenscheme";
    public static final String base64_bazaar_pardakht_RSA = "YOUR_BAZAAR_PUBLIC_KEY";
    public static final String base64_myket_pardakht_RSA = "YOUR_MYKET_PUBLIC_KEY";
    public static final String SMS_API_Key = "YOUR_KAVENEGAR_API_KEY";
    public static final String SMS_Template = "YOUR_KAVENEGAR_TEMPLATE";

    public static final Karbar_QHoda karbar = new Karbar_QHoda();

    private static final int[] AYAT = {7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99,
            128, 111, 110, 98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88,
            75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13, 14, 11, 11,
            18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42, 29, 19, 36, 25, 22, 17, 19, 26,
            30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6};

    // First page of each surah in the 604-page Madani mushaf.
    private static final int[] FIRST_PAGE = {1, 2, 50, 77, 106, 128, 151, 177, 187, 208, 221, 235, 249, 255,
            262, 267, 282, 293, 305, 312, 322, 332, 342, 350, 359, 367, 377, 385, 396, 404, 411, 415, 418, 428,
            434, 440, 446, 453, 458, 467, 477, 483, 489, 496, 499, 502, 507, 511, 515, 518, 520, 523, 526, 528,
            531, 534, 537, 542, 545, 549, 551, 553, 554, 556, 558, 560, 562, 564, 566, 568, 570, 572, 574, 575,
            577, 578, 580, 582, 583, 585, 586, 587, 587, 589, 590, 591, 591, 592, 593, 594, 595, 595, 596, 596,
            597, 597, 598, 598, 599, 599, 600, 600, 601, 601, 601, 602, 602, 602, 603, 603, 603, 604, 604, 604};

    private static final String[] NAMES = {"فاتحه", "بقره", "آل عمران", "نساء", "مائده", "انعام", "اعراف",
            "انفال", "توبه", "یونس", "هود", "یوسف", "رعد", "ابراهیم", "حجر", "نحل", "اسراء", "کهف", "مریم", "طه",
            "انبیاء", "حج", "مؤمنون", "نور", "فرقان", "شعراء", "نمل", "قصص", "عنکبوت", "روم", "لقمان", "سجده",
            "احزاب", "سبأ", "فاطر", "یس", "صافات", "ص", "زمر", "غافر", "فصلت", "شوری", "زخرف", "دخان", "جاثیه",
            "احقاف", "محمد", "فتح", "حجرات", "ق", "ذاریات", "طور", "نجم", "قمر", "الرحمن", "واقعه", "حدید",
            "مجادله", "حشر", "ممتحنه", "صف", "جمعه", "منافقون", "تغابن", "طلاق", "تحریم", "ملک", "قلم", "حاقه",
            "معارج", "نوح", "جن", "مزمل", "مدثر", "قیامت", "انسان", "مرسلات", "نبأ", "نازعات", "عبس", "تکویر",
            "انفطار", "مطففین", "انشقاق", "بروج", "طارق", "اعلی", "غاشیه", "فجر", "بلد", "شمس", "لیل", "ضحی",
            "شرح", "تین", "علق", "قدر", "بینه", "زلزله", "عادیات", "قارعه", "تکاثر", "عصر", "همزه", "فیل", "قریش",
            "ماعون", "کوثر", "کافرون", "نصر", "مسد", "اخلاص", "فلق", "ناس"};

    // Heading text drawn in fonts/sym: the surah's full name.
    private static final String[] SYMBOLIC = new String[114];
    static {
        for (int i = 0; i < 114; i++) SYMBOLIC[i] = "سوره " + NAMES[i];
    }

    public static String[] GetSurahNamesArray() {
        return NAMES;
    }

    public static String[] GetSymbolicSurahNameFull() {
        return SYMBOLIC;
    }

    public static int GetSurahAyatNum(int surahIndex0) {
        return AYAT[surahIndex0];
    }

    /** Number of ayat in surahs fromSura..toSura (1-based, inclusive). */
    public static int GetAyatCount(int fromSura, int toSura) {
        int n = 0;
        for (int s = fromSura; s <= toSura; s++) n += AYAT[s - 1];
        return n;
    }

    /** Running ayah number in the whole Quran, 1..6236. */
    public static int GetRealAyahNumber(int sura, int aya) {
        return GetAyatCount(1, sura - 1) + aya;
    }

    public static int GetFirstPageOfSurah(int surahIndex0) {
        return FIRST_PAGE[surahIndex0];
    }

    /** The app's juz rule: juz 1 is pages 1..21, juz n starts at page (n-1)*20+2. */
    public static int GetJozNumber(int page) {
        return Math.min(30, (page - 2) / 20 + 1);
    }

    public static String Str_Page(int n) {
        return String.format(Locale.US, "%03d", n);
    }

    /** Audio file name "SSSAAA" of an ayah, without extension. */
    public static String GetFileName(int sura, int aya) {
        return Str_Page(sura) + Str_Page(aya);
    }

    /** File name of the ayah after (sura, aya); after the last ayah of An-Nas comes 001001. */
    public static String GetNextAyahFileName(int sura, int aya) {
        if (aya < AYAT[sura - 1]) return GetFileName(sura, aya + 1);
        return GetFileName(sura % 114 + 1, 1);
    }

    public static String EnglishToArabic(String s) {
        StringBuilder b = new StringBuilder(s);
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            if (c >= '0' && c <= '9') b.setCharAt(i, (char) (c - '0' + '\u0660'));
        }
        return b.toString();
    }

    /** Arabic-Indic (U+0660..) and Persian (U+06F0..) digits to ASCII digits. */
    public static String ArabicToEnglish(String s) {
        StringBuilder b = new StringBuilder(s);
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') b.setCharAt(i, (char) (c - '\u0660' + '0'));
            else if (c >= '\u06F0' && c <= '\u06F9') b.setCharAt(i, (char) (c - '\u06F0' + '0'));
        }
        return b.toString();
    }

    /** Today's Shamsi date, "yyyy/MM/dd" (e.g. 1403/09/27), as stored in DailyAyah.tarikh. */
    public static String GetCurrentShamsidate() {
        Calendar c = Calendar.getInstance();
        return ToShamsi(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Gregorian "yyyy-MM-dd" to Shamsi "yyyy/MM/dd"; text that is not such a date comes back as is. */
    public static String GetShamsidate(String gregorian) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(gregorian));
        } catch (Exception e) {
            return gregorian;
        }
        return ToShamsi(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    // Arithmetic (33-year cycle) Gregorian to Jalali conversion.
    private static String ToShamsi(int gy, int gm, int gd) {
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format(Locale.US, "%04d/%02d/%02d", jy, jm, jd);
    }

    /** The named column of the cursor's current row; "" for NULL or when there is no row. */
    public static String GetColumnValue(Cursor c, String col) {
        int i = c.getColumnIndexOrThrow(col);
        if (c.isBeforeFirst() || c.isAfterLast() || c.isNull(i)) return "";
        return c.getString(i);
    }

    /**
     * The one purchase gate: an active subscription (kept by Karbar_QHoda) or the legacy mark
     * written after a store purchase.
     */
    public static boolean AyaKherides(Context ctx) {
        return karbar.get_Eshterak_Is_Active(ctx)
                || PreferenceManager.getDefaultSharedPreferences(ctx).getString("essedes", "hich")
                .equals("essed" + IMEINumber);
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static String Get_Version_Name(Context ctx) {
        try {
            String v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (Exception e) {
            return "";
        }
    }

    public static void Set_Phone(Context ctx, String phone) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("Phone", phone).commit();
    }

    public static String Get_Phone(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("Phone", "");
    }

    /** Number of verse files downloaded for one reciter (filesDir/pen_tmp/audio/folder). */
    public static int GetDownloadedAyatByGhariFolderName(Context ctx, String folder) {
        String[] files = new File(ctx.getFilesDir() + "/pen_tmp/audio/" + folder).list();
        return files == null ? 0 : files.length;
    }

    public static void CreateNotificationChannel(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel("QuranPen_CHANNEL_ID", app_name,
                    NotificationManager.IMPORTANCE_HIGH);
            ctx.getSystemService(NotificationManager.class).createNotificationChannel(ch);
        }
    }

    /**
     * Pads the content view by the system-bar insets. Screens whose layout has R.id.main pad that
     * view themselves after EdgeToEdge, so they are left alone.
     */
    public static void fixPaddingAndroid15(Window window, View content) {
        if (content.findViewById(R.id.main) != null) return;
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    // A window needs a running activity; otherwise (application context) the message is a toast.
    private static boolean CanShowDialog(Context ctx) {
        return ctx instanceof Activity && !((Activity) ctx).isFinishing();
    }

    /** One-button message dialog. */
    public static void alert(final Context ctx, final String msg, final String button) {
        Runnable show = () -> {
            if (CanShowDialog(ctx))
                new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(button, null).show();
            else
                Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }

    /** Shows the inflated popup_alert layout; safe from any thread (posted to the main thread). */
    public static void Popup_Alert(final Context ctx, final String title, final String msg, final View layout) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!CanShowDialog(ctx)) {
                Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                return;
            }
            TextView tvTitle = layout.findViewById(R.id.tv_alert_title);
            if (title == null) tvTitle.setVisibility(View.GONE);
            else tvTitle.setText(title);
            ((TextView) layout.findViewById(R.id.tv_alert_txt)).setText(msg);
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            layout.findViewById(R.id.btn_tayid).setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        });
    }
}
