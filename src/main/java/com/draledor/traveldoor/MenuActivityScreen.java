/*
 * Shows one of several menu panels, chosen by the launching intent, and routes each entry's tap to
 * a page, a nested menu, a store listing or an external link. onCreate binds the panel and entry
 * views, makes this activity the click listener they all share, sets the header from the "title"
 * extra and reveals the panel that matches the "kindMenu" extra. onClick then switches on the
 * tapped view's id. Most entries open StaticURLLink with a title and an HTML file name, and many
 * first record an analytics event keyed by the current app id that DataApplication holds. Entries
 * that leave the app check connectivity first, then either ask for confirmation in
 * showExternalLink or warn through showAlert.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

/**
 * Acts as its own click listener, so every registered view lands in onClick and is told apart only
 * by its view id.
 */
public class MenuActivityScreen extends BaseActivity implements View.OnClickListener{

	/**
	 * Panel containers: onCreate reveals at most one of these, for a matching kindMenu value. This
	 * code only ever makes them visible and never hides them, so whatever else shows at start
	 * comes from the layout itself.
	 */
	private LinearLayout layout_menu2_1; 
	private LinearLayout layout_menu2_2; 
	private LinearLayout layout_menu2_3; 
	private LinearLayout layout_menu3_3; 
	private LinearLayout sublayout_menu2_3_1; 
	/**
	 * Tappable menu entries. Each gets this activity as its listener in onCreate and is handled by
	 * its id in onClick.
	 */
	private RelativeLayout layout_menu2_1_1; 
	private RelativeLayout layout_menu2_1_2; 
	private RelativeLayout layout_menu2_1_3; 
	private RelativeLayout layout_menu2_1_4; 
	private RelativeLayout layout_menu2_2_1; 
	private RelativeLayout layout_menu2_2_2; 
	private RelativeLayout layout_menu2_2_3; 
	private RelativeLayout layout_menu2_3_1; 
	private RelativeLayout layout_menu2_3_2; 
	private RelativeLayout layout_menu2_3_3; 
	private RelativeLayout layout_menu3_3_1; 
	private RelativeLayout layout_menu3_3_2; 
	private RelativeLayout layout_menu3_3_3; 
	private RelativeLayout layout_menu3_3_4; 
	private RelativeLayout layout_menu3_3_5; 
	private RelativeLayout layout_menu4_1; 
	private RelativeLayout layout_menu4_2; 
	private RelativeLayout layout_menu4_3; 
	/**
	 * Entries that onClick handles by opening their page directly, without an analytics event
	 * first.
	 */
	private RelativeLayout layout_menu2_3_1_1; 
	private RelativeLayout layout_menu2_3_1_2; 
	private RelativeLayout layout_menu2_3_1_3; 
	private RelativeLayout layout_menu2_3_1_4; 
	private RelativeLayout layout_menu2_3_1_5; 
	private RelativeLayout layout_menu2_3_1_6; 
	private LinearLayout layout_menu4; 
	/**
	 * Header controls: tapping the back image finishes the screen just as the system back key
	 * does, and the title text shows the "title" extra.
	 */
	private ImageView backButton;
	private TextView menuTitle;

	/**
	 * Application object cast in onCreate. It supplies the current app id for analytics and the
	 * language flag for the offline alert.
	 */
	private DataApplication dataApplication;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below; otherwise each lookup finds
		// no view.
		setContentView(R.layout.activity_menu_screen);

		/**
		 * Initialization is executed.
		 */
		layout_menu2_1=(LinearLayout) findViewById(R.id.layout_menu2_1);
		layout_menu2_2=(LinearLayout) findViewById(R.id.layout_menu2_2);
		layout_menu2_3=(LinearLayout) findViewById(R.id.layout_menu2_3);
		layout_menu3_3=(LinearLayout) findViewById(R.id.layout_menu3_3);
		sublayout_menu2_3_1=(LinearLayout) findViewById(R.id.sublayout_menu2_3_1);

		// The cast succeeds only if the running application object is a DataApplication; otherwise
		// it throws ClassCastException.
		dataApplication = (DataApplication)getApplication();

		layout_menu2_1_1=(RelativeLayout) findViewById(R.id.layout_menu2_1_1);
		layout_menu2_1_2=(RelativeLayout) findViewById(R.id.layout_menu2_1_2);
		layout_menu2_1_3=(RelativeLayout) findViewById(R.id.layout_menu2_1_3);
		layout_menu2_1_4=(RelativeLayout) findViewById(R.id.layout_menu2_1_4);
		layout_menu2_2_1=(RelativeLayout) findViewById(R.id.layout_menu2_2_1);
		layout_menu2_2_2=(RelativeLayout) findViewById(R.id.layout_menu2_2_2);
		layout_menu2_2_3=(RelativeLayout) findViewById(R.id.layout_menu2_2_3);
		layout_menu2_3_1=(RelativeLayout) findViewById(R.id.layout_menu2_3_1);
		layout_menu2_3_2=(RelativeLayout) findViewById(R.id.layout_menu2_3_2);
		layout_menu2_3_3=(RelativeLayout) findViewById(R.id.layout_menu2_3_3);
		layout_menu3_3_1=(RelativeLayout) findViewById(R.id.layout_menu3_3_1);
		layout_menu3_3_2=(RelativeLayout) findViewById(R.id.layout_menu3_3_2);
		layout_menu3_3_3=(RelativeLayout) findViewById(R.id.layout_menu3_3_3);
		layout_menu3_3_4=(RelativeLayout) findViewById(R.id.layout_menu3_3_4);
		layout_menu3_3_5=(RelativeLayout) findViewById(R.id.layout_menu3_3_5);
		layout_menu4_1=(RelativeLayout) findViewById(R.id.layout_menu4_1);
		layout_menu4_2=(RelativeLayout) findViewById(R.id.layout_menu4_2);
		layout_menu4_3=(RelativeLayout) findViewById(R.id.layout_menu4_3);
		layout_menu2_3_1_1=(RelativeLayout) findViewById(R.id.layout_menu2_3_1_1);
		layout_menu2_3_1_2=(RelativeLayout) findViewById(R.id.layout_menu2_3_1_2);
		layout_menu2_3_1_3=(RelativeLayout) findViewById(R.id.layout_menu2_3_1_3);
		layout_menu2_3_1_4=(RelativeLayout) findViewById(R.id.layout_menu2_3_1_4);
		layout_menu2_3_1_5=(RelativeLayout) findViewById(R.id.layout_menu2_3_1_5);
		layout_menu2_3_1_6=(RelativeLayout) findViewById(R.id.layout_menu2_3_1_6);
		layout_menu4=(LinearLayout) findViewById(R.id.layout_menu4);

		backButton = (ImageView) findViewById(R.id.menuBackClick);
		menuTitle = (TextView) findViewById(R.id.menuTitle);

		/**
		 * Event for click is registered.
		 */
		backButton.setOnClickListener(this);
		// Every entry shares this one listener, so a new entry needs a registration here and a
		// matching case in onClick.
		layout_menu2_1_1.setOnClickListener(this);
		layout_menu2_1_2.setOnClickListener(this);
		layout_menu2_1_3.setOnClickListener(this);
		layout_menu2_1_4.setOnClickListener(this);
		layout_menu2_2_1.setOnClickListener(this);
		layout_menu2_2_2.setOnClickListener(this);
		layout_menu2_2_3.setOnClickListener(this);
		layout_menu2_3_1.setOnClickListener(this);
		layout_menu2_3_2.setOnClickListener(this);
		layout_menu2_3_3.setOnClickListener(this);
		layout_menu3_3_1.setOnClickListener(this);
		layout_menu3_3_2.setOnClickListener(this);
		layout_menu3_3_3.setOnClickListener(this);
		layout_menu3_3_4.setOnClickListener(this);
		layout_menu3_3_5.setOnClickListener(this);
		layout_menu4_1.setOnClickListener(this);
		layout_menu4_2.setOnClickListener(this);
		layout_menu4_3.setOnClickListener(this);
		layout_menu2_3_1_1.setOnClickListener(this);
		layout_menu2_3_1_2.setOnClickListener(this);
		layout_menu2_3_1_3.setOnClickListener(this);
		layout_menu2_3_1_4.setOnClickListener(this);
		layout_menu2_3_1_5.setOnClickListener(this);
		layout_menu2_3_1_6.setOnClickListener(this);

		Intent intent = getIntent();

		// Callers in this class pass "2_3_1" to open the nested sub-menu as a new instance of this
		// same activity.
		final String kindMenu=intent.getStringExtra("kindMenu");
		String title=intent.getStringExtra("title");

		// If the "title" extra is missing, null is passed, which TextView displays as empty text.
		menuTitle.setText(title);

		// Only the first matching branch runs. A value that matches none reveals no panel, leaving
		// only the title and what the layout shows by default.
		if(kindMenu.equalsIgnoreCase("2_1"))
			layout_menu2_1.setVisibility(View.VISIBLE);
		else if(kindMenu.equalsIgnoreCase("2_2"))
			layout_menu2_2.setVisibility(View.VISIBLE);
		else if(kindMenu.equalsIgnoreCase("2_3"))
			layout_menu2_3.setVisibility(View.VISIBLE);
		else if(kindMenu.equalsIgnoreCase("3_3"))
			layout_menu3_3.setVisibility(View.VISIBLE);
		else if(kindMenu.equalsIgnoreCase("4"))
			layout_menu4.setVisibility(View.VISIBLE);
		else if(kindMenu.equalsIgnoreCase("2_3_1"))
			sublayout_menu2_3_1.setVisibility(View.VISIBLE);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Closes the screen with no other work, the same as the header back image does in onClick.
		this.finish();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// Ids with no case here fall out of the switch and do nothing.
		switch(v.getId()){
		case R.id.menuBackClick:
			this.finish();
			break;
		case R.id.layout_menu2_1_1:
			// The id is read again on every tap rather than cached, so it reflects whatever
			// DataApplication holds under the "CurrentAppId" key at that moment.
			int currentAppId1 = dataApplication.getCurrentAppId("CurrentAppId");
			// App ids map onto R.array.listCityName by subtracting 176, so id 176 reads index 0
			// and id 180 reads index 4; ids below 176 are not tracked by name. Every tracked case
			// below uses the same offset.
			if (currentAppId1 >= 176) {
				// The category is "pages_content" in every case. The second argument names the
				// tapped entry and the third is the city name found through the offset above.
				trackFirebaseAnalyticsEvent("pages_content","JCB_Plaza_Call_Center",getResources().getStringArray(R.array.listCityName)[currentAppId1 - 176]);
			}
			// StaticURLLink receives the header title and the name of the HTML file to show; the
			// other StaticURLLink cases pass the same two extras.
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_1_1));
			intent.putExtra("html", "jcb_plaza_callcentet.html");
			startActivity(intent);
			break;
		case R.id.layout_menu2_1_2:
			int currentAppId2 = dataApplication.getCurrentAppId("CurrentAppId");
			if (currentAppId2 >= 176) {
				trackFirebaseAnalyticsEvent("pages_content","JCB_Souvenir_Service",getResources().getStringArray(R.array.listCityName)[currentAppId2 - 176]);
			}
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_1_2));
			intent.putExtra("html", "survenier.html");
			startActivity(intent);
			break;
		case R.id.layout_menu2_1_3:
			int currentAppId3 = dataApplication.getCurrentAppId("CurrentAppId");
			if (currentAppId3 >= 176) {
				trackFirebaseAnalyticsEvent("pages_content","Rent_a_Car",getResources().getStringArray(R.array.listCityName)[currentAppId3 - 176]);
			}
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_1_3));
			intent.putExtra("html", "rent_a_car.html");
			startActivity(intent);
			break;
		case R.id.layout_menu2_1_4:
			int currentAppId4 = dataApplication.getCurrentAppId("CurrentAppId");
			if (currentAppId4 >= 176) {
				trackFirebaseAnalyticsEvent("pages_content","JCB_Global_Wifi",getResources().getStringArray(R.array.listCityName)[currentAppId4 - 176]);
			}
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_1_4));
			intent.putExtra("html", "jcb_global_wifi.html");
			startActivity(intent);
			break;
		case R.id.layout_menu2_2_1:
			int currentAppId5 = dataApplication.getCurrentAppId("CurrentAppId");
			if (currentAppId5 >= 176) {
				trackFirebaseAnalyticsEvent("pages_content","JCB_Airport_Coupon",getResources().getStringArray(R.array.listCityName)[currentAppId5 - 176]);
			}
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_2_1));
			intent.putExtra("html", "jcb_airport_coupon.html");
			startActivity(intent);
			break;
		case R.id.layout_menu2_2_2:
			int currentAppId6 = dataApplication.getCurrentAppId("CurrentAppId");
			if (currentAppId6 >= 176) {
				trackFirebaseAnalyticsEvent("pages_content","Duty_Free_Service",getResources().getStringArray(R.array.listCityName)[currentAppId6 - 176]);
			}
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_2_2));
			intent.putExtra("html", "duty_free_service.html");
			startActivity(intent);
			break;
		case R.id.layout_menu2_2_3:
			int currentAppId7 = dataApplication.getCurrentAppId("CurrentAppId");
			if (currentAppId7 >= 176) {
				trackFirebaseAnalyticsEvent("pages_content","Delivery_Service",getResources().getStringArray(R.array.listCityName)[currentAppId7 - 176]);
			}
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_2_3));
			intent.putExtra("html", "delivery_service.html");
			startActivity(intent);
			break;
		case R.id.layout_menu2_3_1:
			int currentAppId8 = dataApplication.getCurrentAppId("CurrentAppId");
			if (currentAppId8 >= 176) {
				trackFirebaseAnalyticsEvent("pages_content","How_To_Use_Card",getResources().getStringArray(R.array.listCityName)[currentAppId8 - 176]);
			}
			// Starts a new instance of this activity instead of switching panels here, so back
			// from the sub-menu returns to this screen.
			intent=new Intent(this,MenuActivityScreen.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_3_1));
			intent.putExtra("kindMenu", "2_3_1");
			startActivity(intent);
			break;
		case R.id.layout_menu2_3_2:
			int currentAppId9 = dataApplication.getCurrentAppId("CurrentAppId");
			if (currentAppId9 >= 176) {
				trackFirebaseAnalyticsEvent("pages_content","Cash",getResources().getStringArray(R.array.listCityName)[currentAppId9 - 176]);
			}
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_3_2));
			intent.putExtra("html", "cash.html");
			// This is the only entry that passes showAlert, set to false; the other launches leave
			// the extra absent, so StaticURLLink's own handling of a missing value applies.
			intent.putExtra("showAlert", false);
			startActivity(intent);
			break;
		case R.id.layout_menu2_3_3:
			int currentAppId10 = dataApplication.getCurrentAppId("CurrentAppId");
			if (currentAppId10 >= 176) {
				trackFirebaseAnalyticsEvent("pages_content","Scams_to_be_aware_of",getResources().getStringArray(R.array.listCityName)[currentAppId10 - 176]);
			}
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_3_3));
			intent.putExtra("html", "jcb_trouble_caution.html");
			startActivity(intent);
			break;
		// Sub-menu entries open their pages directly, with no app-id lookup and no analytics
		// event.
		case R.id.layout_menu2_3_1_1:
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_3_1_1));
			intent.putExtra("html", "basical_knowledge.html");
			startActivity(intent);
			break;
		case R.id.layout_menu2_3_1_2:
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_3_1_2));
			intent.putExtra("html", "at_shopping.html");
			startActivity(intent);
			break;
		case R.id.layout_menu2_3_1_3:
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_3_1_3));
			intent.putExtra("html", "at_hotel.html");
			startActivity(intent);
			break;
		case R.id.layout_menu2_3_1_4:
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_3_1_4));
			intent.putExtra("html", "at_restaurant.html");
			startActivity(intent);
			break;
		case R.id.layout_menu2_3_1_5:
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_3_1_5));
			intent.putExtra("html", "knowledge_of_car.html");
			startActivity(intent);
			break;
		case R.id.layout_menu2_3_1_6:
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu2_3_1_6));
			intent.putExtra("html", "other_knowledge.html");
			startActivity(intent);
			break;
		case R.id.layout_menu3_3_1:
            // Confirmation is offered only when a connection is reported; offline, the
            // language-aware alert appears instead and nothing is opened.
            if(TravelDoorUtils.checkInternetStatus(this))
                showExternalLink("http://www.cardportal.example/sp/ws/smp_apl/");
            else
                showAlert();
			break;
		case R.id.layout_menu3_3_2:
			// The market scheme targets an installed store app, using this app's own package id as
			// the listing to show.
			Uri marketUri = Uri.parse("market://details?id="+ "jp.co.jaldevik.portal");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

			try{
				// ActivityNotFoundException here means no installed app handles market URIs, and
				// the catch below turns that into a web fallback.
				startActivityForResult(marketIntent, 1102);
			}catch(ActivityNotFoundException e){
				// The fallback opens the same package listing over http with the same request
				// code; if no app handles this either, the exception is not caught here.
				Uri marketUriBrowser = Uri.parse("http://play.google.com/store/apps/details?id=" + "jp.co.jaldevik.portal");
				Intent marketIntentBrowser = new Intent(Intent.ACTION_VIEW, marketUriBrowser);
				startActivityForResult(marketIntentBrowser, 1102);
			}
			break;
		case R.id.layout_menu3_3_3:
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu3_3_3));
			// Unlike the other pages, this file name carries a folder prefix, which StaticURLLink
			// receives unchanged.
			intent.putExtra("html", "JCB/termofuse.html");
			startActivity(intent);
			break;
		case R.id.layout_menu3_3_4:
            // Same connectivity gate as the earlier external entry: confirm when online, alert
            // when offline.
            if(TravelDoorUtils.checkInternetStatus(this))
                showExternalLink("http://www.cardportal.example/sp/privacypolicy/");
            else
                showAlert();
			break;
		case R.id.layout_menu3_3_5:
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu3_3_5));
			intent.putExtra("html", "license.html");
			startActivity(intent);
			break;
		// These entries open their pages without any analytics event.
		case R.id.layout_menu4_2:
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu4_2));
			intent.putExtra("html", "emergency_trouble.html");
			startActivity(intent);
			break;
		case R.id.layout_menu4_3:
			intent=new Intent(this,StaticURLLink.class);
			intent.putExtra("title", getResources().getString(R.string.menu4_3));
			intent.putExtra("html", "lost_or_stolen.html");
			startActivity(intent);
			break;
		}
	}

    /**
     * Tells the user that no network connection is available.
     */
    private void showAlert()
    {
        // Tells the user that no network connection is available, choosing the message language
        // from the stored flag.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A "lan" flag of "001" selects the _jp string resource and any other value the _en one;
        // equals is called on the returned flag, so it must not be null.
        if(dataApplication.getFlagLan("lan").equals("001"))
        {
            builder.setMessage(getText(R.string.slide_network_alert_jp));
        }
        else
        {
            builder.setMessage(getText(R.string.slide_network_alert_en));
        }
        builder.setNeutralButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancelling only closes the dialog; nothing else depends on which button was
                // pressed.
                dialog.cancel();

            }
        });
        // show() builds and displays the dialog in one step, and the method returns at once
        // without waiting for the tap.
        builder.show();
    }
    
    /**
     * Asks for confirmation before opening the given URL outside the app.
     */
    private void showExternalLink(final String url)
    {   
        // Asks for confirmation before opening the given URL outside the app. Being cancelable,
        // the dialog also closes on back or an outside touch, and only the positive button opens
        // the URL.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.jcbinfo_ext_link_title));
        builder.setMessage(getResources().getString(R.string.jcbinfo_ext_link_msg));
        builder.setPositiveButton(getResources().getString(R.string.alert_ext_link_yes), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                
                // url is declared final so this anonymous listener can capture it; ACTION_VIEW
                // hands it to whatever app handles the URI.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
           });
        builder.setNegativeButton(getResources().getString(R.string.alert_ext_link_no), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Declining just closes the dialog and leaves the user on this menu.
                dialog.dismiss();
            }
           });
        // AlertDialog.Builder gained setOnDismissListener only at API level 17, hence this version
        // guard; older devices skip the dismiss listener.
        if(Build.VERSION.SDK_INT >= 17)
        {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dialog.dismiss();
                }
            });
        }
        // The cancel listener is available on every API level and runs after a back press or an
        // outside touch.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
