/*
 * Static helpers that screens use to format values for display and to show simple dialogs. Prices
 * are rounded, then grouped with separator and symbol settings read from a DataApplication.
 * Year-month-day strings are reordered into an English or resource-labelled form, and popularity
 * scores map to language-specific resource strings by threshold bands. Date checks parse both
 * sides with the same SimpleDateFormat, so only the fields in that pattern are compared. Several
 * methods pick Japanese text when the "lan" flag is "001", while showNoResultAlert takes the
 * language as a parameter.
 */
package com.draledor.traveldoor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.co.jaldevik.portal.R;

public class SkyscannerUtils {


    /**
     * Looks up a string resource by name in the app's own package. It returns -1 only if the
     * lookup throws; the resource framework returns 0 for a name that does not exist.
     */
    public static int getStringResourceId(Context context, String name) {
        int nResId = -1;
        try {
            nResId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return nResId;
    }

    public static String getFormattedCamelCase(String source) {
        // Inserts a space before each uppercase letter that follows any character, then before
        // "24h". For example, "FrontDesk24h" first becomes "Front Desk24h" and then "Front Desk
        // 24h".
        source = source.replaceAll("(.)([A-Z])", "$1 $2");
        return source.replace("24h", " 24h");
    }




    /**
     * Uses an ACTION_VIEW intent, so the system chooses the handler; startActivity throws
     * ActivityNotFoundException when no handler exists.
     */
    public static void openWebDeeplink(String strLink, final Context context){
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));

        context.startActivity(i);
    }

    public static String getFormattedCurrency(double dPrice, DataApplication ma) {
        // Rounds to the nearest whole unit so the pattern shows no decimals. For example, 12345.6
        // becomes 12346, which formats as "12,346" with a "," separator.
        double rounded = Math.round(dPrice);
        DecimalFormat formatter = new DecimalFormat("#,###");
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        // Only the first character of the configured separator is used; an empty setting throws
        // StringIndexOutOfBoundsException here.
        symbols.setGroupingSeparator(ma.getCurrencyThousandSeparater().charAt(0));
        formatter.setDecimalFormatSymbols(symbols);
        formatter.setMinimumFractionDigits(0);
        String price = formatter.format(rounded);

        String strSymbol = ma.getCurrencySymbol();
        // The symbol is joined with no space, giving "$12,346" on the left or "12,346€" on the
        // right.
        if (ma.getIsLeftCurrencySymbol()) {
            price = strSymbol + price;
        }
        else {
            price = price + strSymbol;
        }

        return price;
    }

    /**
     * Expects three "-" separated parts in year-month-day order. "yyyy-03-05" becomes "5 <month
     * name> yyyy", with the day's leading zero removed. With fewer than three parts, the array
     * indexing throws.
     */
    public static String getFormattedEnDate(String strDate) {
        String[] arrOut = strDate.split("-");
        String strMonth = TravelDoorUtils.getEnglishMonthByNumber(arrOut[1]);

        return TravelDoorUtils.removeInitialZero(arrOut[2]) + " " + strMonth + " " + arrOut[0];
    }



    /**
     * Convert a y-m-d date to the localized year/month/day format
     * @param strDate date y-m-d
     * @return date in the localized year/month/day format, or an empty string if the date is incomplete
     */
    public static String getFormattedJpDate(String strDate, Context context) {
        String[] arrOut = strDate.split("-");
        String strResult = "";
        String strMonth;
        String strDay;

        // A missing month or day part throws inside the try and returns the empty result; the year
        // part always exists, because split returns at least one element.
        try {
            strMonth = TravelDoorUtils.removeInitialZero(arrOut[1]);
            strDay = TravelDoorUtils.removeInitialZero(arrOut[2]);
        }
        catch (Exception e) {
            return strResult;
        }

        // Each part is followed by its own label resource, so "yyyy-03-05" becomes yyyy, the year
        // label, "3", the month label, "5", then the day label.
        strResult = arrOut[0] + context.getText(R.string.year)
                    + strMonth + context.getText(R.string.month) + strDay + context.getText(R.string.day);

        return strResult;
    }


    /**
     * Checks that the given date string is set and is on or after the given date.
     * Both dates are parsed with the format parameter, so the string should match that format.
     * @param strCheckIn Check in date string
     * @param objCheckOutDate Date to compare against
     * @param format Simple date format to parse the given dates
     * @return To indicate the select dates are correct
     */
    public static boolean checkDate(String strCheckIn, Date objCheckOutDate, SimpleDateFormat format) {
        // An empty string short-circuits before any parsing. A parse failure makes
        // checkEquivalentDate return -10, which also fails the >= 0 test, so unparseable input
        // counts as incorrect.
        boolean bIsDateCorrect = false;

        //Check the check in has set value and is on or after the given date
        if (strCheckIn.length() > 0 && checkEquivalentDate(strCheckIn, objCheckOutDate, format) >= 0) {
            bIsDateCorrect = true;
        }

        return bIsDateCorrect;
    }

    /**
     * Returns the Date compareTo result: negative, zero or positive. It returns -10 when the
     * string does not match the pattern.
     */
    public static int checkEquivalentDate(String strCheckIn, Date objCheckOutDate, SimpleDateFormat format) {
        int nResult = -10;
        try {
            Date dtCheckIn = format.parse(strCheckIn);
            // The reference date is formatted and reparsed through the same pattern, so fields the
            // pattern lacks, such as the time of day in a date-only pattern, cannot affect the
            // comparison.
            Date dtCheckOut = format.parse(format.format(objCheckOutDate));
            nResult = dtCheckIn.compareTo(dtCheckOut);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return nResult;
    }

    /**
     * Transform the hotel popularity to a string format
     * @param nPopularity Hotel popularity
     * @return The popularity ranking in string format
     */
    public static String getFormattedPopularity(int nPopularity, DataApplication ma, Context ctx) {
        // A popularity of 0 keeps "-". Every other value, including a negative one, falls into one
        // of the bands below.
        String strPopularity = "-";
        if (nPopularity != 0) {
            // The language test ignores case here, unlike the test in showNetworkDialog.
            Boolean bIsJpLanguage = ma.getFlagLan("lan").equalsIgnoreCase("001");

			 // Bands use strict greater-than, so 90 lands in the 80 band and 91 in the 90 band.
			 // Values of 50 and below, and negatives, get the 0-band string.
			 if (nPopularity > 90) {
			 	strPopularity = bIsJpLanguage ? ctx.getResources().getString(R.string.hotel_result_popularity_90_jp) : ctx.getResources().getString(R.string.hotel_result_popularity_90_en);
			 }
			 else if (nPopularity > 80) {
			 	strPopularity = bIsJpLanguage ? ctx.getResources().getString(R.string.hotel_result_popularity_80_jp) : ctx.getResources().getString(R.string.hotel_result_popularity_80_en);
			 }
			 else if (nPopularity > 70) {
			 	strPopularity = bIsJpLanguage ? ctx.getResources().getString(R.string.hotel_result_popularity_70_jp) : ctx.getResources().getString(R.string.hotel_result_popularity_70_en);
			 }
			 else if (nPopularity > 60) {
			 	strPopularity = bIsJpLanguage ? ctx.getResources().getString(R.string.hotel_result_popularity_60_jp) : ctx.getResources().getString(R.string.hotel_result_popularity_60_en);
			 }
			 else if (nPopularity > 50) {
			 	strPopularity = bIsJpLanguage ? ctx.getResources().getString(R.string.hotel_result_popularity_50_jp) : ctx.getResources().getString(R.string.hotel_result_popularity_50_en);
			 }
			 else {
			 	strPopularity = bIsJpLanguage ? ctx.getResources().getString(R.string.hotel_result_popularity_0_jp) : ctx.getResources().getString(R.string.hotel_result_popularity_0_en);
			 }
        }
        
        return strPopularity;
    }
    
    /**
     * Takes a bracketed, comma-separated id list such as "[1,5]", strips the brackets and joins
     * the mapped names with ", ". Ids are not trimmed, so "[1, 5]" looks up " 5". An id absent
     * from the map contributes the text "null".
     */
    public static String getStringAmenities(HashMap<String, String> mapAmenities, String strAmenityId) {
        String strAmenityName = "";
        
        strAmenityId = strAmenityId.replaceAll("\\[", "");
        strAmenityId = strAmenityId.replaceAll("\\]", "");
        String[] arrId = strAmenityId.split(",");
        
        for (int i=0; i<arrId.length; i++) {
            try {
                // Tests the accumulated text, so the separator is added before every name except
                // the first.
                if (strAmenityName.length() > 0) {
                    strAmenityName += ", ";
                }
                strAmenityName += mapAmenities.get(arrId[i]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return strAmenityName;
    }
    
    public static void showNetworkDialog(Context context, DataApplication ma) {
        String strAlert;
        // Case-sensitive comparison of the language flag.
        if (ma.getFlagLan("lan").equals("001")) {
            strAlert = (String) context.getText(R.string.slide_network_alert_jp);	//Japanese
        }
        else {
            strAlert = (String) context.getText(R.string.slide_network_alert_en);	//English
        }

        showAlert(strAlert, context, ma);
    }

    /**
     * Builds a one-button dialog whose OK button only cancels it. AlertDialog needs a context that
     * can host a window, normally an Activity.
     */
    public static void showAlert(String alert, Context context, DataApplication ma) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(alert)
            .setPositiveButton(context.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

        builder.show();
    }

    /**
     * Shows the no result when required.
     *
     * @param context current activity that alert will attach to.
     * @param isJapanese    flag that whether Japanese language is used.
     * @param finishActivity    To indicate whether the current activity is required to finish.
     */
    public static void showNoResultAlert(final Context context, Boolean isJapanese, final Boolean finishActivity) {

        // Any failure while building or showing the dialog is printed and swallowed, so callers
        // get no signal.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            if (isJapanese) {
                builder.setMessage(context.getText(R.string.flight_ticket_result_no_result_jp));    //Japanese
            }
            else {
                builder.setMessage(context.getText(R.string.flight_ticket_result_no_result_en));    //English
            }

            builder.setPositiveButton(context.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    // The context is cast to Activity only when OK is pressed with finishActivity
                    // true, so that combination needs an Activity context; the dialog is dismissed
                    // first.
                    if (finishActivity) {
                        ((Activity) context).finish();
                    }
                }
            });
            builder.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
