/*
 * Runs a tip calculator screen: the user types a bill amount into a field kept starting with a
 * currency prefix, picks a percentage on a seek bar, and sees the bill, tip and total. The
 * currentcy field is the shared state. checkRestaurant or checkTaxi set it along with the
 * suggested-rate text and seek bar position. The text watcher uses it to re-add the prefix and to
 * limit typing to digits and one decimal point, and updateTotalAmount and formatInputToCurrency
 * strip and re-add it around parsing. The seek bar listener and the calculate button both call
 * updateTotalAmount, so results refresh whenever the rate moves, and the two segment buttons
 * switch between the restaurant and taxi rate sets.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import jp.co.jaldevik.portal.R;

public class JCBTipsCalculator extends BaseActivity implements View.OnClickListener {
    private TextView txt_tip_standard;
    private SeekBar jcbtips_percentage_seekbar;
    private TextView jcbtips_percentage_text;
    private TextView jcbtips_result_amount;
    private TextView jcbtips_result_tips;
    private TextView jcbtips_result_total;
    private LinearLayout jcbtips_result_layout;
    private EditText jcbtips_input_amount;
    private LinearLayout jcbtips_switcher;
    private TextView jcbtips_switch_text_left;
    private TextView jcbtips_switch_text_right;
    /**
     * Set false by the calculate button when it hides the cursor; the amount field's click
     * listener checks it to show the cursor again on the next tap.
     */
    private boolean editTextFocused = true;
    private String lastSaveAmount = "$";
    /**
     * Currency prefix shown in the amount field and all results; it keeps "US$" when
     * checkRestaurant or checkTaxi reach their default branch.
     */
    private String currentcy = "US$";
    /**
     * Read from the launching intent and used only by checkRestaurant and checkTaxi; onStart reads
     * its own id from the application object instead.
     */
    int appId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jcb_tips_calculator);
        // A missing extra gives 0, which hits the default branch of checkRestaurant: currency
        // stays "US$" and the rate is 15%.
        appId = getIntent().getIntExtra("appId", 0);
        init();
    }

    private void init() {
        ImageView jcbtips_back = (ImageView) findViewById(R.id.jcbtips_back);
        jcbtips_switcher = (LinearLayout) findViewById(R.id.jcbtips_switcher);
        RelativeLayout jcbtips_switch_left = (RelativeLayout) findViewById(R.id.jcbtips_switch_left);
        RelativeLayout jcbtips_switch_right = (RelativeLayout) findViewById(R.id.jcbtips_switch_right);
        jcbtips_switch_text_left = (TextView) findViewById(R.id.jcbtips_switch_text_left);
        jcbtips_switch_text_right = (TextView) findViewById(R.id.jcbtips_switch_text_right);

        jcbtips_input_amount = (EditText) findViewById(R.id.jcbtips_input_amount);
        jcbtips_percentage_seekbar = (SeekBar) findViewById(R.id.jcbtips_percentage_seekbar);
        jcbtips_percentage_text = (TextView) findViewById(R.id.jcbtips_percentage_text);
        Button jcbtips_calculate_btn = (Button) findViewById(R.id.jcbtips_calculate_btn);

        jcbtips_result_layout = (LinearLayout) findViewById(R.id.jcbtips_result_layout);
        jcbtips_result_amount = (TextView) findViewById(R.id.jcbtips_result_amount);
        jcbtips_result_tips = (TextView) findViewById(R.id.jcbtips_result_tips);
        jcbtips_result_total = (TextView) findViewById(R.id.jcbtips_result_total);




        jcbtips_back.setOnClickListener(this);
        jcbtips_switch_left.setOnClickListener(this);
        jcbtips_switch_right.setOnClickListener(this);
        jcbtips_calculate_btn.setOnClickListener(this);
        jcbtips_input_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editTextFocused) {
                    jcbtips_input_amount.setCursorVisible(true);
                    editTextFocused = true;
                }
            }
        });
        jcbtips_input_amount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Restores the bare prefix when the text is shorter than it, except for a single
                // typed character that is not the prefix's first letter. With "US$": deleting back
                // to "US", "U" or "" resets to "US$", while a lone "5" (after select-all and type)
                // goes to the else branch and becomes "US$5".
                if (s.length() < currentcy.length() && (s.length() != 1 || currentcy.startsWith(s.toString()))){
                    jcbtips_input_amount.setText(currentcy);
                    jcbtips_input_amount.setSelection(currentcy.length());
                }else {
                    try {
                        String strInput = s.toString();
                        // Allows only one decimal point. Once the amount after the prefix has a
                        // '.', only digits can be typed, e.g. "US$12." accepts no second '.'.
                        if(strInput.replace(currentcy, "").contains(".")) {
                            jcbtips_input_amount.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                        }else{
                            jcbtips_input_amount.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                        }
                        // setText below runs this watcher again, but the new text then contains
                        // the prefix, so this branch does not repeat.
                        if (!strInput.contains(currentcy) && strInput.length() > 0){
                            if(currentcy.equalsIgnoreCase("US$")){
                                jcbtips_input_amount.setText(currentcy + s);
                                // Each offset equals the prefix length ("US$" 3, "A$" 2, "Rp." 3),
                                // putting the cursor after the text just typed, e.g. "5" becomes
                                // "US$5" with the cursor at 4.
                                jcbtips_input_amount.setSelection(s.length() + 3);
                            }else if(currentcy.equalsIgnoreCase("A$")){
                                jcbtips_input_amount.setText(currentcy + s);
                                jcbtips_input_amount.setSelection(s.length() + 2);
                            }else if(currentcy.equalsIgnoreCase("Rp.")){
                                jcbtips_input_amount.setText(currentcy + s);
                                jcbtips_input_amount.setSelection(s.length() + 3);
                            }
                            else {
                                // The remaining prefixes "$", "€" and "£" are one character long,
                                // so the offset is 1.
                                jcbtips_input_amount.setText(currentcy + s);
                                jcbtips_input_amount.setSelection(s.length() + 1);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        // Must be assigned before checkRestaurant below, which writes the suggested rate into it.
        txt_tip_standard = (TextView) findViewById(R.id.txt_tip_standard);
        jcbtips_percentage_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                jcbtips_percentage_text.setText(progress + "%");
                // Also runs for programmatic setProgress calls from checkRestaurant, checkTaxi and
                // the segment buttons, so results follow any rate change.
                updateTotalAmount();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Runs before the prefix is written so the field gets the currency chosen here rather than
        // the default; its setProgress call already triggers updateTotalAmount, and that call's
        // parse failure is caught and logged.
        checkRestaurant();
        jcbtips_input_amount.setText(currentcy);
        jcbtips_input_amount.setSelection(currentcy.length());
    }

    /**
     * Sets the currency prefix, the suggested-rate text and the seek bar's starting rate for
     * restaurant tips. The default branch changes only the rate, leaving both the currency and the
     * text as they were.
     */
    public void checkRestaurant() {

        // appId identifies the city; it selects the currency and the usual tip rate
        switch (appId) {
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
                currentcy = "US$";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_res_standard_tips_15_20));
                jcbtips_percentage_seekbar.setProgress(15);
                break;
            case 181:
                currentcy = "$";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_res_standard_tips_15_20));
                jcbtips_percentage_seekbar.setProgress(15);
                break;
            case 187:
                currentcy = "Rp.";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_res_standard_tips_5_10));
                jcbtips_percentage_seekbar.setProgress(5);
                break;
            case 190:
                currentcy = "A$";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_res_standard_tips_10_15));
                jcbtips_percentage_seekbar.setProgress(10);
                break;
            case 192:
                currentcy = "€";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_res_standard_tips_5_10));
                jcbtips_percentage_seekbar.setProgress(5);
                break;
            case 193:
                currentcy = "£";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_res_standard_tips_10_15));
                jcbtips_percentage_seekbar.setProgress(10);
                break;
            case 194:
                currentcy = "€";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_res_standard_tips_7_15));
                jcbtips_percentage_seekbar.setProgress(7);
                break;
            case 195:
            // Falls through to share the branch with 195.
            case 197:
                currentcy = "€";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_res_standard_tips_5_10));
                jcbtips_percentage_seekbar.setProgress(5);
                break;
            case 196:
                currentcy = "€";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_res_standard_tips_5_10));
                jcbtips_percentage_seekbar.setProgress(5);
                break;
            default:
                jcbtips_percentage_seekbar.setProgress(15);
                break;
        }
    }

    /**
     * Mirrors checkRestaurant with taxi suggestion strings and rates, several of which start the
     * seek bar at 0. Because setProgress notifies the listener, each branch also recalculates the
     * results.
     */
    public void checkTaxi() {
        switch (appId) {
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
                currentcy = "US$";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_taxi_standard_tips_10_20));
                jcbtips_percentage_seekbar.setProgress(10);
                break;
            case 181:
                currentcy = "$";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_taxi_standard_tips_10_15));

                jcbtips_percentage_seekbar.setProgress(10);
                break;
            case 187:
                currentcy = "Rp.";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_taxi_standard_tips_spain));
                jcbtips_percentage_seekbar.setProgress(0);
                break;
            case 190:
                currentcy = "A$";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_taxi_standard_tips_5_10));
                jcbtips_percentage_seekbar.setProgress(5);
                break;
            case 192:
                currentcy = "€";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_taxi_standard_tips_10));
                jcbtips_percentage_seekbar.setProgress(10);
                break;
            case 193:
                currentcy = "£";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_taxi_standard_tips_10));
                jcbtips_percentage_seekbar.setProgress(10);
                break;
            case 194:
                currentcy = "€";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_taxi_standard_tips_10));
                jcbtips_percentage_seekbar.setProgress(10);
                break;
            case 195:
            case 197:
                // 195 and 197 share currency and rate and differ only in the suggestion text.
                if (appId == 195) {
                    txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_taxi_standard_tips_switzerland));
                } else {
                    txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_taxi_standard_tips_spain));
                }
                currentcy = "€";
                jcbtips_percentage_seekbar.setProgress(0);
                break;
            case 196:
                currentcy = "€";
                txt_tip_standard.setText(getResources().getString(R.string.jcb_tips_taxi_standard_tips_10));
                jcbtips_percentage_seekbar.setProgress(10);
                break;
            default:
                jcbtips_percentage_seekbar.setProgress(15);
                break;
        }
    }

    /**
     * Strips the prefix, parses the rest and rebuilds it with exactly two decimals; any parse
     * failure returns the prefix followed by "0.00".
     */
    public String formatInputToCurrency(String inputString) {
        String resultString = currentcy + "0.00";
        try {
            String textAfterRemoveCurrency = inputString.replace(currentcy, "");
            // Locale.US keeps '.' as the decimal separator whatever the device locale. Example:
            // "7.5" becomes "7.50". Double.toString gives "1.0E7" for ten million, which
            // parseDouble accepts, so it still formats as "10000000.00".
            textAfterRemoveCurrency = String.format(Locale.US, "%.2f", Double.parseDouble(textAfterRemoveCurrency));
            resultString = currentcy + textAfterRemoveCurrency;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The base class handler runs before the id switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.jcbtips_back:
                onBackPressed();
                break;
            case R.id.jcbtips_switch_left:
                jcbtips_switcher.setBackground(TravelDoorUtils.getDrawable(getResources(), R.drawable.jcb_tips_segment_left, null));
                jcbtips_switch_text_left.setTextColor(ContextCompat.getColor(this, R.color.white));
                jcbtips_switch_text_right.setTextColor(ContextCompat.getColor(this, R.color.jcb_tips_blue));
                // Resetting to 0 means a non-zero rate set by checkRestaurant or checkTaxi is a
                // real change, so the listener fires and refreshes the label and results even if
                // the rate was already that value. The range is then 0 to 30.
                jcbtips_percentage_seekbar.setProgress(0);
                jcbtips_percentage_seekbar.setMax(30);
                checkRestaurant();
                break;
            case R.id.jcbtips_switch_right:
                jcbtips_switcher.setBackground(TravelDoorUtils.getDrawable(getResources(), R.drawable.jcb_tips_segment_right, null));
                jcbtips_switch_text_left.setTextColor(ContextCompat.getColor(this, R.color.jcb_tips_blue));
                jcbtips_switch_text_right.setTextColor(ContextCompat.getColor(this, R.color.white));
                jcbtips_percentage_seekbar.setProgress(0);
                jcbtips_percentage_seekbar.setMax(30);
                checkTaxi();
                break;
            case R.id.jcbtips_calculate_btn:
                // Computes first, then hides the keyboard, clears focus and hides the cursor;
                // editTextFocused lets the field's click listener undo the cursor hiding later.
                updateTotalAmount();
                if (jcbtips_input_amount != null) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(jcbtips_input_amount.getWindowToken(), 0);
                    jcbtips_input_amount.clearFocus();
                    jcbtips_input_amount.setCursorVisible(false);
                    editTextFocused = false;
                }
                // The result panel is shown only from here, even though results are also updated
                // on every seek bar change.
                jcbtips_result_layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onStart() {

        // This local id comes from the application object, not from the intent extra stored in the
        // field.
        int appId = dataApplication.getCurrentAppId("CurrentAppId");

        String getCityName[] = getResources().getStringArray(R.array.listCityName);
        // set data according to appId
        if (appId >= 176) {
            // Ids start at 176, so the id minus 176 indexes the city name array; lower ids log
            // nothing.
            trackFirebaseAnalyticsEvent("pages_content", "Tip_Calculator", getCityName[appId - 176]);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Parses the amount field, rewrites it and the bill result, and fills tip and total. Any
     * failure, such as a field holding only the prefix, which leaves "" to parse, is caught and
     * only logged, so the results keep their old text.
     */
    public void updateTotalAmount() {

        String strAmount = jcbtips_input_amount.getText().toString();
        try {
            if (strAmount.contains(currentcy)) {
                strAmount = strAmount.replace(currentcy, "");
            }
            Double fAmount = Double.parseDouble(strAmount);
            // Double concatenation gives "12.5" for 12.5 but "12.0" for 12, so whole amounts are
            // reformatted below.
            String strFormatAmountToCurrency = currentcy + fAmount;

            // Example: "US$12" parses to 12.0, which has no fraction and becomes "US$12.00";
            // "US$12.5" stays "US$12.5", since only whole numbers are padded.
            if (fAmount % 1 == 0) {
                DecimalFormat dF = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                strFormatAmountToCurrency = currentcy + dF.format(fAmount);
            }

            // Writing back runs the text watcher; the text already has the prefix, and a '.' in it
            // switches typing to digits only.
            jcbtips_input_amount.setText(strFormatAmountToCurrency);
            jcbtips_result_amount.setText(strFormatAmountToCurrency);

            Double fProgressPercent = Double.parseDouble(jcbtips_percentage_seekbar.getProgress() + "");
            // With 12.00 and 15%: 12 * 15 / 100 = 1.8, formatted as "US$1.80".
            Double fTips = (fAmount * fProgressPercent) / 100;
            String fTipsAmountToCurrency = formatInputToCurrency(Double.toString(fTips));
            jcbtips_result_tips.setText(fTipsAmountToCurrency);

            // Summed from the unrounded tip: 12 + 1.8 = 13.8, shown as "US$13.80".
            Double fTotal = fAmount + fTips;
            String fTotalAmountToCurrency = formatInputToCurrency(Double.toString(fTotal));
            jcbtips_result_total.setText(fTotalAmountToCurrency);
        } catch (Exception e) {
            Log.e("Tips Calculator", "Empty value. Please request user to enter amount");
        }
    }
}
