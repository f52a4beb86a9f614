/*
 * Lets the user pick the display currency from a list that is downloaded and parsed in the
 * background and then shown as one row per currency. onCreate chooses a fallback name table by the
 * language flag. It then either starts the ShowResult task or, when offline, shows the network
 * alert. The task fills currencies through Parse, and showResult hands the list to setListView.
 * setListView sorts the rows by localized name and marks the currently stored code. Tapping a row
 * writes that currency's formatting fields into the shared DataApplication and closes the screen.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draledor.traveldoor.bean.CurrenciesBean;
import com.draledor.traveldoor.utils.CurrenciesNames;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightCurrencyActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ProgressDialog progressDialog;

    /**
     * Rebuilt by Parse on the worker thread, read by showResult on the UI thread, and sorted in
     * place by setListView.
     */
    ArrayList<CurrenciesBean> currencies;
    /**
     * Filled by Parse and keyed by each entry's Code; a repeated code overwrites the earlier map
     * entry, while the list keeps both beans.
     */
    HashMap<String, CurrenciesBean> beansByCode;
    /**
     * Language-specific fallback names, chosen in onCreate and consulted by
     * getCurrencyNameFromBean when the platform gives no name.
     */
    HashMap<String, String> namesByCode;
    // currency list container
    private LinearLayout listLinerLayout;
    //TopBar
    ImageView backImage;
    TextView titleText;

    /**
     * JSON result parser
     * @param result
     */
    private void Parse(String result) {
        // New collections on every call, so a response that fails to parse leaves an empty list,
        // which showResult then treats as a network failure.
        currencies 	= new ArrayList<>();
        beansByCode = new HashMap<>();

        try {
            CurrenciesBean currencieBean;
            JSONObject jObject 	= new JSONObject(result);
            JSONArray jArray 	= jObject.getJSONArray("Currencies");

            for (int i = 0; i < jArray.length(); ++i){
                JSONObject object = jArray.getJSONObject(i);
                // Per-entry guard: an entry missing any of the eight fields, or with a wrong type,
                // is skipped and the remaining entries are still added.
                try {
                    currencieBean = new CurrenciesBean(
                            object.getString("Code"),
                            object.getString("Symbol"),
                            object.getString("ThousandsSeparator"),
                            object.getString("DecimalSeparator"),
                            object.getBoolean("SymbolOnLeft"),
                            object.getString("SpaceBetweenAmountAndSymbol"),
                            object.getString("RoundingCoefficient"),
                            object.getInt("DecimalDigits"));
                    currencies.add(currencieBean);
                    beansByCode.put(object.getString("Code"), currencieBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // Reached when the top-level object or its "Currencies" array cannot be read, in which
            // case nothing is added.
            e.printStackTrace();
        }
    }

    /**
     * initialize
     */
    private void init(){
        //set ListView
        listLinerLayout = (LinearLayout) findViewById(R.id.listView);

        titleText = (TextView) findViewById(R.id.title_text);
        backImage = (ImageView) findViewById(R.id.back);
        // The back icon is routed to this activity's onClick, which ends in onBackPressed.
        backImage.setOnClickListener(this);
        // check language flag
        if (dataApplication.getFlagLan("lan").equals("001")){
            // set textView text
            titleText.setText(getText(R.string.flight_currency_title_jp));
        }else {
            // set textView text
            titleText.setText(getText(R.string.flight_currency_title_en));
        }
    }

    /**
     * set currency list
     */
    private void setListView(){
        listLinerLayout.removeAllViews();

        // The process-wide default locale is set before sorting, because getCurrencyNameFromBean
        // asks Currency for names in Locale.getDefault(); this makes both the names and their
        // order follow the chosen language.
        if (dataApplication.getFlagLan("lan").equals("001")) {
            Locale.setDefault(Locale.JAPAN);
        } else {
            Locale.setDefault(Locale.ENGLISH);
        }
        FlightCurrencyActivity.NameComparator nameComparator = new FlightCurrencyActivity.NameComparator();
        // Sorts the shared list in place by the same display name each row shows.
        Collections.sort(currencies, nameComparator);

        String selectedCurrencyCode = dataApplication.getCurrencyCode();

        Log.i("setListView", "arrCurrencies size " + currencies.size());
        for (int i = 0; i < currencies.size(); i++) {
            final CurrenciesBean currency = currencies.get(i);
            final String currencycode = currency.getCode();
            View view = getLayoutInflater().inflate(R.layout.flight_currency_item, null);

            TextView nameText = (TextView) view.findViewById(R.id.item_name);
            ImageView checkImage = (ImageView) view.findViewById(R.id.check_image);

            // Freshly inflated rows show the check image, so it is hidden on every row except the
            // one whose code equals the stored code.
            if (!currencycode.equals(selectedCurrencyCode)) {
                checkImage.setVisibility(View.INVISIBLE);
            }

            // Row text is the name, two spaces, then the symbol in parentheses, e.g. "Euro  (€)".
            nameText.setText(getCurrencyNameFromBean(currency) + "  (" + currency.getSymbol() + ")");

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the currency's code, symbol, separators, decimal digits and symbol
                    // side; the rounding coefficient and the spacing value are not stored.
                    dataApplication.setCurrencyCode(currency.getCode());
                    dataApplication.setCurrencySymbol(currency.getSymbol());
                    dataApplication.setCurrencyThousandSeparater(currency.getThousandsSeparator());
                    dataApplication.setCurrencyDecimalSeparater(currency.getDecimalSeparator());
                    dataApplication.setCurrencyDecimalDigit(currency.getDecimalDigits());

                    dataApplication.setIsLeftCurrencySymbol(currency.getSymbolOnLeft());

                    // Rebuilds the rows so the check moves to the new choice, then closes the
                    // screen.
                    setListView();
                    finish();
                }
            });
            listLinerLayout.addView(view);
        }
    }

    /**
     * show network alert dialog
     */
    private void showNetworkDialog(){
        // language xml text
        String languageXmlText="";
        if (dataApplication.getFlagLan("lan").equals("001")){
            languageXmlText = (String) getText(R.string.slide_network_alert_jp);
        }else {
            languageXmlText = (String) getText(R.string.slide_network_alert_en);
        }
        // Build the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The OK button only cancels the dialog; no retry is started and the activity stays on its
        // current, possibly empty, list.
        builder.setMessage(languageXmlText)
                .setPositiveButton(getResources().getString(
                        R.string.general_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with finish() instead of calling the superclass handler.
        finish();
    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first, and then the back icon is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_currency);

        context = this;
        // Must be assigned before init(), which reads the language flag from it.
        dataApplication = (DataApplication) getApplication();
        dataApplication.setHomeActivity(false);

        init();

        // Chosen before the task starts, since setListView and the comparator read this map when
        // naming rows.
        if (dataApplication.getFlagLan("lan").equals("001")){
            namesByCode = CurrenciesNames.japCurrenciesName;
        } else {
            namesByCode = CurrenciesNames.engCurrenciesName;
        }

        // check internet
        if (TravelDoorUtils.checkInternetStatus(context)) {
            // Without a connection no fetch is made at all, so the list stays empty behind the
            // alert.
            new ShowResult().execute("");
        }else {
            showNetworkDialog();
        }

    }

    /**
     * Runs the download and Parse on a worker thread and keeps dialog and view work in
     * onPreExecute and onPostExecute on the UI thread.
     */
    private class ShowResult extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            String languageXmlText = "";
            // check language flag
            if (dataApplication.getFlagLan("lan").equals("001")) {
                languageXmlText = (String) getText(R.string.general_loading_jp);
            } else {
                languageXmlText = (String) getText(R.string.general_loading_en);
            }
            progressDialog.setMessage(languageXmlText);
            progressDialog.setCanceledOnTouchOutside(false);
            // Not cancellable by touch or back, so the dialog stays until showResult dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Both the network call and Parse run here, off the UI thread; their output reaches
            // the UI only through the currencies field.
            String result = TravelDoorUtils.getFlightCurrency();
            Parse(result);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String result) {
            // The result string is not consulted; an empty currencies list is what counts as
            // failure.
            if (currencies.size() > 0) {
                setListView();
            } else {
                showNetworkDialog();
            }
            // Dismissed on both branches, after the list or the alert has been set up.
            progressDialog.dismiss();
        }
    }

    /**
     * Resolves a row name by fallbacks in order: on API 19 and above, the platform name for the
     * code in the default locale; then namesByCode; then the code in parentheses; finally "". For
     * example, a code unknown to Currency and absent from the map comes out as "(XYZ)".
     */
    public String getCurrencyNameFromBean(CurrenciesBean bean) {
        String name = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                name = Currency.getInstance(bean.getCode()).getDisplayName(Locale.getDefault());
            } catch (Exception e) {
                Log.w("Currency", "Error found in currency from Android : "+bean.getCode());
            }
        }
        if (bean == null) {
            Log.e("", "Some currencyBean is null ... ");
            name = "";
        } else {
            if (name == null) {
                try {
                    name = namesByCode.get(bean.getCode());
                } catch (Exception e) {
                    Log.w("Currency", "No currency in hash of : "+bean.getCode());
                }
            }
            if (name == null) {
                try {
                    name = "(" + bean.getCode() + ")";
                } catch (Exception e) {
                    Log.w("Currency", "No currency code of : "+bean.getCode());
                }
            }
            if (name == null) {
                name = "";
            }
        }
        return name;
    }

    /**
     * Orders beans by their display names with String.compareTo, which compares character codes,
     * not locale collation. Any exception while comparing makes the two beans count as equal.
     */
    public class NameComparator implements Comparator<CurrenciesBean> {

        @Override
        public int compare(CurrenciesBean lhs, CurrenciesBean rhs) {
            int returnValue = 0; //default if they are equal.

            try {
                returnValue = getCurrencyNameFromBean(lhs).compareTo(getCurrencyNameFromBean(rhs));
            } catch (Exception e) {
            }

            return returnValue;
        }

    }

}
