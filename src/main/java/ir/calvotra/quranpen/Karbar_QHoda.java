/*
 * Keeps a user's profile and subscription state in the default SharedPreferences, mirrored in
 * public fields. Each get_ method reads one key into its field and returns it, and each set_
 * method updates the field and commits the key synchronously, so the fields are only as current as
 * the last call. get_all_fields reloads most of them at once. Calculate_Days_Left_Offline reads
 * the stored purchase date and day count, then writes the active flag, status text and days left
 * back through the setters.
 */
package ir.calvotra.quranpen;

import android.content.Context;
import android.content.SharedPreferences;
import android.icu.text.SimpleDateFormat;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Karbar_QHoda{
    public String id;
    public String name;
    public String family;
    public String mobile;
    public String eshterak_kharid_tarikh;
    public int eshterak_days_num;
    public int eshterak_days_left;
    public boolean eshterak_is_active = false;
    public String eshterak_vaziat_tozih = "";
    public String eshterak_vaziat_title = "";
    /**
     * These initial values match the "notset" defaults the trialed-doa getters return when their
     * key is absent.
     */
    String trialed_doa_id = "notset";
    String trialed_doa_title = "notset";
    String trialed_doa_table_name = "notset";
    boolean trialed_doa_is_sureh = false;

    /**
     * An ordinary method with a void return type, so it does not run when the class is
     * instantiated.
     */
    void Karbar(){

    }

    public String get_ID(Context ctx) {
        // An absent key yields the four-letter string "null", not a Java null reference.
        id = PreferenceManager.getDefaultSharedPreferences(ctx).getString("karbar_ID", "null");
        return id;
    }
    public void set_ID(Context ctx , String val){
        id = val;
        // commit() writes synchronously on the calling thread and returns a success flag, which is
        // ignored here and in the other setters.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("karbar_ID", val).commit();
    }

    public String get_Eshterak_Vaziat_Tozih(Context ctx) {
        eshterak_vaziat_tozih = PreferenceManager.getDefaultSharedPreferences(ctx).getString("eshterak_vaziat_tozih", "هنوز اشتراکی خریداری نشده است.");
        return eshterak_vaziat_tozih;
    }
    public void set_Eshterak_Vaziat_Tozih(Context ctx, String eshterak_vaziat_tozih1) {
        eshterak_vaziat_tozih = eshterak_vaziat_tozih1;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("eshterak_vaziat_tozih",eshterak_vaziat_tozih1).commit();
    }

    public String get_Eshterak_Vaziat_Title(Context ctx) {
        eshterak_vaziat_title = PreferenceManager.getDefaultSharedPreferences(ctx).getString("eshterak_vaziat_title", "هنوز اشتراکی خریداری نشده است.");
        return eshterak_vaziat_title;
    }
    public void set_Eshterak_Vaziat_Title(Context ctx, String eshterak_vaziat_title1) {
        eshterak_vaziat_title = eshterak_vaziat_title1;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("eshterak_vaziat_title",eshterak_vaziat_title1).commit();
    }

    public String get_Eshterak_kharid_Tarikh(Context ctx) {
        eshterak_kharid_tarikh = PreferenceManager.getDefaultSharedPreferences(ctx).getString("eshterak_kharid_tarikh", "null");
        return eshterak_kharid_tarikh;
    }
    public void set_Eshterak_kharid_Tarikh(Context ctx, String val){
        eshterak_kharid_tarikh = val;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("eshterak_kharid_tarikh", val).commit();
    }

    public int get_Eshterak_Days_Left(Context ctx){
        // -50000 is returned when the key is absent, the same value Calculate_Days_Left_Offline
        // returns when no purchase date is stored.
        eshterak_days_left = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("eshterak_days_left" , -50000);
        return eshterak_days_left;
    }
    public void set_Eshterak_Days_Left(Context ctx, int val){
        eshterak_days_left = val;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("eshterak_days_left", val).commit();
    }

    public int get_Eshterak_Days_Num(Context ctx){
        // Returns 0 when absent; Calculate_Days_Left_Offline treats -1 as a permanent
        // subscription.
        eshterak_days_num = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("eshterak_days_num" , 0);
        return eshterak_days_num;
    }
    public void set_Eshterak_Days_Num(Context ctx, int val){
        eshterak_days_num = val;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("eshterak_days_num", val).commit();
    }

    public boolean get_Eshterak_Is_Active(Context ctx){
        eshterak_is_active = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("eshterak_is_active" , false);
        return eshterak_is_active;
    }
    public void set_Eshterak_Is_Active(Context ctx, boolean val){
        eshterak_is_active = val;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("eshterak_is_active", val).commit();
    }

    public String get_Mobile(Context ctx) {
        mobile = PreferenceManager.getDefaultSharedPreferences(ctx).getString("karbar_mobile", "null");
        return mobile;
    }
    public void set_Mobile(Context ctx , String val){
        mobile = val;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("karbar_mobile", val).commit();
    }

    public String get_Fullname(Context ctx) {
        String retStr = "";
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Each half falls back to the placeholder on its own, so a stored name with no family
        // still yields the name, a space and the placeholder.
        name = getPrefs.getString("karbar_name", "نامشخص");
        family = getPrefs.getString("karbar_family", "نامشخص");
        retStr = name + " " + family;
        return retStr;
    }
    public void set_Fullname(Context ctx , String val1 , String val2){
        name = val1;
        family = val2;
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Two separate edits with two commits, so the keys are written one after the other rather
        // than in a single transaction.
        getPrefs.edit().putString("karbar_name", val1).commit();
        getPrefs.edit().putString("karbar_family", val2).commit();
    }

    public String get_Trialed_Doa_ID(Context ctx) {
        trialed_doa_id = PreferenceManager.getDefaultSharedPreferences(ctx).getString("trialed_doa_id", "notset");
        return trialed_doa_id;
    }
    public void set_Trialed_Doa_ID(Context ctx , String val){
        trialed_doa_id = val;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("trialed_doa_id", val).commit();
    }

    public String get_Trialed_Doa_Title(Context ctx) {
        trialed_doa_title = PreferenceManager.getDefaultSharedPreferences(ctx).getString("trialed_doa_title", "notset");
        return trialed_doa_title;
    }
    public void set_Trialed_Doa_Title(Context ctx , String val){
        trialed_doa_title = val;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("trialed_doa_title", val).commit();
    }

    public String get_Trialed_Doa_TableName(Context ctx) {
        trialed_doa_table_name = PreferenceManager.getDefaultSharedPreferences(ctx).getString("trialed_doa_table_name", "notset");
        return trialed_doa_table_name;
    }
    public void set_Trialed_Doa_TableName(Context ctx , String val){
        trialed_doa_table_name = val;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("trialed_doa_table_name", val).commit();
    }

    public boolean get_Trialed_Doa_Is_Sureh(Context ctx) {
        trialed_doa_is_sureh = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("trialed_doa_is_sureh", false);
        return trialed_doa_is_sureh;
    }
    public void set_Trialed_Doa_Is_Sureh(Context ctx , boolean val){
        trialed_doa_is_sureh = val;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("trialed_doa_is_sureh", val).commit();
    }

    /**
     * Reloads ID, name, family, mobile, days left, purchase date, active flag and both status
     * strings; days num and the trialed-doa values are not refreshed here.
     */
    public void get_all_fields(Context ctx){
        get_ID(ctx);
        get_Fullname(ctx);
        get_Mobile(ctx);
        get_Eshterak_Days_Left(ctx);
        get_Eshterak_kharid_Tarikh(ctx);
        get_Eshterak_Is_Active(ctx);
        get_Eshterak_Vaziat_Tozih(ctx);
        get_Eshterak_Vaziat_Title(ctx);
    }

    public void LogOut(Context ctx) {
        // Stores the string "null", which later get_Mobile calls return, while the field becomes a
        // Java null until the next get_Mobile; ID, name and purchase date stay stored.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("karbar_mobile", "null").commit();
        mobile = null;
        set_Eshterak_Is_Active(ctx, false);
    }

    public int Calculate_Days_Left_Offline(Context ctx){
        get_Eshterak_kharid_Tarikh(ctx);
        // matches applies a regex to the whole string, so this is true only for exactly "null",
        // the getter's default when no date was stored; days left is not written on this path.
        if (eshterak_kharid_tarikh.matches("null")){
            set_Eshterak_Vaziat_Tozih(ctx , "تا کنون برای ثبت نام در "+ Utility.app_name+" ، اشتراکی خریداری نشده است.");
            set_Eshterak_Is_Active(ctx, false);
            return -50000;
        }
        int retVal;
        // -1 days means a permanent subscription
        if (get_Eshterak_Days_Num(ctx) == -1){
            set_Eshterak_Is_Active(ctx, true);
            set_Eshterak_Vaziat_Tozih(ctx , "اشتراک دائمی و همیشگی شما برای "+Utility.app_name+" فعال است.");
            // 50000 is stored as days left, so readers of that key see a large positive value
            // instead of a real count.
            retVal = 50000;
            set_Eshterak_Days_Left(ctx ,retVal);
            return retVal;
        }

        Date actual_date;
        int endDays = 0;
        try {
            // Expects the stored string in yyyy-MM-dd form; a string in any other form throws and
            // is handled by the catch below.
            actual_date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(eshterak_kharid_tarikh);
            Date currentDate = new Date();
            // Math.abs makes a purchase date in the future count the same as one the same number
            // of days in the past.
            long diff = Math.abs(currentDate.getTime() - actual_date.getTime());
            // convert truncates toward zero, so 47 hours counts as 1 day.
            long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            // Example: 30 days bought with the purchase 10 days ago gives 30 - 10 = 20 days left.
            endDays = get_Eshterak_Days_Num(ctx) - (int) diffDays;
        } catch (Exception e) {
            // After a parse failure endDays stays 0, which takes the expired branch below with a
            // message of zero days.
            e.printStackTrace();
        }

        String astr;
        // Zero counts as expired, so a subscription ends on the day diffDays reaches days num.
        if(endDays > 0){
            set_Eshterak_Is_Active(ctx, true);
            astr = Utility.EnglishToArabic(String.valueOf(endDays));
            set_Eshterak_Vaziat_Tozih(ctx , "از اشتراک شما برای "+Utility.app_name+" " + astr + " روز باقی مانده است.");
        }else{
            set_Eshterak_Is_Active(ctx, false);
            // The message uses the magnitude, so endDays of -5 reads as 5 days ago.
            int abs_end_days = Math.abs(endDays);
            astr = Utility.EnglishToArabic(String.valueOf(abs_end_days));
            set_Eshterak_Vaziat_Tozih(ctx , "مدت اشتراک شما برای "+Utility.app_name+" " + astr + " روز قبل به پایان رسیده است.");
        }
        // Stored and returned as is, so an expired subscription yields zero or a negative count.
        retVal = endDays;
        set_Eshterak_Days_Left(ctx ,retVal);
        return retVal;
    }
}
