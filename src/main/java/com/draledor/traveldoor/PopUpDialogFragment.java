/*
 * Builds a full-screen campaign dialog that lists up to 40 stores in a grid. onCreateDialog first
 * loads the stores, the coupon map and the rating map for categoryId. It keeps stores whose name
 * or detail matches the campaign query, or whose category is the campaign subcategory. These are
 * sorted with a multi-key comparator whose helpers read both maps and reuse the coupon fields as
 * scratch space, and the first 40 go to CampaignListAdapter. The host must implement
 * PopUpDialogListener, which onAttach checks, and must also be a TopActivity for the adapter cast.
 * The checkbox writes the hide setting to the application object.
 */
package com.draledor.traveldoor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.utils.ArrayListUtils;
import com.draledor.traveldoor.utils.CampaignListAdapter;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.HashMapUtils;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import jp.co.jaldevik.portal.R;

public class PopUpDialogFragment extends DialogFragment {
    private static final String TAG = PopUpDialogFragment.class.getSimpleName() + " campaigndebug";

    /**
     * Host callback, assigned in onAttach from the attached activity.
     */
    PopUpDialogListener popUpListener;
    /**
     * Keyed by store _id and filled at the start of onCreateDialog, before the sort reads it.
     */
    HashMap<Integer,CouponBean> couponByStoreIdMap;
    HashMap<Integer,Float> ratingByStoreIdMap;
    /**
     * These four fields are scratch space that each coupon comparison overwrites when both stores
     * have the coupon flag "1".
     */
    CouponBean firstCoupon;
    CouponBean secondCoupon;
    int firstCouponExpiry;
    int secondCouponExpiry;
    int categoryId = 0;
    String searchKeyword = "";

    public interface PopUpDialogListener {

        void onPopUpCampaignSelected(int storeId, String campaignImageUrl);
    }

    private final int maxCampaignsToDisplay = 40;

    /**
     * This returns a negative value when the first store should come first. When both flags are
     * "1", each store's coupon scores 1 if it has not expired and 0 if it has expired or is
     * missing, and the result is second minus first. For example, a running coupon (1) against an
     * expired one (0) gives 0 - 1 = -1, so the running one sorts first. When only one flag is "1",
     * that store wins. When neither flag is "1", the result is 0.
     */
    private int couponComparison(long nowSeconds,int state1, int state2, String couponFlg1, String couponFlg2) {
        int comparisonReturnValue = 0;

        if (couponFlg1.equals("1") && couponFlg2.equals("1")) {
            firstCoupon = couponByStoreIdMap.get(state1);
            secondCoupon = couponByStoreIdMap.get(state2);
            firstCouponExpiry = 0;
            secondCouponExpiry = 0;

            if (firstCoupon != null) {
                firstCouponExpiry = getCouponExpiry(nowSeconds,TravelDoorUtils.getExpireUnixTime(firstCoupon.getExpire_date()));
            }

            if (secondCoupon != null) {
                secondCouponExpiry = getCouponExpiry(nowSeconds, TravelDoorUtils.getExpireUnixTime(secondCoupon.getExpire_date()));
            }

            comparisonReturnValue = secondCouponExpiry - firstCouponExpiry;

        } else if (couponFlg1.equals("1")) {
            comparisonReturnValue = -1;

        }  else if (couponFlg2.equals("1")) {
            comparisonReturnValue = 1;

        }

        return comparisonReturnValue;
    }
    //1: not expired
    //0: expired
    private int getCouponExpiry(long nowSeconds, long expireDateSeconds) {

        // The test is strict, so a coupon whose expiry equals nowSeconds already counts as
        // expired.
        return (expireDateSeconds - nowSeconds) > 0 ? 1 : 0;
    }


    /**
     * A store missing from the map is rated 0. The reversed compareTo puts higher ratings first:
     * 4.5 against 3.0 gives a negative result, so the 4.5 store comes first.
     */
    private int ratingCompare(int firstStoreId, int secondStoreId) {
        Float rating1 = ratingByStoreIdMap.get(firstStoreId);
        Float rating2 = ratingByStoreIdMap.get(secondStoreId);

        if(rating1 == null) {
            rating1 = Float.valueOf(0);
        }

        if(rating2 == null) {
            rating2 = Float.valueOf(0);
        }

        return rating2.compareTo(rating1);
    }

    //sorting by newly created store
    private int storeStartDateCompare(String firstStoreSpotStartDate, String secondStoreSpotStartDate) {
        // Comparing the second store's value to the first's puts the later start date first.
        Long localSpotStartDate1 = TravelDoorUtils.getStartDayUnixTime(firstStoreSpotStartDate);
        Long localSpotStartDate2 = TravelDoorUtils.getStartDayUnixTime(secondStoreSpotStartDate);

        return localSpotStartDate2.compareTo(localSpotStartDate1);
    }


    // Override the Fragment.onAttach() method to instantiate the PopUpDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the PopUpDialogListener so we can send events to the host
            popUpListener = (PopUpDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement PopUpDialogListener");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This local is captured by the checkbox listener below, which writes the hide setting
        // through it.
        DataApplication dataApplication = (DataApplication) getActivity().getApplication();
        couponByStoreIdMap = HashMapUtils.getCouponWrapWithStoreIdHashMapByApplicationId(getActivity(),categoryId);
        ratingByStoreIdMap = TravelDoorUtils.getDefaultSpotAvgStoreRatingHashMap(getActivity());

        ArrayList<LCO_storeBean> stores = ArrayListUtils.getAllLCO_storeArrayList(getActivity(), categoryId, null);

        // The campaign subcategory id is found from the campaign_jp string resource within
        // categoryId.
        int campaignCategoryId = TravelDoorUtils.getSubCategoryId(dataApplication,getActivity(), getResources(), null, getResources().getString(R.string.campaign_jp), categoryId);
        ArrayList<LCO_storeBean> campaignStores = new ArrayList<>();
        String campaignLCO_Name = getString(R.string.campaign_query);

        // Because of the else-if chain, a store that matches more than one test is still added
        // only once.
        for(int i = 0; i < stores.size(); i++) {
            LCO_storeBean spotInfo = stores.get(i);
            String spotInfoNameESTR = spotInfo.getStore_name();
            String spotInfoDetailESTR = spotInfo.getStore_detail();

            // HTML is stripped only when the detail contains both angle brackets, so tags do not
            // disturb the text match below.
            if(spotInfoDetailESTR.contains("<") && spotInfoDetailESTR.contains(">")) {
                spotInfoDetailESTR = Html.fromHtml(spotInfoDetailESTR).toString();
            }

            if (TravelDoorUtils.nameComparison(spotInfoNameESTR, campaignLCO_Name)) {
                campaignStores.add(spotInfo);

            } else if (TravelDoorUtils.nameComparison(spotInfoDetailESTR, campaignLCO_Name)) {
                campaignStores.add(spotInfo);

            } else if (spotInfo.getCategory_id() == campaignCategoryId) {
                campaignStores.add(spotInfo);

            }
        }

        // nowSeconds is taken once before the sort, so every comparison uses the same expiry
        // cutoff.
        final long nowSeconds = System.currentTimeMillis()/1000;
        Collections.sort(campaignStores, new Comparator<LCO_storeBean>() {
            public int compare(LCO_storeBean state1, LCO_storeBean state2) {

                // Sort keys: priority descending, then must_place descending, then a running
                // coupon first, then rating descending, then newest start date.
                int comparisonReturnValue = state2.getPriority() - state1.getPriority();

                // Priority is sorted in descending order: priorities 5 and 3 give 3 - 5 = -2, so
                // the priority 5 store comes first.
                if(comparisonReturnValue == 0) {
                    // must_place is compared in ascending order and then negated when the values
                    // differ, which gives descending order.
                    comparisonReturnValue = state1.getMust_place().compareTo(state2.getMust_place());

                    if (comparisonReturnValue != 0) {
                        comparisonReturnValue = -comparisonReturnValue;
                    } else {
                        // The coupon, rating and start date keys are reached only when priority
                        // and must_place both tie, and each runs only if the previous one returned
                        // 0.
                        comparisonReturnValue = couponComparison(nowSeconds, state1.get_id(), state2.get_id(), state1.getCoupon_flg(), state2.getCoupon_flg());//1 -1 0
                        if (comparisonReturnValue == 0) {
                            comparisonReturnValue = ratingCompare(state1.get_id(), state2.get_id());//1 -1 0
                        }
                        if (comparisonReturnValue == 0) {
                            comparisonReturnValue = storeStartDateCompare(state1.getStore_start_date(), state2.getStore_start_date());//1 -1 0
                        }
                    }
                }

                return comparisonReturnValue;
            }
        });


        // This logs the whole sorted list, including stores past the display limit.
        for(LCO_storeBean x : campaignStores) {
            Log.d(TAG,"Campaign* " + x.toString());
        }

        //limit how many campaigns
        ArrayList<LCO_storeBean> displayCampaignStores = new ArrayList<>();

        // For example, 55 matching stores are cut to 40, while 12 are all shown.
        int countDisplay = campaignStores.size() > maxCampaignsToDisplay ? maxCampaignsToDisplay : campaignStores.size();

        for(int i = 0; i < countDisplay; i++) {
            displayCampaignStores.add(campaignStores.get(i));//add at most 40 campaigns to this display array
        }

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView;

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        dialogView = inflater.inflate(R.layout.campaign_pop_up_dialog, null);

        GridView campaignGridview = (GridView) dialogView.findViewById(R.id.gridview_campaign);
        ImageView campaignBackground = (ImageView) dialogView.findViewById(R.id.campaign_background);

        //don't change colour
        switch (categoryId) {
            // For these category ids the layout's own background is kept; any other categoryId,
            // including the default 0, switches to campaign_box_background2.
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
            case 182:
            case 183:
            case 184:
                break;
            default:
                campaignBackground.setImageDrawable(getResources().getDrawable(R.drawable.campaign_box_background2));
                break;
        }

        // The cast throws ClassCastException if the host activity is not a TopActivity.
        campaignGridview.setAdapter(new CampaignListAdapter((TopActivity) getActivity(), displayCampaignStores, couponByStoreIdMap));


        // The hide setting is reset to false each time the dialog is built, so it is only true
        // while the box is checked.
        dataApplication.setHideCampaignPopUp(false);

        Button b = (Button) dialogView.findViewById(R.id.button_close_campaign);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopUpDialogFragment.this.dismiss();
            }
        });

        CheckBox c = (CheckBox) dialogView.findViewById(R.id.checkbox_campaign_display);
        c.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "TODO... Checkbox value changed: " + isChecked);
                // Each toggle writes straight to the application object, so unchecking sets the
                // value back to false.
                dataApplication.setHideCampaignPopUp(isChecked);
            }
        });


        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.FullScreenDialog).setView(dialogView).create();

        // Back and outside touches are both ignored, so only the close button dismisses the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
