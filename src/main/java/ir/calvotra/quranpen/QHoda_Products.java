/*
 * Shows the subscription plans the app server returns and runs payment for the chosen one through
 * whichever store or gateway Utility.market names. On create it connects the matching billing
 * client and, if a "Pen" purchase is already owned, reports it to the server again. It also starts
 * a background fetch whose JSON fills parallel arrays that back the list adapter. Tapping a row
 * copies that plan's fields into the shared GlobalClass instance and opens a confirmation popup,
 * whose OK button routes to one of three buy methods. Each successful store purchase stores its
 * token in globalVariable.RefID and calls kherid_eshteraka, which posts it to the server and opens
 * the profile screen when the reply contains "sabtshod".
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.request.PurchaseRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.IabHelper;
import util.Purchase;

public class QHoda_Products extends AppCompatActivity {

    ListView productsListView;
    PopupWindow mPopupProductValidate;
    SharedPreferences sp;
    Context context;
    int days_left;
    static final String TAG = "خرید از پولکی : ";

    public String[] resultStr = null;
    /**
     * Parallel arrays indexed by list position. Products_Result allocates every one with the
     * server array's length, so index i in each refers to the same plan. They stay null until a
     * fetch reaches Products_Result.
     */
    public String[] product_title = null;
    public String[] product_price = null;
    public String[] product_price_formatted = null;
    public String[] product_price_no_off = null;
    public String[] product_price_no_off_formatted = null;
    public String[] product_id = null;
    public String[] product_code_yekta = null;
    public String[] product_moddate_etebar_mah = null;
    public String[] product_moddate_etebar_mah_farsi = null;
    public String[] idInt = null;
    private GlobalClass globalVariable;
    // Will be filled when the library is initialized
    private PoolakeyWrapper poolakeyWrapper;
    /**
     * Created only when the market string contains "myket". The setup and purchase callbacks check
     * it for null, but BuyFromMyket uses it directly, so that path depends on the same market
     * value.
     */
    private IabHelper mHelper;
    public TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Enable edge-to-edge
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_qhoda_products);

        // --- Edge-to-Edge & Insets Handling ---
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        // Apply window insets to the root layout
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            // Pads the root by the system bar insets, so content drawn edge to edge stays clear of
            // the status and navigation bars.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        context = getApplicationContext();
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        globalVariable = (GlobalClass) getApplication();
        tvInfo= (TextView) findViewById(R.id.tvInfo);
        productsListView =(ListView)findViewById(R.id.listViewProducts);

        days_left = Utility.karbar.Calculate_Days_Left_Offline(context);

        // Restore check for the "bazaar" market. Once connected, the owned purchases are listed,
        // and a "Pen" entry is sent to the server as plan id "6" with its purchase token, so an
        // earlier purchase is registered again.
        if (Utility.market.contains("bazaar")) {
            poolakeyWrapper = new PoolakeyWrapper(
                    //always put public key here
                    Utility.base64_bazaar_pardakht_RSA,
                    this
            );

            poolakeyWrapper.connect(new PoolakeyWrapper.ConnectionCallback() {
                @Override
                public void connectionSucceed() {
                    Log.d(TAG, "اتصال موفق بود");
                    poolakeyWrapper.getPurchasedProducts(new PoolakeyWrapper.QueryCallback() {
                        @Override
                        public void querySucceed(@NonNull List<PurchaseInfo> list) {
                            for (int i = 0; i < list.size(); i++) {
                                // String.matches is a full regex match, so only an id of exactly
                                // "Pen" qualifies. Each matching entry triggers its own server
                                // post.
                                if (list.get(i).getProductId().matches("Pen")) {
                                    globalVariable.product_id_to_buy="6";
                                    globalVariable.RefID = list.get(i).getPurchaseToken();
                                    kherid_eshteraka();
                                }
                            }
                        }

                        // A failed query changes nothing on screen; the product list still loads
                        // independently.
                        @Override
                        public void queryFailed(@NonNull Throwable e) {

                        }
                    });
                }

                @Override
                public void connectionFailed(@NonNull Throwable e) {
                    Log.d(TAG, "اتصال ناموفق بود.");
                }

                @Override
                public void disconnected() {
                    Log.d(TAG, "اتصال قطع شد");
                }
            });
        }
        // Restore check for the "myket" market. It follows the same idea as the branch above, but
        // through IabHelper's asynchronous setup and then an inventory query.
        if (Utility.market.contains("myket")) {
            mHelper = new IabHelper(context, Utility.base64_myket_pardakht_RSA);
            mHelper.enableDebugLogging(true);
            // Setup is asynchronous. The inventory query is nested in its callback because it is
            // only issued after setup reports success.
            mHelper.startSetup(result -> {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Setup IabHelper Fail shod: " + result.getMessage());
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync((result1, inventory) -> {
                    Log.d(TAG, "Query inventory finished.");

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Is it a failure?
                    if (result1.isFailure()) {
                        return;
                    }

                    Log.d(TAG, "Query inventory was successful.");

                    // Is the "Pen" product already owned?
                    Purchase tiger = inventory.getPurchase("Pen");
                    // The owned purchase is re-posted as plan "6" unless the stored mobile
                    // contains either of two fixed numbers, in which case nothing is sent.
                    if (tiger != null && !Utility.karbar.get_Mobile(context).contains("09000000001") && !Utility.karbar.get_Mobile(context).contains("09000000002")) {
                        globalVariable.product_id_to_buy="6";
                        globalVariable.RefID =tiger.getToken();
                        kherid_eshteraka();
                    }

                });
            });
        }

        // Runs right after the billing setup calls are started, not after they finish. The list
        // fetch and the restore check therefore proceed side by side.
        Show_Products();
    }
    /**
     * Fetches the plan list on a worker thread and hands the parsed array to Products_Result. It
     * then posts a UI update that refreshes the list. Status text changes are posted to the UI
     * thread because views cannot be touched from the worker.
     */
    private void Show_Products() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String server_url_Konkoori="https://app-server.example/notifyServer/get_products.php";
                BufferedReader reader=null;
                StringBuilder sb;
                String data;
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvInfo.setText("در حال دریافت شرایط ثبت نام....");
                        }
                    });
                    // The body is form-encoded as app_num=<CurrentAppNum>. setDoOutput(true) makes
                    // the HTTP connection send it as a POST.
                    data = URLEncoder.encode("app_num", "UTF-8") + "="+URLEncoder.encode(Utility.CurrentAppNum, "UTF-8");
                    reader = null;
                    try {
                        URL url1=new URL(server_url_Konkoori);
                        URLConnection conn1 = url1.openConnection();
                        conn1.setDoOutput(true);
                        OutputStreamWriter wr1 = new OutputStreamWriter(conn1.getOutputStream());
                        wr1.write(data);
                        wr1.flush();
                        // Get the server response
                        reader = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
                        sb = new StringBuilder();
                        String line = null;
                        // Read Server Response
                        while ((line = reader.readLine()) != null){
                            // Lines are rejoined with newlines; the JSON parser ignores the extra
                            // whitespace.
                            sb.append(line + "\n");
                        }
                        String result = sb.toString();

                        // The reply must be a top-level JSON array. An object or an HTML error
                        // page throws JSONException here, which lands in the catch below and shows
                        // the alert.
                        JSONArray jObj = new JSONArray(result);

                        // Runs on this worker thread, so the arrays are complete before the UI
                        // runnable below is posted and reads them.
                        Products_Result(jObj);

                    } catch (Exception e) {
                        Moshkel();
                        e.printStackTrace();
                    }
                    finally{
                        // The reader is still null if the connection failed before it was created;
                        // the resulting exception is swallowed here.
                        try{
                            reader.close();

                        }
                        catch(Exception ex) {

                        }
                    }
                } catch (Exception e) {
                    Moshkel();
                    e.printStackTrace();
                }
                // Posted whether or not the fetch succeeded. The status line changes and
                // RefreshList runs even when the arrays are still null or hold an earlier load.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvInfo.setText("شرایط ثبت نام در زیر قابل مشاهده است");
                        RefreshList();
                    }
                });
            }

        }).start();
    }
    /**
     * Reallocates every parallel array to the JSON array's length and fills entry i from object i.
     * getString throws if any key is missing; the alert is then shown and the error rethrown,
     * which can leave the arrays partly filled.
     */
    private int Products_Result(JSONArray jArray) {
        int boolean_return=-1;
        try {
            int Len = jArray.length();
            product_id = new String[Len];
            product_price = new String[Len];
            product_price_formatted = new String[Len];
            product_title = new String[Len];
            product_code_yekta = new String[Len];
            product_moddate_etebar_mah = new String[Len];
            product_moddate_etebar_mah_farsi = new String[Len];
            product_price_no_off = new String[Len];
            product_price_no_off_formatted = new String[Len];

            for (int i = 0; i < Len; i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                product_id[i] = json_data.getString("id");
                product_price[i] = json_data.getString("price");
                // Both price fields go through Price_Good_Show and then Utility.EnglishToArabic. A
                // non-integer price throws a RuntimeException from Price_Good_Show, which this
                // catch does not handle because it only catches JSONException.
                product_price_formatted[i] = Price_Good_Show(product_price[i]);
                product_price_formatted[i] = Utility.EnglishToArabic(product_price_formatted[i]);
                product_title[i] = json_data.getString("title");
                product_code_yekta[i] = json_data.getString("code_yekta");
                product_moddate_etebar_mah[i] = json_data.getString("moddate_etebar_mah");
                product_moddate_etebar_mah_farsi[i] = json_data.getString("moddate_etebar_mah_farsi");
                product_price_no_off[i] = json_data.getString("price_no_off");
                product_price_no_off_formatted[i] = Price_Good_Show(product_price_no_off[i]);
                product_price_no_off_formatted[i] = Utility.EnglishToArabic(product_price_no_off_formatted[i]);
            }

        }
        catch (JSONException e) {
            Moshkel();
            throw new RuntimeException(e);
        }
        return boolean_return;
    }
    /**
     * Rebuilds the adapter over product_id. The adapter only takes the row count from it and reads
     * each row's texts from the other arrays by position.
     */
    public void RefreshList() {
        try {
            // If no fetch has filled product_id it is still null. ArrayAdapter then cannot wrap
            // it, and the catch shows the alert instead of a list.
            CustomListBookmrk adapter = new
                    CustomListBookmrk(
                    QHoda_Products.this,
                    //Titles
                    product_id,
                    //Images
                    null,
                    R.layout.list_product_item);
            productsListView.setAdapter(adapter);
        }
        catch(Exception e) {
            e.printStackTrace();
            Moshkel();
        }
        productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Copies the chosen plan into the shared GlobalClass fields that the popup, the
                // buy methods and kherid_eshteraka read later. moddate must parse as an int. A
                // value of -1 selects purchaseProduct in BuyFromBazaar and skips consumption in
                // BuyFromMyket.
                globalVariable.product_id_to_buy = product_id[position];
                globalVariable.product_code_yekta_to_buy = product_code_yekta[position];
                globalVariable.product_price_to_buy = product_price[position];
                globalVariable.product_price_to_buy_formatted = product_price_formatted[position];
                globalVariable.product_title = product_title[position];
                globalVariable.product_moddate_etebar_mah = Integer.valueOf(product_moddate_etebar_mah[position]);
                PopupProductValidate();
            }
        });
    }
    //Inner Class For Show List
    public class CustomListBookmrk extends ArrayAdapter<String> {
        private final Activity context;
        private String[] web;
        private final Integer[] imageId;
        private final int listRowId;
        public CustomListBookmrk(Activity context,
                                 String[] web, Integer[] imageId, int listRowId) {
            super(context, listRowId, web);
            this.context = context;
            this.web = web;
            this.imageId = imageId;
            this.listRowId = listRowId;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView= inflater.inflate(listRowId, null, true);
            TextView tvProductTitle = (TextView) rowView.findViewById(R.id.tv_product_title);
            TextView tvProductDesc = (TextView) rowView.findViewById(R.id.tv_product_desc);
            TextView tvPriceNoOff = (TextView) rowView.findViewById(R.id.tv_price_no_off);
            TextView tvPrice = (TextView) rowView.findViewById(R.id.tv_price);
            TextView button_subscribe = (TextView) rowView.findViewById(R.id.tv_button_subscribe);
            tvProductTitle.setText("ثبت نام "+product_title[position]);
            tvProductDesc.setText("با فعال کردن این گزینه می توانید به مدت "+product_moddate_etebar_mah_farsi[position]+" از تمامی امکانات برنامه استفاده کنید.");
            tvPriceNoOff.setText(product_price_no_off_formatted[position]+" تومان");
            tvPrice.setText(product_price_formatted[position]+" تومان");
            return rowView;
        }
    }
    /**
     * Shows the generic connection-problem alert, which asks the user to check the internet
     * connection or contact support.
     */
    public void Moshkel(){
        Utility.Popup_Alert(
                QHoda_Products.this,
                "مشکلی پیش آمد!",
                "اتصال به اینترنت را بررسی کنید و یا از قسمت تماس با ما، به پشتیبانی اطلاع دهید.",
                getLayoutInflater().inflate(R.layout.popup_alert, null));
    }
    /**
     * Groups thousands with the default locale's separator; for example, "1250000" becomes
     * "1,250,000". Input with non-digits, or beyond int range, throws a RuntimeException that
     * wraps the parse error.
     */
    public String Price_Good_Show(String price_s) {
        String new_price=null;
        try {
            int price = Integer.valueOf(price_s);
            DecimalFormat formatter = new DecimalFormat("###,###");
            new_price = formatter.format(price);
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
        return new_price;
    }
    /**
     * Builds a focusable popup for the plan already stored in globalVariable. Any exception while
     * building it is only printed, so no popup appears.
     */
    private void PopupProductValidate(){
        try {
            TextView tvShebaNumber;
            mPopupProductValidate = new PopupWindow(QHoda_Products.this);
            View layout = getLayoutInflater().inflate(R.layout.popup_selected_product, null);
            mPopupProductValidate.setContentView(layout);
            mPopupProductValidate.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupProductValidate.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupProductValidate.setOutsideTouchable(true);
            mPopupProductValidate.setFocusable(true);

            final TextView popupTitle=(TextView) layout.findViewById(R.id.tv_popup_title);
            final TextView popupPrice=(TextView) layout.findViewById(R.id.tv_popup_price);
            tvShebaNumber = layout.findViewById(R.id.tv_sheba_number);
            TextView tvCardNumber = layout.findViewById(R.id.tv_card_number);
            // Tapping either account number copies its displayed text to the clipboard through
            // setClipboard.
            tvShebaNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setClipboard(QHoda_Products.this, tvShebaNumber.getText().toString());
                }});
            tvCardNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setClipboard(QHoda_Products.this, tvCardNumber.getText().toString());
                }});

            Button popupCancel =(Button) layout.findViewById(R.id.btn_popup_cancel);
            Button popupOk =(Button) layout.findViewById(R.id.btn_popup_ok);
            Button bt_send_eitaa =(Button) layout.findViewById(R.id.bt_send_eitaa);
            Button bt_send_sms =(Button) layout.findViewById(R.id.bt_send_sms);
            LinearLayout layout_offline_pay =(LinearLayout) layout.findViewById(R.id.layout_pay_offline);
            // The offline payment panel starts hidden in every market. Only the non-store branch
            // below lets the cancel button reveal it.
            layout_offline_pay.setVisibility(View.GONE);

            // For the two store markets the second button simply closes the popup. For any other
            // market it becomes the card-to-card offline payment toggle.
            if (Utility.market.contains("bazaar") || Utility.market.contains("myket")) {
                layout_offline_pay.setVisibility(View.GONE);
                popupCancel.setText("انصراف");
            }
            else{
                popupCancel.setText("پرداخت آفلاین(کارت به کارت)");
            }

            popupTitle.setText("ثبت نام اشتراک " + globalVariable.product_title);
            popupPrice.setText(globalVariable.product_price_to_buy_formatted + " تومان");

            popupOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Go_To_Pardakht runs before the popup is dismissed. In the gateway branch it also
                // finishes the activity.
                Go_To_Pardakht();
                mPopupProductValidate.dismiss();
                }
            });

            popupCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.market.contains("bazaar") || Utility.market.contains("myket")) {
                        mPopupProductValidate.dismiss();
                    }
                    else {
                        // Flips the panel between VISIBLE and GONE on each tap.
                        if (layout_offline_pay.getVisibility() == View.VISIBLE) {
                            layout_offline_pay.setVisibility(View.GONE);
                        } else if (layout_offline_pay.getVisibility() == View.GONE) {
                            layout_offline_pay.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Opens a fixed support channel link in whatever app handles the view intent.
            bt_send_eitaa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://eitaa.com/support_channel"));
                    startActivity(i);
                }
            });
            bt_send_sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the SMS app addressed to the support number, with the body prefilled
                    // with the app name and a newline.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+Utility.supportNumber));
                    smsIntent.putExtra("sms_body",Utility.app_name+":\n");
                    startActivity(smsIntent);
                }
            });
            mPopupProductValidate.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Puts the text on the system clipboard as plain text; the first argument is only the clip's
     * label.
     */
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("شماره کپی شد", text);
        clipboard.setPrimaryClip(clip);
    }
    /**
     * The market string is checked in this order and the first match wins. A market that contains
     * none of the three strings makes OK do nothing beyond closing the popup.
     */
    private void Go_To_Pardakht(){
        if (Utility.market.contains("zarrinpal")) {
            BuyFromZenderoid();
        }
        else if (Utility.market.contains("bazaar")) {
            BuyFromBazaar();
        }
        else if (Utility.market.contains("myket")) {
            BuyFromMyket();
        }
    }
    /**
     * Launches the store purchase for the chosen plan's code. It registers the resulting token
     * with the server and consumes the purchase when the plan has a validity other than -1.
     */
    private void BuyFromMyket(){
        // Callback for when a consumption is finished
        IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = (purchase, result) -> {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            Log.d(TAG, "End consumption flow.");
        };

        // Callback for when a purchase is finished
        IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = (result, purchase) -> {
            String logTag = "خرید از مایکت";
            Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Any failure result shows an alert and stops, so nothing is sent to the server.
            if (result.isFailure()) {
                Utility.Popup_Alert(
                        getApplicationContext(),
                        "توجه",
                        "فرایند خرید انجام نگرفت",
                        getLayoutInflater().inflate(R.layout.popup_alert, null));
                return;
            }

            Log.d(logTag, "Purchase successful.");

            // Only a purchase whose SKU equals the chosen plan's code is registered; any other SKU
            // is ignored.
            if (purchase.getSku().equals(globalVariable.product_code_yekta_to_buy)) {
                // Manage Consumable Products
                if (globalVariable.product_moddate_etebar_mah != -1) {
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (Exception e) {
                        logTag = "مصرف محصول از مایکت:";
                        Log.d(logTag, "مصرف محصول به مشکل خورد: " + result + ", purchase: " + purchase);
                    }
                }
                Log.d(logTag, "Purchase or Subs : " + globalVariable.product_code_yekta_to_buy);

                // The purchase token is sent to the server to register the purchase
                globalVariable.RefID =purchase.getToken();
                kherid_eshteraka();
            }

        };

        // Starts the store flow for product_code_yekta_to_buy with request code 10009 and the
        // user's phone number as extra data. mHelper must already exist, which onCreate ensures
        // only when the market contains "myket".
        mHelper.launchPurchaseFlow(this,
                globalVariable.product_code_yekta_to_buy,
                10009,
                purchaseFinishedListener,
                globalVariable.phone_number);
    }
    /**
     * Builds a request with the plan's code and the stored mobile as payload. A validity of -1
     * uses purchaseProduct; any other value uses subscribeProduct. Both callbacks behave the same,
     * and only purchaseSucceed registers the token through kherid_eshteraka.
     */
    private void BuyFromBazaar(){
        PurchaseRequest purchaseRequest = new PurchaseRequest(
                globalVariable.product_code_yekta_to_buy,
                Utility.karbar.get_Mobile(getApplicationContext()),
                null);

        if (globalVariable.product_moddate_etebar_mah == -1) {
            poolakeyWrapper.purchaseProduct(
                    // ActivityResultRegistry
                    getActivityResultRegistry(),
                    // PurchaseRequest (The one we created just above)
                    purchaseRequest,
                    // A callback of the purchase
                    new PoolakeyWrapper.PurchaseCallback() {
                        @Override
                        public void purchaseFlowBegan() {
                            Log.d(TAG, "خرید شروع شد.");
                        }

                        @Override
                        public void failedToBeginFlow(@NonNull Throwable e) {
                            Log.d(TAG, "اشکال در آغاز فرایند خرید.");
                        }

                        @Override
                        public void purchaseSucceed(@NonNull PurchaseInfo purchaseInfo) {
                            Log.d(TAG, "خرید با موفقیت انجام شد.");
                            globalVariable.RefID = purchaseInfo.getPurchaseToken();
                            kherid_eshteraka();
                        }

                        @Override
                        public void purchaseCanceled() {
                            Log.d(TAG, "خرید لغو شد.");
                        }

                        @Override
                        public void purchaseFailed(@NonNull Throwable e) {
                            Log.d(TAG, "خرید با مشکل مواجه شد.");
                        }
                    }
            );
        }
        else {
            poolakeyWrapper.subscribeProduct(
                    // ActivityResultRegistry
                    getActivityResultRegistry(),
                    // PurchaseRequest (The one we created just above)
                    purchaseRequest,
                    // A callback of the purchase
                    new PoolakeyWrapper.PurchaseCallback() {
                        @Override
                        public void purchaseFlowBegan() {
                            Log.d(TAG, "خرید شروع شد.");
                        }

                        @Override
                        public void failedToBeginFlow(@NonNull Throwable e) {
                            Log.d(TAG, "اشکال در آغاز فرایند خرید.");
                        }

                        @Override
                        public void purchaseSucceed(@NonNull PurchaseInfo purchaseInfo) {
                            Log.d(TAG, "خرید با موفقیت انجام شد.");
                            globalVariable.RefID = purchaseInfo.getPurchaseToken();
                            kherid_eshteraka();
                        }

                        @Override
                        public void purchaseCanceled() {
                            Log.d(TAG, "خرید لغو شد.");
                        }

                        @Override
                        public void purchaseFailed(@NonNull Throwable e) {
                            Log.d(TAG, "خرید با مشکل مواجه شد.");
                        }
                    }
            );
        }
    }
    /**
     * Sends the user to the web payment gateway in a browser with the plan and user details in the
     * query string, then closes this screen.
     */
    public void BuyFromZenderoid(){
        Context context = getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        SecureRandom r = new SecureRandom();
        Utility.Get_Phone(context);
        String  Random_code= String. valueOf(r.nextLong());
        SharedPreferences.Editor editor2 =
                PreferenceManager.getDefaultSharedPreferences(QHoda_Products.this).edit();
        // commit writes synchronously, so the random code is saved under "secret" before the
        // browser opens. The same value is sent as the S parameter.
        editor2.putString("secret", Random_code).commit();

        String Des=  globalVariable.product_title+": "+ Utility.Get_Version_Name(context);
        String paid_callback_scheme_local=Utility.paid_callback_scheme;
        String not_paid_callback_scheme_local=Utility.paid_callback_scheme;
        // The query carries the random code, plan id and price, a description of plan title plus
        // version name, the user id and mobile, the app number, and callback scheme and host
        // values.
        intent.setData(Uri.parse("https://pay-gateway.example/zarinpal/request.php?S="+Random_code
                +"&mahsool_id="+globalVariable.product_id_to_buy
                +"&mahsool_price="+globalVariable.product_price_to_buy
                +"&Description="+Des
                +"&karbar_id="+Utility.karbar.get_ID(context)
                +"&karbar_mobile="+Utility.karbar.get_Mobile(context)
                +"&AppNum="+Utility.CurrentAppNum
                +"&paid_callback_scheme="+paid_callback_scheme_local
                +"&not_paid_callback_scheme="+not_paid_callback_scheme_local
                +"&paid_callback_host=qhodaprofile"
                +"&not_paid_callback_host=qhodaprofile"
        ));
        startActivity(intent);
        // Closes this screen as soon as the browser intent is started.
        finish();
    }
    /**
     * Registers a completed purchase with the server. It requires globalVariable.product_id_to_buy
     * and globalVariable.RefID to be set first, which every caller does just before calling it.
     */
    public void kherid_eshteraka(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String server_url_Konkoori ="https://app-server.example/notifyServer/kharid.php" ;
                BufferedReader reader=null;
                StringBuilder sb;
                String data ;
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvInfo.setText("در حال ثبت اطلاعات پرداخت....");
                        }
                    });
                    // The body has the form tmobile=<mobile>&mahsool=<plan
                    // id>&refid=<token>&from_client_phone=true, with each part URL-encoded.
                    data = URLEncoder.encode("tmobile", "UTF-8")
                            + "="+URLEncoder.encode(Utility.karbar.get_Mobile(getApplicationContext()), "UTF-8");

                    data += "&" + URLEncoder.encode("mahsool", "UTF-8")
                            + "="+URLEncoder.encode(globalVariable.product_id_to_buy, "UTF-8");


                    data += "&" +URLEncoder.encode("refid", "UTF-8")
                            + "="+URLEncoder.encode(globalVariable.RefID, "UTF-8");


                    data += "&" +URLEncoder.encode("from_client_phone", "UTF-8")
                            + "="+URLEncoder.encode("true", "UTF-8");

                    reader = null;
                    try {
                        URL url1=new URL(server_url_Konkoori);
                        URLConnection conn1 = url1.openConnection();
                        conn1.setDoOutput(true);
                        OutputStreamWriter wr1 = new OutputStreamWriter(conn1.getOutputStream());
                        wr1.write(data);
                        wr1.flush();
                        // Get the server response
                        reader = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
                        sb = new StringBuilder();
                        String line = null;
                        // Read Server Response
                        while ((line = reader.readLine()) != null)
                        {
                            // Append server response in string
                            sb.append(line + "\n");
                        }
                        String result = sb.toString();
                        Log.d("نتیجه ی ثبت خرید در سمت سرور : ", result);
                        // Any reply containing "sabtshod" counts as registered. In that case the
                        // profile screen is opened and this activity finishes.
                        if (result.contains("sabtshod")){
                                        Intent i3 = new Intent(getApplicationContext(), Karbar_QHoda_Profile.class);
                                        startActivity(i3);
                                        finish();
                        }
                        else{
                            // Otherwise an alert shows the purchase token and asks the user to
                            // send a screenshot to support so the purchase can be registered
                            // manually.
                            runOnUiThread(() -> {
                                Utility.Popup_Alert(
                                        QHoda_Products.this,
                                        "بسیار مهم!",
                                        "خرید شما با شناسه ی " + globalVariable.RefID + " با موفقیت انجام شد. اما برای ثبت آن در سامانه ی ما با مشکل مواجه شده است. پس لطفاً از این صفحه عکس بگیرید (اسکرین شات) و آن را از طریق قسمت تماس با ما، برای پشتیبانی ارسال نمایید تا خرید شما را ثبت کنند تا بتوانید از امکانات برنامه استفاده کنید. با تشکر و معذرت از شما کاربر عزیز.",
                                        getLayoutInflater().inflate(R.layout.popup_alert, null));
                            });

                        }
                    } catch (Exception e) {
                        // Network or read errors here are only printed. The status line keeps its
                        // in-progress message and no alert appears.
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Moshkel();
                    e.printStackTrace();
                } finally{
                    // reader is null if the request failed before the response was opened; the
                    // close error is swallowed.
                    try{reader.close();}
                    catch(Exception ex) {}
                }
            }

        }).start();
    }

    @Override
    public void onDestroy() {
        // The wrapper exists only for the "bazaar" market, so the null check keeps other markets
        // from failing here. Disconnecting releases the billing connection opened in onCreate.
        if (poolakeyWrapper != null) {
            poolakeyWrapper.disconnect();
        }
        super.onDestroy();
    }

}
