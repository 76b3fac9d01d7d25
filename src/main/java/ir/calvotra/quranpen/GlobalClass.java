/*
 * Holds app-wide values as public mutable fields on an Application subclass that has no methods of
 * its own; any code holding the instance reads and overwrites them directly, with no
 * synchronization.
 */
package ir.calvotra.quranpen;

import android.app.Application;

public class GlobalClass extends Application {

    public int ghari_files_downloaded[];
    public String ghari_names[];
    public String ghari_url;
    public String surah_names[];
    public int try_counter = 0;

    public String ayah_id[];

    public String ayaStr;
    public String txt;
    public String soraStr;
    public String pageStr;
    public String titr;
    public boolean should_mark = false;
    public int wordId;
    /**
     * Starts at -1 rather than Java's int default of 0, as do soraInt and ayaInt below.
     */
    public int pageInt = -1;
    public String tilawat_id = "";
    public int soraInt = -1;
    public int ayaInt = -1;
    public String RefID;
    public int trans_id;
    public int pageSelected;
    public int jozSelected;
    public String First_Surah_In_Page;
    public int imgId;

    public String phone_number;
    public String dailyAyahID;
    public String product_id_to_buy;
    public String product_price_to_buy;
    public String product_price_to_buy_formatted;
    public String product_code_yekta_to_buy;
    public String product_title;
    /**
     * Boxed Integer, so unlike the int fields it starts as null, and unboxing it before it is set
     * throws a NullPointerException.
     */
    public Integer product_moddate_etebar_mah;
    protected int tafsir_id_selected;
}
