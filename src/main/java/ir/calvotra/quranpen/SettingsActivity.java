/*
 * Shows the app's settings screen and saves each choice to the default shared preferences as soon
 * as the user makes it. onCreate fills the labels with a Persian typeface from assets and shows
 * pictures of the current reciter and voice translation. Every spinner follows the same steps: an
 * adapter that restyles each row, the stored position selected, then a listener that commits the
 * new position or a boolean derived from it. A few choices do more: the translator choice also
 * stores a database name through Set_TrnsLator_DB, the daily-verse hour registers or removes an
 * alarm through TodayAyah, and the voice choice swaps its picture. The reciter is picked from a
 * popup list built by PopupListGhariha, which writes its index, URL and name to preferences and
 * updates the on-screen name and picture.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

public class SettingsActivity extends Activity {

    /**
     * Default shared preferences, assigned at the start of onCreate before any listener is
     * attached; every spinner handler and Set_TrnsLator_DB commit through this field.
     */
    SharedPreferences sp;
    /**
     * A new popup is created on each tap of the reciter button; the field lets that list's click
     * handler dismiss the popup it belongs to.
     */
    PopupWindow mPopupGharihaList;
    /**
     * Background for every open dropdown row, parsed by Color.parseColor on each row bind; eight
     * hex digits are read as alpha, red, green, blue, so the first pair sets transparency.
     */
    private String colorDropdown = "#66bbffbf";

    /**
     * Reads every stored setting into its view and attaches the handlers that write changes back;
     * nothing is saved when the activity closes, because each handler commits on its own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must come before any read below; every getInt or getBoolean call in this method uses
        // this field.
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Loaded once and shared by the static labels; the spinner adapters load their own copy
        // each time they bind a row.
        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
        TextView tvTartib = (TextView) findViewById(R.id.tvTartib);
        tvTartib.setTypeface(font);
        TextView tvSpeed = (TextView) findViewById(R.id.tvSpeed);
        tvSpeed.setTypeface(font);
        TextView tvTozih = (TextView) findViewById(R.id.tvTozih);
        tvTozih.setTypeface(font);
        TextView tvPageType = (TextView) findViewById(R.id.tvPageType);
        tvPageType.setTypeface(font);
        TextView tvGhariName = (TextView) findViewById(R.id.tvGhariName);
        tvGhariName.setTypeface(font);
        TextView tvGhari = (TextView) findViewById(R.id.tvGhari);
        tvGhari.setTypeface(font);
        TextView tvTransDB = (TextView) findViewById(R.id.tvTransDB);
        tvTransDB.setTypeface(font);
        TextView tvAlarmTime = (TextView) findViewById(R.id.tvAlarmTime);
        tvAlarmTime.setTypeface(font);
        TextView tvNightMode = (TextView) findViewById(R.id.tvNightMode);
        tvNightMode.setTypeface(font);
        TextView tvFrameColor = (TextView) findViewById(R.id.tvFrameColor);
        tvFrameColor.setTypeface(font);

        // Reciter name shown at startup comes from the stored index, falling back to
        // Utility.Defaut_Ghari_Index when no reciter has been chosen yet.
        tvGhariName.setText(GhariInfo.GetGhariPersianName(sp.getInt("ghariIndex", Utility.Defaut_Ghari_Index)));

        ImageView imgGhari = (ImageView) findViewById(R.id.imgGhari);
        // Declared outside the try so the voice-translation picture block below can reuse the same
        // variable.
        InputStream ims = null;
        try {
            // The asset name is "ghari/" plus the file name GhariInfo.str_ghari returns for the
            // stored index. Any exception, such as a missing asset, is swallowed, and the image
            // view keeps whatever the layout gave it.
            ims = getAssets().open("ghari/" + GhariInfo.str_ghari(sp.getInt("ghariIndex", Utility.Defaut_Ghari_Index)));
            Drawable myDrawable2 = Drawable.createFromStream(
                    ims,
                    null);
            imgGhari.setImageDrawable(myDrawable2);
            ims.close();
        } catch (Exception e) {

        }

        final ImageView imgGooya = (ImageView) findViewById(R.id.imgGooya);
        // Stored voice-translation choice, defaulting to 0; the same key is written by the voice
        // spinner further down.
        int gooyaIndex = sp.getInt("gooyaIndex", 0);
        try {
            // Index 0 loads makarem.jpg and 1 loads fooladvand.jpg, the same mapping the voice
            // spinner's handler uses when the choice changes.
            if (gooyaIndex == 0)
                ims = getAssets().open("ghari/makarem.jpg");
            else if (gooyaIndex == 1)
                ims = getAssets().open("ghari/fooladvand.jpg");


            // Decoding and closing happen inside the try, so a decode failure skips close and
            // leaves the picture unchanged.
            Drawable d = Drawable.createFromStream(
                    ims,
                    null);
            imgGooya.setImageDrawable(d);
            ims.close();
        } catch (Exception e) {

        }
        TextView tvQuranPen = (TextView) findViewById(R.id.tvQuranPen);
        tvQuranPen.setTypeface(font);
        TextView tvShowTrans = (TextView) findViewById(R.id.tvShowTrans);
        tvShowTrans.setTypeface(font);
        TextView tvColorHighlight = (TextView) findViewById(R.id.tvColorHighlight);
        tvColorHighlight.setTypeface(font);
        TextView tvGooya = (TextView) findViewById(R.id.tvGooya);
        tvGooya.setTypeface(font);

        // Only opens the popup; the reciter choice itself is saved in the popup's item click
        // handler.
        Button btnGhari = (Button) findViewById(R.id.btnGhari);
        btnGhari.setTypeface(font);
        btnGhari.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupListGhariha();
            }
        });

//----------------------------------- tartib 1 2 3   spinner-----------------------------------//
        final Spinner spinnerTartib = (Spinner) findViewById(R.id.spinnerTartib);


// Wrapping the ArrayAdapter in order to override the getView method
        String[] items = new String[]{"صوت قرآن - ترجمه گویا", "فقط صوت قرآن", "فقط ترجمه گویا"};
        // getView styles the closed spinner's single row and getDropDownView styles each row of
        // the open list. Every other spinner below repeats this adapter, changing only its item
        // array.
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // The typeface is read from assets again on every bind, not taken from the local
                // font above; each row gets the same face.
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);
                // Only open dropdown rows are tinted; the closed spinner keeps its default
                // background.
                v.setBackgroundColor(Color.parseColor(colorDropdown));
                return v;
            }
        };


        // Rows of the open list are inflated from this layout rather than the built-in dropdown
        // item passed to the constructor; closed rows still use the constructor's layout.
        aa.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerTartib.setAdapter(aa);

        // The stored position is a plain index into items; with nothing saved the second of the
        // three entries, position 1, is shown.
        spinnerTartib.setSelection(sp.getInt("tartibIndex", 1));
        // Attached after setSelection. Spinner can still report the selected item once it is laid
        // out, and in that case the handler commits the value it already holds.
        spinnerTartib.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // commit writes synchronously, so the value is on disk before the callback
                // returns; every handler in this class uses commit.
                sp.edit().putInt("tartibIndex", pos).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
//----------------------------------- speed spinner-----------------------------------//
        LinearLayout viewspeed = (LinearLayout) findViewById(R.id.ViewSpeed);
        // The speed row is shown only on Android 6.0 (API 23) and later; below that it is hidden,
        // though the spinner is still filled and speedIndex can still be read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            viewspeed.setVisibility(View.GONE);
        } else {
            viewspeed.setVisibility(View.VISIBLE);
        }

        final Spinner spinnerSpeed = (Spinner) findViewById(R.id.spinnerSpeed);


// Wrapping the ArrayAdapter in order to override the getView method
        String[] itemsSpeed = new String[]{"معمولی", "آرام", "خیلی آرام", "سریع", "خیلی سریع"};
        ArrayAdapter<String> aaSpeed = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemsSpeed) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);
                v.setBackgroundColor(Color.parseColor(colorDropdown));
                return v;
            }
        };


        aaSpeed.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerSpeed.setAdapter(aaSpeed);

        // Defaults to position 0, the first of the five speed labels.
        spinnerSpeed.setSelection(sp.getInt("speedIndex", 0));
        spinnerSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sp.edit().putInt("speedIndex", pos).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
//----------------------------------- page type spinner-----------------------------------//
        final Spinner spinnerPageType = (Spinner) findViewById(R.id.spinnerPageType);


// Wrapping the ArrayAdapter in order to override the getView method
        String[] itemsPageType = new String[]{"عربستانی(فونت نبی)", "عثمان طه(فونت عثمان طه)",
                "نمایش ساده ی آیات (بدون صوت)"};
        ArrayAdapter<String> aaPageType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemsPageType) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);
                v.setBackgroundColor(Color.parseColor(colorDropdown));
                return v;
            }
        };


        aaPageType.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerPageType.setAdapter(aaPageType);

        // Position 0 is the default page style; positions run 0 to 2, matching the three labels.
        spinnerPageType.setSelection(sp.getInt("pageTypeIndex", 0));
        spinnerPageType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sp.edit().putInt("pageTypeIndex", pos).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //----------------------------------- translate db spinner-----------------------------------//
        final Spinner spinnerTransDB = (Spinner) findViewById(R.id.spinnerTransDB);


// Wrapping the ArrayAdapter in order to override the getView method
        String[] itemsTransDb = new String[]{"آیت الله مکارم شیرازی", "استاد بهرام پور",
                "استاد فولادوند", "استاد خرمشاهی"};
        ArrayAdapter<String> aaTransDB = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemsTransDb) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);
                v.setBackgroundColor(Color.parseColor(colorDropdown));
                return v;
            }
        };


        aaTransDB.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerTransDB.setAdapter(aaTransDB);

        // Stored position of the four translators, default 0; it only picks the row shown, while
        // the database name is written by the handler.
        final int posTrans = sp.getInt("TranslatorIndex", 0);
        spinnerTransDB.setSelection(posTrans);
        spinnerTransDB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The index and the database name are stored under separate keys, the name through
                // Set_TrnsLator_DB. For example position 1 stores TranslatorIndex 1 and
                // TranslatorDB "bahram".
                sp.edit().putInt("TranslatorIndex", pos).commit();
                Set_TrnsLator_DB(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //----------------------------------- gooya spinner-----------------------------------//
        final Spinner spinnerGooya = (Spinner) findViewById(R.id.spinnerGooya);


// Wrapping the ArrayAdapter in order to override the getView method
        String[] itemsGooya = new String[]{"مکارم شیرازی (با صدای کبیری)"
                , "فولادوند (با صدای هدایت فر)"};
        ArrayAdapter<String> aaGooya = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemsGooya) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);
                v.setBackgroundColor(Color.parseColor(colorDropdown));
                return v;
            }
        };


        aaGooya.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerGooya.setAdapter(aaGooya);

        spinnerGooya.setSelection(sp.getInt("gooyaIndex", 0));
        spinnerGooya.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Saves the choice first, then swaps the picture; a failed load leaves the old
                // picture but keeps the new index.
                sp.edit().putInt("gooyaIndex", pos).commit();

                try {
                    InputStream ims = null;
                    // Only positions 0 and 1 exist in itemsGooya, so these two branches cover
                    // every entry the spinner can report.
                    if (pos == 0) {
                        ims = getAssets().open("ghari/makarem.jpg");
                    } else if (pos == 1) {
                        ims = getAssets().open("ghari/fooladvand.jpg");
                    }
                    Drawable d = Drawable.createFromStream(
                            ims,
                            null);
                    imgGooya.setImageDrawable(d);
                    ims.close();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //----------------------------------- pen spinner-----------------------------------//
        final Spinner spinnerPen = (Spinner) findViewById(R.id.spinnerPen);


// Wrapping the ArrayAdapter in order to override the getView method
        String[] itemsPen = new String[]{"قلم قرآنی فعال باشد",
                "قلم قرآنی فعال نباشد"};
        ArrayAdapter<String> aaPen = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemsPen) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);
                v.setBackgroundColor(Color.parseColor(colorDropdown));
                return v;
            }
        };


        aaPen.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerPen.setAdapter(aaPen);

        // The preference is a boolean, while the spinner needs a position: true, the default,
        // selects position 0 and false selects 1.
        boolean isActive = sp.getBoolean("pen_active", true);
        spinnerPen.setSelection(!isActive ? 1 : 0);
        spinnerPen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Inverse of the mapping above: position 0 stores true and position 1 stores
                // false.
                sp.edit().putBoolean("pen_active", pos != 1).commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //----------------------------------- day night spinner-----------------------------------//
        final Spinner spinnerNightMode = (Spinner) findViewById(R.id.spinnerNightMode);


// Wrapping the ArrayAdapter in order to override the getView method
        String[] itemsNightMode = new String[]{"روز (روشن)",
                "شب (تیره)"};
        ArrayAdapter<String> aaNightMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemsNightMode) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);
                v.setBackgroundColor(Color.parseColor(colorDropdown));
                return v;
            }
        };


        aaNightMode.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerNightMode.setAdapter(aaNightMode);

        // Defaults to false, so the day entry at position 0 is shown until night mode is chosen.
        boolean isNightMode = sp.getBoolean("night_mode", false);
        spinnerNightMode.setSelection(!isNightMode ? 0 : 1);
        spinnerNightMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Position 1 stores true and position 0 stores false, matching the selection logic
                // above.
                sp.edit().putBoolean("night_mode", pos == 1).commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //----------------------------------- alarm time spinner-----------------------------------//
        final Spinner spinnerAlarmTime = (Spinner) findViewById(R.id.spinnerAlarmTime);


// Wrapping the ArrayAdapter in order to override the getView method
        String[] itemsAlarmTime = new String[]{"هرگز نمایش داده نشود",
                "ساعت 1 بامداد",
                "ساعت 2 بامداد",
                "ساعت 3 بامداد",
                "ساعت 4 بامداد",
                "ساعت 5 بامداد",
                "ساعت 6 صبح",
                "ساعت 7 صبح",
                "ساعت 8 صبح",
                "ساعت 9 صبح",
                "ساعت 10 صبح",
                "ساعت 11 صبح",
                "ساعت 12 ظهر",
                "ساعت 13",
                "ساعت 14",
                "ساعت 15",
                "ساعت 16",
                "ساعت 17",
                "ساعت 18",
                "ساعت 19",
                "ساعت 20",
                "ساعت 21",
                "ساعت 22",
                "ساعت 23",
                "ساعت 24"};
        ArrayAdapter<String> aaAlarmTime = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemsAlarmTime) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);
                v.setBackgroundColor(Color.parseColor(colorDropdown));
                return v;
            }
        };


        aaAlarmTime.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerAlarmTime.setAdapter(aaAlarmTime);

        // Position and hour are the same number: position 0 means never, and positions 1 to 24 are
        // the labels for hours 1 to 24. The default 11 selects the eleventh hour label.
        Integer hour = sp.getInt("DailyAyahHour", 11);
        spinnerAlarmTime.setSelection(hour);
        spinnerAlarmTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The new hour is committed before the alarm call, so it is already in preferences
                // when TodayAyah.AlarmRegister runs.
                sp.edit().putInt("DailyAyahHour", pos).commit();
                // Position 0 removes the alarm and returns early; any other position, 1 to 24,
                // registers it.
                if (pos == 0) {
                    TodayAyah.AlarmRemove(getApplicationContext());
                    return;
                }

                TodayAyah.AlarmRegister(getApplicationContext());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //----------------------------------- show trans spinner-----------------------------------//
        final Spinner spinnerShowTrans = (Spinner) findViewById(R.id.spinnerShowTrans);


// Wrapping the ArrayAdapter in order to override the getView method
        String[] itemsShowTrans = new String[]{"ترجمه نمایش داده شود",
                "معنی لغات نمایش داده شود",
                "هیچکدام"};
        ArrayAdapter<String> aaShowTrans = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemsShowTrans) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);
                v.setBackgroundColor(Color.parseColor(colorDropdown));
                return v;
            }
        };


        aaShowTrans.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerShowTrans.setAdapter(aaShowTrans);

        // Three stored values: 0 shows the translation, 1 shows word meanings, 2 shows neither; 0
        // is the default.
        int showTrans = sp.getInt("trans_type", 0);
        spinnerShowTrans.setSelection(showTrans);
        spinnerShowTrans.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sp.edit().putInt("trans_type", pos).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //----------------------------------- color highlight spinner-----------------------------------//
        final Spinner spinnerColorHighlight = (Spinner) findViewById(R.id.spinnerColorHighlight);


// Wrapping the ArrayAdapter in order to override the getView method
        String[] itemsColorHighlight = new String[]{"سبز", "زرد", "آبی"};
        ArrayAdapter<String> aaColorHighlight = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemsColorHighlight) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);
                v.setBackgroundColor(Color.parseColor(colorDropdown));
                return v;
            }
        };


        aaColorHighlight.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerColorHighlight.setAdapter(aaColorHighlight);

        // Index 0 to 2 into the three highlight color names, with the first as the default.
        int colorHightlight = sp.getInt("HighLightColor", 0);
        spinnerColorHighlight.setSelection(colorHightlight);
        spinnerColorHighlight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sp.edit().putInt("HighLightColor", pos).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //----------------------------------- frame color spinner-----------------------------------//
        final Spinner spinnerFrameColor = (Spinner) findViewById(R.id.spinnerFrameColor);


// Wrapping the ArrayAdapter in order to override the getView method
        String[] itemsFrameColor = new String[]{"سبز", "آبی", "حذف حاشیه"};
        ArrayAdapter<String> aaFrameColor = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemsFrameColor) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
                ((TextView) v).setTypeface(font);
                v.setBackgroundColor(Color.parseColor(colorDropdown));
                return v;
            }
        };


        aaFrameColor.setDropDownViewResource(R.layout.spinner_textview_align);
        spinnerFrameColor.setAdapter(aaFrameColor);

        // Index 0 to 2, where 2 is the entry that removes the frame; other screens read this key
        // to choose the frame.
        int colorFrame = sp.getInt("FrameColorIndex", 0);
        spinnerFrameColor.setSelection(colorFrame);
        spinnerFrameColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sp.edit().putInt("FrameColorIndex", pos).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //----------------------------------- translation text size -----------------------------------//
        final TextView tvSizeTerjomeh = (TextView) findViewById(R.id.tvSizeTerjomeh);
        final TextView tvTitleSize = (TextView) findViewById(R.id.tvTitleSize);
        final TextView tvTransSample = (TextView) findViewById(R.id.tvTransSample);

        tvSizeTerjomeh.setTypeface(font);
        tvTitleSize.setTypeface(font);
        tvTransSample.setTypeface(font);

        // Translation text size in sp, default 14; the sample text shows the saved size as soon as
        // the screen opens.
        float size = sp.getFloat("tv_tarjomeh_size", 14);
        tvTransSample.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        Button btnPlus = (Button) findViewById(R.id.buttonPlus);
        Button btnMinus = (Button) findViewById(R.id.buttonMinus);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves the stored value by 2 sp. From the default, one tap on plus gives
                // 16 and one tap on minus gives 12; minus stops at 2, the smallest size these steps
                // reach. The sample is then refreshed from the preference just committed.
                sp.edit().putFloat("tv_tarjomeh_size", sp.getFloat("tv_tarjomeh_size", 14) + 2).commit();
                tvTransSample.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.getFloat("tv_tarjomeh_size", 14));
            }
        });
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putFloat("tv_tarjomeh_size", Math.max(2, sp.getFloat("tv_tarjomeh_size", 14) - 2)).commit();
                tvTransSample.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.getFloat("tv_tarjomeh_size", 14));
            }
        });
    }

    /**
     * Maps the translator spinner position to the name stored under TranslatorDB: 0 makarem, 1
     * bahram, 2 fooladvand, 3 khoramshahi. Any other value falls back to "makarem", so the key is
     * always set. For example position 3 stores "khoramshahi". The handler has already stored the
     * index, so both keys change together on each selection.
     */
    protected void Set_TrnsLator_DB(int pos) {
        String db;
        switch (pos) {
            case 0:
                db = "makarem";
                break;
            case 1:
                db = "bahram";
                break;
            case 2:
                db = "fooladvand";
                break;
            case 3:
                db = "khoramshahi";
                break;
            default:
                db = "makarem";
        }

        sp.edit().putString("TranslatorDB", db).commit();

    }

    /**
     * Builds and shows a new popup listing reciters each time it is called. Selecting an entry
     * saves the index, URL and name and refreshes the reciter name and picture on the settings
     * screen. Any exception while building the popup is printed and the popup is not shown.
     */
    private void PopupListGhariha() {
        try {
            mPopupGharihaList = new PopupWindow(SettingsActivity.this);
            // Inflated with a null parent because the popup supplies its own window; the size is
            // set on the popup below.
            View popupView = getLayoutInflater().inflate(R.layout.popup_list_ghari, null);
            mPopupGharihaList.setContentView(popupView);


            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);

            // Full width and only as tall as the list needs.
            mPopupGharihaList.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupGharihaList.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            // Touches outside dismiss the popup, and focusability lets the list take input while
            // it is open.
            mPopupGharihaList.setOutsideTouchable(true);
            mPopupGharihaList.setFocusable(true);


            // The cast works only when the application object is a GlobalClass; the handler writes
            // the chosen reciter's URL into it.
            final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
            final ListView lvGhari = (ListView) popupView.findViewById(R.id.ghariFehrest);
            // Forty-five entries, all set to the launcher icon, are passed to the adapter along
            // with the names from GhariInfo.SetGharihaNames.
            Integer[] imageIDs = new Integer[45];
            for (int i = 0; i < 45; i++) {
                imageIDs[i] = R.drawable.ic_launcher;
            }

            CustomListGhari adapter = new CustomListGhari(SettingsActivity.this, GhariInfo.SetGharihaNames(), imageIDs, R.layout.list_ghari2);
            lvGhari.setAdapter(adapter);
            lvGhari.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View viewClicked, int position, long id) {

                    // The list position is used directly as the reciter index for the URL, the
                    // name and the picture.
                    // The URL goes into the application object as well as into preferences, for
                    // code that reads it from either place.
                    globalVariable.ghari_url = GhariInfo.GetGhariUrl(position);

                    // A local reference to the same default preferences the field uses; each of
                    // the three values is committed on its own.
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                    sp.edit().putInt("ghariIndex", position).commit();
                    // The URL stored here is the one just written into the application object, so
                    // both places hold the same value.
                    sp.edit().putString("ghariUrl", globalVariable.ghari_url).commit();
                    sp.edit().putString("ghari", GhariInfo.GetghariName(position)).commit();

                    // The clicked entry's text, used below for the toast message.
                    String item = (String) lvGhari.getItemAtPosition(position);

                    TextView tvGhariName = (TextView) findViewById(R.id.tvGhariName);
                    ImageView ivGhari = (ImageView) findViewById(R.id.imgGhari);

                    try {
                        // The picture is chosen from the index just committed, so it matches the
                        // new reciter; if it fails to load the old picture stays.
                        InputStream ims = getAssets().open("ghari/" + GhariInfo.str_ghari(
                                sp.getInt("ghariIndex", Utility.Defaut_Ghari_Index)));
                        Drawable myDrawable2 = Drawable.createFromStream(
                                ims,
                                null);

                        ivGhari.setImageDrawable(myDrawable2);
                        ims.close();
                    } catch (Exception e) {

                    }

                    tvGhariName.setText(item);
                    // This second setText replaces the item text, so the label ends with the
                    // Persian name GhariInfo gives for the stored index.
                    tvGhariName.setText(GhariInfo.GetGhariPersianName(
                            sp.getInt("ghariIndex", Utility.Defaut_Ghari_Index)));


                    GlobalClass appState = ((GlobalClass) getApplicationContext());

                    Toast.makeText(getApplicationContext(), item, Toast.LENGTH_LONG).show();
                    // Dismissed only after the preferences and the screen are updated.
                    mPopupGharihaList.dismiss();

                }
            });
            // Centered in the window with zero offsets; popupView is passed only to supply the
            // window.
            mPopupGharihaList.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Adds the items from the settings menu resource; returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    /**
     * The action_settings item is consumed with no action by returning true; any other item goes
     * to the default Activity handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
