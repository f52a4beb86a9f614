/*
 * Provides the shared screen frame for activities built on this class: a four-tab bottom bar wired
 * by loadController and a left SlidingMenu built by setSlideMenu, with every tap routed to the
 * single onClick switch. The shared DataApplication object supplies the language flag, account id,
 * current app id and city code, and these decide which labels and menu items appear and which
 * screens each tap opens. onCreate must run before setSlideMenu, which reads the cached language,
 * and setSlideMenu must run before the menu is toggled or a login result is shown. A receiver for
 * closed system dialogs reports push-notification stay time to a server on a background task.
 */
package com.draledor.traveldoor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.draledor.traveldoor.database.ApplicationsDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.File;

import jp.co.jaldevik.portal.R;

/**
 * Acts as its own View.OnClickListener, so every tab and menu view registers this activity, and
 * onClick tells the views apart by id.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener  {

	// SlideMenu
	private SlidingMenu menu;
	
	/**
	 * Language flag cached once in onCreate. The immigration-card title and the immigration-card
	 * visibility check in setSlideMenu read this copy, while other code calls getFlagLan again
	 * each time.
	 */
	private String lan;
	
	/**
	 * Set from getApplication() in onCreate and again in loadController; almost every method here
	 * dereferences it, so none of them may run before onCreate.
	 */
	public DataApplication dataApplication;
	
	// TextView
	private TextView textMenu1;
	/**
	 * Tab labels that changeImageMenu recolours together with textMenu1, so loadController must
	 * have found all four first.
	 */
	private TextView textMenu2;
	private TextView textMenu3;
	private TextView textMenu4;
	// RelativeLayout
	private RelativeLayout rl1;
	/**
	 * Tab containers; each container shares an onClick case with its icon, so tapping either one
	 * opens the same tab.
	 */
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private RelativeLayout rl4;
	// ImageView
	private ImageView menu_bottom1;
	/**
	 * Tab icons; changeImageMenu swaps each between its white (selected) drawable and its grey
	 * drawable.
	 */
	private ImageView menu_bottom2;
	private ImageView menu_bottom3;
	private ImageView menu_bottom4;
	// LinearLayout
	private LinearLayout menu1;
	/**
	 * Slide-menu rows, looked up in setSlideMenu only after the menu layout is attached and routed
	 * to onClick by id.
	 */
	private LinearLayout menu2_1;
	private LinearLayout menu2_2;
	private LinearLayout menu2_3;
	private LinearLayout menu2_4;
	private LinearLayout menu3_1;
	private LinearLayout menu3_2;
	private LinearLayout menu3_3;
	private LinearLayout menu4;
	private LinearLayout menu5;
	
	// ImageView
	private ImageView slide_icon_facebook;
	private LinearLayout slide_whatsnew;
	private LinearLayout slide_appintro;
	private LinearLayout slide_about;
	private LinearLayout slide_feedback;
	private TextView slide_text_whatsnew;
	private TextView slide_text_appintro;
	private TextView slide_text_about;
	private TextView slide_text_feedback;
	private LinearLayout slide_australia_website;
	private LinearLayout slide_australia_travelfacebook;
	private LinearLayout slide_australia_visa;
	private LinearLayout slide_video_cairn1;
	private LinearLayout slide_video_cairn2;
	private LinearLayout slide_video_cairn3;
	private TextView slide_text_australia_website;
	private TextView slide_text_australia_travelfacebook;
	private TextView slide_text_australia_visa;
	private TextView slide_text_cairn1;
	private TextView slide_text_cairn2;	
	private TextView slide_text_cairn3;
	/**
	 * Slide-menu labels, filled in setSlideMenu from the _jp or _en strings according to the
	 * language flag.
	 */
	private TextView slideTextPdfAirAsiaKL;
	private TextView slideTextPdfKualaLumpur;
	private TextView slideTextPdfPhilippine;
	private TextView slideTextImmigrationCard;
	private TextView slideTextGift;
	private TextView slideTextFacebook;
	private TextView slideTextYoutube;
	private TextView slideTextFlickr;
	private TextView slideTextAnalogMap;
	private TextView slideTextTrafficTimeTable;
	private TextView slideTextFreePaper;
	private TextView slideTextTodaysPhilippinesNews;
	private TextView slideTextTransportation;
	private TextView slide_text_airport_busservice;
	// LinearLayout
	private LinearLayout sidemenu_layout;
	/**
	 * Slide-menu rows; setSlideMenu hides several of them first and then shows only those that
	 * match the current app id or city code.
	 */
	private LinearLayout slidePdfAirAsiaKL;
	private LinearLayout slidePdfKualaLumpur;
	private LinearLayout slidePdfPhilippine;
	private LinearLayout slide_flight_schedule_philippine;
	private LinearLayout slideImmigrationCard;
	private LinearLayout slideGift;
	private LinearLayout slideFacebookLogin;
	private LinearLayout slideYoutube;
	private LinearLayout slideFlickr;
	private LinearLayout slideAnalogMap;
	private LinearLayout slideTrafficTimeTable;
	private LinearLayout slideFreePaper;
	private LinearLayout slideTodaysPhilippinesNews;
	private LinearLayout slideTransportation;
	private LinearLayout slide_airport_busservice;
	// TextView
	private TextView slide_header_offline_text;
	/**
	 * Section headers; setSlideMenu always makes the offline header visible, and it leaves that
	 * header's text empty for the Japanese flag.
	 */
	private TextView slide_header_online_text;
	private TextView slide_header_other_text;
	//
	private HomeButtonReceiver mHomeButtonReceiver;
	//
	private int intCityCode;
	/**
	 * Must differ from EXT_LINK_WHATSNEW, the other request code handled in onActivityResult.
	 */
	private final int REQUEST_CODE_LOGIN_ACTIVITY = 1;

	/**
	 * Branches on the stored Account_ID: 0 means signed out, so the login screen opens directly,
	 * and any other value asks for confirmation first. Both paths start LoginTravelDoorActivity
	 * with REQUEST_CODE_LOGIN_ACTIVITY, so onActivityResult can refresh the menu label and icon
	 * afterwards.
	 */
	private void onClickFacebookBtn() {
		
		// Facebook
		if(dataApplication.getAccount_ID("Account_ID") == 0) {
				
				Intent intent = new Intent();
            	intent.setClass(getApplication(), LoginTravelDoorActivity.class);

            	startActivityForResult(intent, REQUEST_CODE_LOGIN_ACTIVITY);

		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);

			// The confirmation text is looked up by key prefix plus the language flag, while the
			// OK label comes from a fixed resource.
			builder.setMessage(TravelDoorUtils.getStringWithLan(BaseActivity.this,
					"facebook_logout_confirm_",
					dataApplication.getFlagLan("lan")))

					.setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

				  Log.i("LoginTravelDoor", "extras not null");

				  	// Facebook
				  	dataApplication.setAccount_ID("Account_ID", 0);
				  
        		  // Open login activity
          	 	  Intent intent = new Intent(BaseActivity.this, LoginTravelDoorActivity.class);
          		  // The account id is cleared to 0 before the login screen starts, so
          		  // onActivityResult reads 0 unless that screen stores a new id. The extra marks
          		  // this launch with logout = 1.
          		  intent.putExtra("logout", 1);
          	 	  startActivityForResult(intent, REQUEST_CODE_LOGIN_ACTIVITY);
						}
					}).setNegativeButton(TravelDoorUtils.getStringResIdWithLan(BaseActivity.this,
			        		"general_cancel_", dataApplication.getFlagLan("lan")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Cancel only closes the dialog and leaves Account_ID as it was.
							dialog.cancel();
						}
					});
			
			builder.show();
			
		}
	}
	
	/**
	 * Reads the name of the current app from the local database by querying rows with CurrentAppId
	 * and taking column index 1 of the first row. It returns an empty string when no row matches
	 * or when any exception is thrown, so callers can append the result without checking it. Each
	 * call opens and closes its own database connection.
	 */
	private String getCityName() {
		
		String appName = "";
		
		CreateDatabase database = new CreateDatabase(this);
		Cursor appCursor = null;

		try {
			ApplicationsDAO dao = new ApplicationsDAO(
					database.open());
			appCursor = dao.getAllApplicationsById(dataApplication.getCurrentAppId("CurrentAppId"));

			// moveToFirst returns false on an empty cursor, which leaves appName as the empty
			// string.
			if (appCursor.moveToFirst()) {				
			   				
			    appName = appCursor.getString(1);
			    
			}
			appCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the database on both the success path and the exception
			// path.
			database.close();
		}
		
		return appName;
	}
	
	/**
	 * Shows the no-network message chosen by the language flag: "001" picks the _jp text and any
	 * other value the _en text. Each onClick branch that checks checkInternetStatus calls this
	 * when the check fails.
	 */
	private void showAlert() {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BaseActivity.this);

		if (dataApplication.getFlagLan("lan")
				.equals("001")) {

			builder.setMessage(getText(R.string.slide_network_alert_jp));

		} else {

			builder.setMessage(getText(R.string.slide_network_alert_en));
		}

		builder.setNeutralButton(
				getResources().getString(R.string.general_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The single button only cancels the dialog.
						dialog.cancel();
					}
				});

		builder.show();
		
	}
	
	/**
	 * Asks for confirmation, then opens the given link in an external viewer.
	 * 
	 * @param url
	 */
	private void showExternalLink(final String url) {

		// Title, message and button texts come from fixed resources, not from the language flag as
		// in showAlert.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				BaseActivity.this);

		builder.setCancelable(true);
		builder.setTitle(getResources().getString(
				R.string.jcbinfo_ext_link_title));
		builder.setMessage(getResources().getString(
				R.string.jcbinfo_ext_link_msg));
		builder.setPositiveButton(
				getResources().getString(R.string.alert_ext_link_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_VIEW with the parsed URL hands the link to whichever installed
						// app handles it, and this runs only after the user taps yes.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
					}
				});

		builder.setNegativeButton(
				getResources().getString(R.string.alert_ext_link_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// AlertDialog.Builder.setOnDismissListener exists only from API level 17, so older devices
		// skip this listener.
		if (Build.VERSION.SDK_INT >= 17) {
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}

		// Because setCancelable(true) is set, the back key or a tap outside cancels the dialog and
		// goes through this listener.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				dialog.dismiss();

			}
		});

		builder.show();

	}
	
	/**
	 * Highlights one tab of the bottom bar. The chosen tab gets its white icon and the selected
	 * text colour, and the other three get grey icons and the normal colour. For example,
	 * changeImageMenu(3) sets tab_map_white and colours textMenu3, while tabs 1, 2 and 4 turn
	 * grey. Values other than 1 to 4 change nothing, and the views must already have been found by
	 * loadController.
	 */
	public void changeImageMenu(int menu){
		
		if(menu == 1) {

			menu_bottom1.setImageResource(R.drawable.tab_home_white);
			menu_bottom2.setImageResource(R.drawable.tab_search_grey);
			menu_bottom3.setImageResource(R.drawable.tab_map_grey);
			menu_bottom4.setImageResource(R.drawable.tab_bookmark_grey);
			textMenu1.setTextColor(ContextCompat.getColor(this, R.color.menu_selected_text_color));
			textMenu2.setTextColor(ContextCompat.getColor(this, R.color.menu_text_color));
			textMenu3.setTextColor(ContextCompat.getColor(this, R.color.menu_text_color));
			textMenu4.setTextColor(ContextCompat.getColor(this, R.color.menu_text_color));

		}else if(menu == 2) {

			menu_bottom1.setImageResource(R.drawable.tab_home_grey);
			menu_bottom2.setImageResource(R.drawable.tab_search_white);
			menu_bottom3.setImageResource(R.drawable.tab_map_grey);
			menu_bottom4.setImageResource(R.drawable.tab_bookmark_grey);
			textMenu1.setTextColor(ContextCompat.getColor(this, R.color.menu_text_color));
			textMenu2.setTextColor(ContextCompat.getColor(this, R.color.menu_selected_text_color));
			textMenu3.setTextColor(ContextCompat.getColor(this, R.color.menu_text_color));
			textMenu4.setTextColor(ContextCompat.getColor(this, R.color.menu_text_color));

		}else if(menu == 3) {

			menu_bottom1.setImageResource(R.drawable.tab_home_grey);
			menu_bottom2.setImageResource(R.drawable.tab_search_grey);
			menu_bottom3.setImageResource(R.drawable.tab_map_white);
			menu_bottom4.setImageResource(R.drawable.tab_bookmark_grey);
			textMenu1.setTextColor(ContextCompat.getColor(this, R.color.menu_text_color));
			textMenu2.setTextColor(ContextCompat.getColor(this, R.color.menu_text_color));
			textMenu3.setTextColor(ContextCompat.getColor(this, R.color.menu_selected_text_color));
			textMenu4.setTextColor(ContextCompat.getColor(this, R.color.menu_text_color));

		}else if(menu == 4) {

			menu_bottom1.setImageResource(R.drawable.tab_home_grey);
			menu_bottom2.setImageResource(R.drawable.tab_search_grey);	
			menu_bottom3.setImageResource(R.drawable.tab_map_grey);		
			menu_bottom4.setImageResource(R.drawable.tab_bookmark_white);
			textMenu1.setTextColor(ContextCompat.getColor(this, R.color.menu_text_color));
			textMenu2.setTextColor(ContextCompat.getColor(this, R.color.menu_text_color));
			textMenu3.setTextColor(ContextCompat.getColor(this, R.color.menu_text_color));
			textMenu4.setTextColor(ContextCompat.getColor(this, R.color.menu_selected_text_color));
			
		}
	}
	
	/**
	 * Binds the bottom tab bar of the current content view, so it must run after a layout holding
	 * the tab_* ids has been set. It also sets the four tab labels according to the language flag.
	 */
	public void loadController() {
		
		dataApplication = (DataApplication)getApplication();
		// Paired with the remove in onDestroy: this activity stays in the application's list from
		// here until it is destroyed.
		dataApplication.addActivity(this);
		
		// TextView
		textMenu1 = (TextView)findViewById(R.id.tab_1_text);
	    textMenu2 = (TextView)findViewById(R.id.tab_2_text);
	    textMenu3 = (TextView)findViewById(R.id.tab_3_text);
	    textMenu4 = (TextView)findViewById(R.id.tab_4_text);
	    // RelativeLayout
	    rl1 = (RelativeLayout)findViewById(R.id.tab_1_layout);
	    rl2 = (RelativeLayout)findViewById(R.id.tab_2_layout);
	    rl3 = (RelativeLayout)findViewById(R.id.tab_3_layout);
	    rl4 = (RelativeLayout)findViewById(R.id.tab_4_layout);
	    // get event click layout
	    rl1.setOnClickListener(this);
	    rl2.setOnClickListener(this);
	    rl3.setOnClickListener(this);
	    rl4.setOnClickListener(this);
		
	    // ImageView
	    menu_bottom1 = (ImageView)findViewById(R.id.tab_1_icon);
	    menu_bottom2 = (ImageView)findViewById(R.id.tab_2_icon);
	    menu_bottom3 = (ImageView)findViewById(R.id.tab_3_icon);
	    menu_bottom4 = (ImageView)findViewById(R.id.tab_4_icon);
	    // get event click
	    menu_bottom1.setOnClickListener(this);
	    menu_bottom2.setOnClickListener(this);
	    menu_bottom3.setOnClickListener(this);
	    menu_bottom4.setOnClickListener(this);
	    
	    // language        
	    if(dataApplication.getFlagLan("lan").equals("001")) {
			
			textMenu1.setText(getText(R.string.menu_home_jp));
			textMenu2.setText(getText(R.string.menu_search_jp));
			textMenu3.setText(getText(R.string.menu_map_jp));
			textMenu4.setText(getText(R.string.menu_bookmark_jp));
			
		} else {
			
			textMenu1.setText(getText(R.string.menu_home_en));
			textMenu2.setText(getText(R.string.menu_search_en));
			textMenu3.setText(getText(R.string.menu_map_en));
			textMenu4.setText(getText(R.string.menu_bookmark_en));
		}
	    
	}
	
	/**
	 * Handles the two request codes this class starts activities with. The login request refreshes
	 * the slide menu's account row, and EXT_LINK_WHATSNEW continues to the news screen. Other
	 * codes are ignored here once the superclass has seen them.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // super runs first so that FragmentActivity can still pass results on to its fragments.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_CODE_LOGIN_ACTIVITY:
		
				// The label and icon follow the stored Account_ID rather than resultCode, so a
				// cancelled login still shows the current state. slideTextFacebook and
				// slide_icon_facebook exist only after setSlideMenu has run.
				if(dataApplication.getAccount_ID("Account_ID") == 0) {
					
					Log.i("", "onActivityResult : REQUEST_CODE_LOGIN_ACTIVITY : Account = 0");
					if(dataApplication.getFlagLan("lan").equals("001")) {
						
						slideTextFacebook.setText(getText(R.string.slide_facebook_login_jp));
						
					} else {
						
						slideTextFacebook.setText(getText(R.string.slide_facebook_login_en));
					}
					
					slide_icon_facebook.setImageDrawable(TravelDoorUtils.getDrawable(this.getResources(), R.drawable.slide_login, null));
					
				} else {
					
					Log.i("", "onActivityResult : REQUEST_CODE_LOGIN_ACTIVITY : Account = 1");
					if(dataApplication.getFlagLan("lan").equals("001")) {
						
						slideTextFacebook.setText(getText(R.string.slide_facebook_logout_jp));
						
					} else {
						
						slideTextFacebook.setText(getText(R.string.slide_facebook_logout_en));
					}
					
					slide_icon_facebook.setImageDrawable(TravelDoorUtils.getDrawable(this.getResources(), R.drawable.slide_logout, null));
				}
				Log.i("", "facebook login or out ended");
			break;
			
		// result of the external site alert
		case TravelDoorConstant.EXT_LINK_WHATSNEW:
			// EXT_LINK_WHATSNEW is the request code used by the slide_whatsnew case. The news screen opens only
			// when the alert activity returns RESULT_OK.
			if(resultCode == RESULT_OK){
				startActivity(new Intent(this,
						InformationNewsActivity.class));
				// Passing 0 for both animations makes the switch instant; the same call follows
				// many startActivity calls in this class.
				this.overridePendingTransition(0, 0);
			}
	
			break;	
	
			default:
				// none
				break;
		}
		

    }
	
	/**
	 * Dispatches every tab, slide-menu and menu-row tap by view id. Network-dependent items check
	 * checkInternetStatus first and call showAlert when it fails, and many items call
	 * clearlistActivity after starting their screen. Ids not listed here do nothing.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		// Each tab can be reached through its container and through its icon, and both ids lead to
		// the same setMenuLayout method.
		case R.id.tab_1_layout:
			setMenuLayout1();
			
			break;
			
		case R.id.tab_1_icon:
			setMenuLayout1();
			
			break;
			
		case R.id.tab_2_layout:
			setMenuLayout2();
				
			break;
			
		case R.id.tab_2_icon:
			setMenuLayout2();
			
			break;
			
		case R.id.tab_3_layout:
			setMenuLayout3();
			
			break;
			
		case R.id.tab_3_icon:
			setMenuLayout3();
				
			break;
		
		case R.id.tab_4_layout:
			setMenuLayout4();
				
			break;
			
		case R.id.tab_4_icon:
			setMenuLayout4();	
				
			break;
			
		case R.id.menu1:
			
			// Opens or closes the slide menu depending on its current state; menu is created in
			// setSlideMenu.
			menu.toggle();
			
			break;
			
		case R.id.menu2_1:
			
			int applicationId = dataApplication.getCurrentAppId("CurrentAppId");
			// listCityName starts at app id 176: id 176 reads index 0 and id 180 reads index 4.
			// Cities before 176 (Oahu, the first-install city) are not tracked by name.
			if (applicationId >= 176) {
				trackFirebaseAnalyticsEvent("pages_content", "Departure", getResources().getStringArray(R.array.listCityName)[applicationId-176]);
			}
			
			// MenuActivityScreen receives the section through kindMenu "2_1" and a title from
			// resources. The menu2_2 and menu2_3 rows differ only in these two extras and in their
			// tracking key.
			Intent intentMenu2_1 = new Intent(this, MenuActivityScreen.class);
			intentMenu2_1.putExtra("kindMenu", "2_1");
			intentMenu2_1.putExtra("title", getResources().getString(R.string.menu2_1));
			startActivity(intentMenu2_1);
			
			break;
			
		case R.id.menu2_2:
			
			int applicationId2 = dataApplication.getCurrentAppId("CurrentAppId");
			if (applicationId2 >= 176) {
				// Same tracking as menu2_1 but keyed At_Airport; for example, applicationId2 of
				// 177 reads listCityName[1] as the value.
				trackFirebaseAnalyticsEvent("pages_content", "At_Airport", getResources().getStringArray(R.array.listCityName)[applicationId2-176]);
			}
			
			Intent intentMenu2_2 = new Intent(this, MenuActivityScreen.class);
			intentMenu2_2.putExtra("kindMenu", "2_2");
			intentMenu2_2.putExtra("title", getResources().getString(R.string.menu2_2));
			startActivity(intentMenu2_2);
			
			break;
			
		case R.id.menu2_3:
			
			int applicationId3 = dataApplication.getCurrentAppId("CurrentAppId");
			if (applicationId3 >= 176) {
				trackFirebaseAnalyticsEvent("pages_content", "At_Destination", getResources().getStringArray(R.array.listCityName)[applicationId3-176]);
			}
			
			Intent intentMenu2_3 = new Intent(this, MenuActivityScreen.class);
			intentMenu2_3.putExtra("kindMenu", "2_3");
			intentMenu2_3.putExtra("title", getResources().getString(R.string.menu2_3));
			startActivity(intentMenu2_3);
			
			break;
			
		case R.id.menu2_4:
			
			Intent intentMenu2_4 = new Intent(this, StaticURLLink.class);
			intentMenu2_4.putExtra("title", getResources().getString(R.string.menu2_4));
			// Shows the bundled page return_home.html through StaticURLLink with showAlert false;
			// no network check happens before this launch.
			intentMenu2_4.putExtra("html", "return_home.html");
			
			intentMenu2_4.putExtra("showAlert", false);
			startActivity(intentMenu2_4);
			
			break;
			
		case R.id.menu3_1:
			//	News
			
			if (TravelDoorUtils.checkInternetStatus(this)) {
				
				
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						BaseActivity.this);

				builder.setCancelable(true);
				builder.setTitle(getResources().getString(
						R.string.jcbinfo_ext_link_title));
				builder.setMessage(getResources().getString(
						R.string.jcbinfo_ext_link_msg));
				builder.setPositiveButton(
						getResources().getString(R.string.alert_ext_link_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(BaseActivity.this, InformationNewsActivity.class);
								startActivity(intent);
							}
						});

				builder.setNegativeButton(
						getResources().getString(R.string.alert_ext_link_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				// Same API level 17 guard as in showExternalLink.
				if (Build.VERSION.SDK_INT >= 17) {
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
				}

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						dialog.dismiss();

					}
				});

				builder.show();
				
			} else{
				showAlert();
			}
					
			break;
			
		case R.id.menu3_2:
			//	App intro
			Intent intentMenu3_2 = new Intent(this, AppIntro.class);
			intentMenu3_2.putExtra("fromActivity", "BaseActivity");
			intentMenu3_2.putExtra("sideMenu", true); 
			intentMenu3_2.putExtra("trackanalytic", true);
			startActivity(intentMenu3_2);
			this.overridePendingTransition(0, 0);
			
			break;
			
		case R.id.menu3_3:
			// About
			startActivity(new Intent(BaseActivity.this, InformationAboutActivity.class));
			
			break;
			
		case R.id.menu4:
			// Card Issues
			
			int applicationId4 = dataApplication.getCurrentAppId("CurrentAppId");
			// Card-issue tracking uses the same 176 offset as the menu2 rows before JCBTroubles
			// opens.
			if (applicationId4 >= 176) {
				trackFirebaseAnalyticsEvent("pages_content", "Loss_or_Stolen_Card_1", getResources().getStringArray(R.array.listCityName)[applicationId4-176]);
			}
			
			startActivity(new Intent(BaseActivity.this, JCBTroubles.class));
			
			break;
			
		case R.id.menu5:
			// Info link
			
			if(TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
				
            	// The fixed link goes through showExternalLink, so the user confirms before
            	// leaving the app.
            	String url = "http://cardportal.example/sp/";
				
            	showExternalLink(url);
				
    		}else{
    			showAlert();
    		}
			
			break;
			
		case R.id.slide_immigration_card:
		
			Intent intentImmigrationCard = new Intent(this, ImmigrationCardActivity.class);
			// The title uses the lan field cached in onCreate, not a fresh getFlagLan call. The
			// image name is built as immigration_card_ plus the country name for the current city
			// code plus .png.
			intentImmigrationCard.putExtra("title", TravelDoorUtils.getStringWithLan(this, "slide_immigration_card_", lan));
			intentImmigrationCard.putExtra("img", "immigration_card_" + TravelDoorUtils.getImmigrationCardCountryName(dataApplication.getCityCode("CityCode")) + ".png");
			startActivity(intentImmigrationCard);
			this.overridePendingTransition(0, 0);
			
			// clearlistActivity is called after startActivity, so the new screen has already been
			// requested when the list is cleared.
			dataApplication.clearlistActivity();
			
			break;
			
		case R.id.slide_analog_map:
		
			Intent intentAnalogMap = new Intent(this, AnalogMapActivity.class);
			startActivity(intentAnalogMap);
			this.overridePendingTransition(0, 0);
			
			dataApplication.clearlistActivity();
			
			break;
			
		case R.id.slide_jcb_card_in_store:
			// Reuses the intentImmigrationCard variable declared in the slide_immigration_card
			// case. All switch cases share one scope, so declaring it again here would not
			// compile.
			intentImmigrationCard = new Intent(this, ImmigrationCardActivity.class);
			intentImmigrationCard.putExtra("title", this.getResources().getString(R.string.slide_jcb_card_in_shop));
			intentImmigrationCard.putExtra("img", "card_in_store.webp");
			startActivity(intentImmigrationCard);
			this.overridePendingTransition(0, 0);
			
			break;
		case R.id.slide_traffic_time_table:
			
			Intent intentTrafficTimetable = new Intent(this, TrafficTimeTableActivity.class);
			// intCityCode is parsed in setSlideMenu and stays 0 until then; 54, 55 and 27 are the
			// same codes setSlideMenu groups under its Australian cities block.
			if(intCityCode == 54 || intCityCode == 55 || intCityCode == 27) {
				
				intentTrafficTimetable.putExtra("australia", true);
				
			}
			startActivity(intentTrafficTimetable);
			this.overridePendingTransition(0, 0);
			
			dataApplication.clearlistActivity();
			
			break;
			
		case R.id.slide_transportation:
			
			Intent intentTransportation = new Intent(this, GuideMapActivity.class);
			// fromSlideMenu true goes along with this launch; no network check is done for the
			// transportation screen.
			intentTransportation.putExtra("fromSlideMenu", true);
			startActivity(intentTransportation);
					
			dataApplication.clearlistActivity();			
			
			break;
			
		case R.id.slide_airport_busservice:
			// setSlideMenu shows this row only for city codes 6 and 5 in a package whose name
			// contains otokuguide, and the tap still needs the network check.
			if(TravelDoorUtils.checkInternetStatus(this)) {
				
				Intent intent = new Intent(this, Webview.class);

				intent.putExtra(
						"title",
						TravelDoorUtils.getStringWithLan(this, "slide_airport_busservice_",
								dataApplication.getFlagLan("lan")));
				intent.putExtra("link", "http://travel.tabigoku.com/shanghai/news/detail/91");
				intent.putExtra("tracker", TravelDoorConstant.CHINA_BUSSERVICE);
				startActivity(intent);

				// Clear list activity
				dataApplication.clearlistActivity();
				
			}else{
				showAlert();
			}
			
			break;
			
		case R.id.slide_jcb_trouble:
			startActivity(new Intent(BaseActivity.this, JCBTroubles.class));
			this.overridePendingTransition(0, 0);
			break;
			
		case R.id.slide_waikiki_trolley:
			
			Intent intentWaiki = new Intent(this, InformationLicenseActivity.class);
			intentWaiki.putExtra("title", this.getString(R.string.top_jcb_waikiki_trolley));
			// Loads a bundled asset page through InformationLicenseActivity, and the tracker is
			// passed as a ready-made string rather than a TravelDoorConstant value.
			intentWaiki.putExtra("fileName", "file:///android_asset/JCB/waikikitrolley.html" );
			intentWaiki.putExtra("tracker", "pages_content:pages_content:Waikiki Trolley");
			startActivity(intentWaiki);
			this.overridePendingTransition(0, 0);
			break;
			
		case R.id.slide_todays_philippines_news:
			
			if(TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
		   	   
	    	   Intent intentTodaysPhilippinesNews = new Intent(this, TodaysPhilippinesNewsActivity.class);
	    	   startActivity(intentTodaysPhilippinesNews);
	    	   this.overridePendingTransition(0, 0);
	    	   
       		}else{
       			showAlert();
       		}		
	    	
			break;
			
		case R.id.slide_facebook_login:
			
			// onClickFacebookBtn decides between login and logout from the stored account id.
			onClickFacebookBtn();
			
			break;
			
		case R.id.slide_youtube:
			if (TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
				Intent intent = new Intent(this, YoutubeActivity.class);
				startActivity(intent);
				this.overridePendingTransition(0, 0);
			} else {
				showAlert();
			}
			break;
			
		case R.id.slide_flickr:
			if (TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
				Intent intent = new Intent(this, FlickrActivity.class);
				startActivity(intent);
				this.overridePendingTransition(0, 0);
			} else {
				showAlert();
			}
			break;
			
		case R.id.slide_pdf_airasia_kl:
			
			if(TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
				
				Intent intentKualaLumpur = new Intent(this, PdfWebview.class);
		    	
		    	if(dataApplication.getFlagLan("lan")
						.equals("001")) {
		    		
		    		intentKualaLumpur.putExtra("title", getResources().getString(R.string.slide_pdf_airasia_kl_jp));
		    		
		    	}else {
		    		
		    		intentKualaLumpur.putExtra("title", getResources().getString(R.string.slide_pdf_philippine_en));
		    	}
		    	intentKualaLumpur.putExtra("pdfName", "airasia.pdf");
				intentKualaLumpur.putExtra("tracker", TravelDoorConstant.PDF_AIRASIA);
	    	   startActivity(intentKualaLumpur);
	    	   this.overridePendingTransition(0, 0);
	    	   
	    	   dataApplication.clearlistActivity();
	    	   
       		}else{
       			showAlert();
       		}
			
			break;
			
		case R.id.slide_pdf_kualalumpur:
			if(TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
		   	   
	    	   Intent intentKoalaLumpur = new Intent(this, PdfWebview.class);
	    	   
	    	   if(dataApplication.getFlagLan("lan")
						.equals("001")) {
		    		
	    		   intentKoalaLumpur.putExtra("title", getResources().getString(R.string.pdf_philippine_title_jp));
		    		
		    	}else {
		    		
		    		intentKoalaLumpur.putExtra("title", getResources().getString(R.string.pdf_philippine_title_en));

		    	}
	    	   intentKoalaLumpur.putExtra("pdfName", "KL.pdf");
			intentKoalaLumpur.putExtra("tracker", TravelDoorConstant.PDF_KUALALUMPUR);
	    	   startActivity(intentKoalaLumpur);
	    	   this.overridePendingTransition(0, 0);
	    	   
	    	   dataApplication.clearlistActivity();
	    	   
       		}else{
       			showAlert();
       		}
		
			break;
			
		case R.id.slide_flight_schedule_philippine:
			if (TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
				Intent intentWebview = new Intent(this, Webview.class);
				intentWebview.putExtra("title", getResources().getString(R.string.slide_flight_schedule_jp));
				intentWebview.putExtra("link", "http://navimanila.com/images/jtbFlightSchedule.jpg");
				intentWebview.putExtra("tracker", TravelDoorConstant.TRAFFIC_TIME_TABLE);
				startActivity(intentWebview);
				dataApplication.clearlistActivity();
			} else {
				showAlert();
			}
			
			break;
		
		case R.id.slide_pdf_philippine:
			if(TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
		   	   
				String title = null;
				
	    	   if(dataApplication.getFlagLan("lan")
						.equals("001")) {
		    		
	    		   title = (getResources().getString(R.string.pdf_philippine_title_jp));
		    		
		    	}else {
		    		
		    		title = (getResources().getString(R.string.pdf_philippine_title_en));
		    	}
	    	   
	    	   // APPID_CEBU gets the local cebu.pdf in PdfWebview. Every other app id,
	    	   // APPID_MANILLA included, gets a web page in Webview with the same title and
	    	   // tracker.
	    	   if (dataApplication.getCurrentAppId("CurrentAppId") == TravelDoorConstant.APPID_CEBU) {
		    	   
	    		   Intent intentPhilippines = new Intent(this, PdfWebview.class);
	    		   intentPhilippines.putExtra("title", title);
		    	   intentPhilippines.putExtra("pdfName", "cebu.pdf");
					intentPhilippines.putExtra("tracker", TravelDoorConstant.PDF_PHILIPPINE);
		    	   startActivity(intentPhilippines);
		    	   this.overridePendingTransition(0, 0);
		    	   
		    	   dataApplication.clearlistActivity();
		    	   
	    	   } else {
	    		   
	    		   Intent intentPhilippines = new Intent(this, Webview.class);
	    		   intentPhilippines.putExtra("title", title);
	    		   intentPhilippines.putExtra("link", "http://navimanila.com/index.php/travel/sceneryluzon/ilocosnorte/1652-philippine-journey-ilocos.html");
					intentPhilippines.putExtra("tracker", TravelDoorConstant.PDF_PHILIPPINE);
					
		    	   startActivity(intentPhilippines);
		    	   
		    	   dataApplication.clearlistActivity();
	    	   }
	    	   
       		}else{
       			showAlert();
       		}
		
			break;
			
		case R.id.slide_free_paper:
			if (TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
				Intent intent = new Intent(this, FreePaperActivity.class);
				startActivity(intent);
				this.overridePendingTransition(0, 0);
			} else {
				showAlert();
			}
			
			break;
			
		case R.id.slide_whatsnew:
			// Started for a result with code EXT_LINK_WHATSNEW. The follow-up navigation happens in
			// onActivityResult, not here.
			try {
				
				Intent intent = new Intent(
						BaseActivity.this,
						ExternalSiteAlertActivity.class);

				startActivityForResult(intent, TravelDoorConstant.EXT_LINK_WHATSNEW);
	    	   
			   }catch(Exception e) {
				   
				   // A failure to start the alert screen is only logged, and nothing else happens.
				   e.printStackTrace();
			   
			   }
			
			break;
			
		case R.id.slide_about:
			startActivity(new Intent(BaseActivity.this, InformationAboutActivity.class));
			this.overridePendingTransition(0, 0);
			break;
			
		case R.id.slide_appintro:
			
			Intent intentAppIntro = new Intent(this, AppIntro.class);
			intentAppIntro.putExtra("fromActivity", "BaseActivity");
			intentAppIntro.putExtra("sideMenu", true); 
			intentAppIntro.putExtra("trackanalytic", true);
			startActivity(intentAppIntro);
			this.overridePendingTransition(0, 0);
			
			break;
			
		case R.id.slide_feedback:
			startActivity(new Intent(BaseActivity.this, FeedBackActivity.class));
			this.overridePendingTransition(0, 0);
			break;
			
		case R.id.slide_gift:
			startActivity(new Intent(this,
					CouponExplanationActivity.class));
			this.overridePendingTransition(0, 0);

			dataApplication.clearlistActivity();
			break;
			
		case R.id.slide_australia_website:
			
			if (TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
				
				Intent intentAustalia = new Intent(this, Webview.class);
				intentAustalia.putExtra("title", getString(R.string.slide_australia_website));
				// Page link
				intentAustalia.putExtra("link",  "http://www.nicedaytour.com/sm/");
				intentAustalia.putExtra("tracker", TravelDoorConstant.AUSTRALIA_TRAVEL_FACEBOOK);
				startActivity(intentAustalia);
				
				dataApplication.clearlistActivity();
				
			} else {
				showAlert();
			}

			break;
			
		case R.id.slide_australia_travelfacebook:
			
			if (TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
				
				Intent intentAustalia = new Intent(this, Webview.class);
				intentAustalia.putExtra("title", getString(R.string.slide_australia_travelfacebook));
				// Page link
				intentAustalia.putExtra("link",  "https://www.facebook.com/AswayAustralia/?fref=ts");
				intentAustalia.putExtra("tracker", TravelDoorConstant.AUSTRALIA_WEBSITE);
				startActivity(intentAustalia);
				
				dataApplication.clearlistActivity();
				
			} else {
				showAlert();
			}

			break;
			
		case R.id.slide_australia_visa:
			
			if (TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
				
				Intent intentAustalia = new Intent(this, Webview.class);
				intentAustalia.putExtra("title", getString(R.string.slide_australia_visa));
				// Page link
				intentAustalia.putExtra("link",  "http://www.nicedaytour.com/sm/sm_syouhin_detail.php?pcode=ETAS");
				intentAustalia.putExtra("tracker", TravelDoorConstant.AUSTRALIA_VISA);
				startActivity(intentAustalia);
				
				dataApplication.clearlistActivity();
				
			} else {
				showAlert();
			}
	
			break;
			
		case R.id.slide_video_cairn1:			
			
			if (TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {

				Intent intent = new Intent(this, YoutubeActivity.class);
				// Each of the three video rows passes a fixed YouTube address in youtubeUrl, while
				// the plain slide_youtube row passes none.
				intent.putExtra("youtubeUrl", "https://www.youtube.com/watch?v=uOb_2Box7Kc&feature=player_embedded#!");
				startActivity(intent);
				this.overridePendingTransition(0, 0);
				
			} else {
				showAlert();
			}
			break;
			
		case R.id.slide_video_cairn2:
			
			if (TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {
			
				Intent intent = new Intent(this, YoutubeActivity.class);
				intent.putExtra("youtubeUrl", "https://www.youtube.com/watch?v=UbC60nIx-4A");
				startActivity(intent);
				this.overridePendingTransition(0, 0);
				
			} else {
				showAlert();
			}
			break;
			
		case R.id.slide_video_cairn3:
			
			if (TravelDoorUtils.checkInternetStatus(BaseActivity.this)) {

				Intent intent = new Intent(this, YoutubeActivity.class);
				intent.putExtra("youtubeUrl", "http://youtu.be/PQKjJZFn0DI");
				startActivity(intent);
				this.overridePendingTransition(0, 0);
				
			} else {
				showAlert();
			}
			break;
			
		default:
			
			break;
		}
	    
	}
	
	/**
	 * Sets the window flags, caches the language and registers the home-button receiver.
	 * setSlideMenu relies on lan having been set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature below must run before any content view is set, so a layout may only
		// be set after this method returns.
		super.onCreate(savedInstanceState);

		// Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        dataApplication = (DataApplication)getApplication();
        
        // lan is read once, so this field does not follow a later language change until the
        // activity is created again.
        lan = dataApplication.getFlagLan("lan");
        
        mHomeButtonReceiver = new HomeButtonReceiver();
        // ホームボタンを検出するフィルターです。
        final IntentFilter filter = new IntentFilter();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, such as on a Home
        // press, so it can arrive several times while the app is open.
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered per activity instance and unregistered in onDestroy, so each live
        // BaseActivity holds its own receiver.
        registerReceiver(mHomeButtonReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
	    // Removes this activity from the list that loadController added it to, before the
	    // superclass teardown runs.
	    dataApplication.getListActivity().remove(this);
	    super.onDestroy();

	    // ACTION_CLOSE_SYSTEM_DIALOGS をフィルターで解除します。
	    unregisterReceiver(mHomeButtonReceiver);
	    
	}
	
	@Override
	protected void onStop() {

		super.onStop();
	}
	
	/**
	 * Reports how long the user stayed after a push notification whenever system dialogs close.
	 * Nothing is sent while the stored notification id is 0.
	 */
	private class HomeButtonReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			// An id of 0 means no pending notification, so the broadcast is ignored.
			int nortificationId = dataApplication.getPushNortificationId();

			if(nortificationId != 0) {

				long nortificationTime = dataApplication.getPushNortificationSojournTime();
				// The current time is taken in whole seconds, and the stored time is subtracted as
				// seconds. With currentTimeMillis at 1,000,600,000 and a stored 1,000,000, the
				// sojourn time is 600.
				long diffTime = (System.currentTimeMillis()/1000 - nortificationTime);
				// The notification id, device UUID, OS type and sojourn time are appended as query
				// parameters in that order.
				String urlNortification = ApiTravelDoor.URL_PUSH_NORTIFICATION_COUNT
						+ "?push_notification_id=" + nortificationId
						+ "&uuid=" + TravelDoorUtils.getUUID(dataApplication)
						+ "&os_type=" + TravelDoorConstant.PUSH_NOTIFICATION_OS_TYPE
						+ "&sojourn_time=" + diffTime;


				// call nortification count
				new RegisterIdToServer().execute(urlNortification);

				System.out.println("FINISH APP");
				System.out.println("pushNortificationId " + nortificationId);
				System.out.println("Push Notification Sojourn Time " + diffTime);
				System.out.println("Push Notification URL " + urlNortification);

				// The reset happens right after the request starts, not after its response. Each
				// receiver's onReceive runs on the main thread one after another, so every other
				// registered receiver then sees 0 and sends nothing for the same broadcast.
				dataApplication.setPushNortificationId(0);
				dataApplication.setPushNortificationSojournTime(0L);

			}
		}

	}
	
	/**
	 * Sends the request off the main thread. doInBackground forwards the URL array to
	 * getDataFromInternet, and onPostExecute hands the result to onResponse, whose body is empty.
	 */
	private class RegisterIdToServer extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			return requestData(params);
		}

		/**
		 * onPostExecute runs on the main thread, and the response is only printed inside
		 * requestData.
		 */
		@Override
		protected void onPostExecute(String result) {

			onResponse(result);
		}

		/**
		 * Returns the empty string when getDataFromInternet throws, because strJsonData keeps its
		 * initial value.
		 */
		protected String requestData(String... url) {
			
			String strJsonData = "";
			try {
				
				strJsonData = TravelDoorUtils.getDataFromInternet(url);
				
				System.out.println("Response " + strJsonData);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return strJsonData;
		}

		protected void onResponse(String result) {
		}
	}
	
	/**
	 * Opens or closes the slide menu with animation and logs a Side_Menu event for app ids from
	 * 176 upward. It requires setSlideMenu to have created menu first.
	 */
	public void openSlideMenu(Context context, Boolean margin) {
		
		menu.toggle(true);
		// Track slide menu
		int applicationId = dataApplication.getCurrentAppId("CurrentAppId");
		if (applicationId >= 176) {
			trackFirebaseAnalyticsEvent("pages_function", "Side_Menu", getResources().getStringArray(R.array.listCityName)[applicationId-176]);
		}
		
		
	}
	
	/**
	 * Each setMenuLayout method opens one tab's screen without animation, records the tab index (0
	 * to 3) with setLastTabView and then calls clearlistActivity; tab 1 is index 0.
	 */
	public void setMenuLayout1() {

		startActivity(new Intent(BaseActivity.this,
				TopActivity.class));
		this.overridePendingTransition(0, 0);
		dataApplication.setLastTabView(0);
		
		dataApplication.clearlistActivity();
		
	}

	public void setMenuLayout2() {
		
		Intent intent = new Intent();
		intent.setClass(this,
				SearchActivity.class);
		// sort 5 and fromTabbar true are the extras SearchActivity receives when it is opened from
		// the tab bar.
		intent.putExtra("sort", 5);
		intent.putExtra("fromTabbar", true);

		startActivity(intent);
		this.overridePendingTransition(0, 0);
		dataApplication.setLastTabView(1);
		
		dataApplication.clearlistActivity();
	}
	
	public void setMenuLayout3() {
		
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra("fromTabbar", true);
		startActivity(intent);
		
		this.overridePendingTransition(0, 0);
		
		// The map tab records index 2 after clearlistActivity and also sets flagMap to 1, which
		// the other tabs leave untouched.
		dataApplication.clearlistActivity();
		// Map
		dataApplication.setLastTabView(2);
		
		dataApplication.setFlagMap("flagMap", 1);
		
	}
	
	public void setMenuLayout4() {
		
		startActivity(new Intent(this,
				BookMarkActivity.class));
		this.overridePendingTransition(0, 0);
		dataApplication.setLastTabView(3);
		
		dataApplication.clearlistActivity();
		
	}
	
	/**
	 * Builds the left sliding menu and fills it in for the current app id, city code and language.
	 * context must be an Activity, since it is cast for attachToActivity. This method must run
	 * after onCreate, because it reads lan, and before openSlideMenu or any login result is shown.
	 * marginAll chooses whether the menu can be swiped open anywhere or only toggled in code.
	 */
	@SuppressWarnings("deprecation")
	public void setSlideMenu(Context context, Boolean marginAll) {
		
		// Starts at 0 and is replaced by CurrentAppId before the app-specific blocks run.
		int applicationId = 0;
		
		// configure the SlidingMenu
		menu = new SlidingMenu(context);
		menu.setMode(SlidingMenu.LEFT);
		
		if(marginAll) {
			// TOUCHMODE_FULLSCREEN lets a swipe anywhere on the content open the menu, while
			// TOUCHMODE_NONE leaves only the menu.toggle calls.
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		// attachToActivity and setMenu must come before the findViewById calls below, because the
		// menu rows become part of the window only once the slide_menu layout is set.
		menu.attachToActivity((Activity) context, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.slide_menu);
		
		// getLayout
		menu1 = (LinearLayout) findViewById(R.id.menu1);
		menu2_1 = (LinearLayout) findViewById(R.id.menu2_1);
		menu2_2 = (LinearLayout) findViewById(R.id.menu2_2);
		menu2_3 = (LinearLayout) findViewById(R.id.menu2_3);
        menu2_4 = (LinearLayout) findViewById(R.id.menu2_4);
		menu3_1 = (LinearLayout) findViewById(R.id.menu3_1);
        menu3_2 = (LinearLayout) findViewById(R.id.menu3_2);
        menu3_3 = (LinearLayout) findViewById(R.id.menu3_3);
		menu4 = (LinearLayout) findViewById(R.id.menu4);
		menu5 = (LinearLayout) findViewById(R.id.menu5);
		
		// setOnClick
		menu1.setOnClickListener(this);
		menu2_1.setOnClickListener(this);
		menu2_2.setOnClickListener(this);
		menu2_3.setOnClickListener(this);
		menu2_4.setOnClickListener(this);
		menu3_1.setOnClickListener(this);
        menu3_2.setOnClickListener(this);
        menu3_3.setOnClickListener(this);
		menu4.setOnClickListener(this);
		menu5.setOnClickListener(this);
		
		// LinearLayout
		sidemenu_layout = (LinearLayout)findViewById(R.id.sidemenu_layout);
		// PDF
		slidePdfAirAsiaKL = (LinearLayout)findViewById(R.id.slide_pdf_airasia_kl);
		slidePdfKualaLumpur = (LinearLayout)findViewById(R.id.slide_pdf_kualalumpur);
		slide_flight_schedule_philippine = (LinearLayout)findViewById(R.id.slide_flight_schedule_philippine);
		slidePdfPhilippine = (LinearLayout)findViewById(R.id.slide_pdf_philippine);
		slideImmigrationCard = (LinearLayout)findViewById(R.id.slide_immigration_card);
		slideGift = (LinearLayout)findViewById(R.id.slide_gift);
		slideFacebookLogin = (LinearLayout)findViewById(R.id.slide_facebook_login);
		slideYoutube = (LinearLayout)findViewById(R.id.slide_youtube);
		slideFlickr = (LinearLayout)findViewById(R.id.slide_flickr);
		// Offline
		slideAnalogMap = (LinearLayout)findViewById(R.id.slide_analog_map);
		slideTrafficTimeTable = (LinearLayout)findViewById(R.id.slide_traffic_time_table);
		slideFreePaper = (LinearLayout)findViewById(R.id.slide_free_paper);
		slideTodaysPhilippinesNews = (LinearLayout)findViewById(R.id.slide_todays_philippines_news);
		slideTransportation = (LinearLayout)findViewById(R.id.slide_transportation);
		slide_airport_busservice = (LinearLayout)findViewById(R.id.slide_airport_busservice);
		slide_australia_website = (LinearLayout)findViewById(R.id.slide_australia_website);
		slide_australia_travelfacebook = (LinearLayout)findViewById(R.id.slide_australia_travelfacebook);
		slide_australia_visa = (LinearLayout)findViewById(R.id.slide_australia_visa);
		slide_video_cairn1 = (LinearLayout)findViewById(R.id.slide_video_cairn1);
		slide_video_cairn2  = (LinearLayout)findViewById(R.id.slide_video_cairn2);
		slide_video_cairn3 = (LinearLayout)findViewById(R.id.slide_video_cairn3);
		
		slide_whatsnew = (LinearLayout)findViewById(R.id.slide_whatsnew);
		slide_appintro = (LinearLayout)findViewById(R.id.slide_appintro);
		slide_about = (LinearLayout)findViewById(R.id.slide_about);
		slide_feedback = (LinearLayout)findViewById(R.id.slide_feedback);
		slide_header_offline_text = (TextView)findViewById(R.id.slide_header_offline_text);
		slide_header_online_text = (TextView)findViewById(R.id.slide_header_online_text);
		slide_header_other_text = (TextView)findViewById(R.id.slide_header_other_text);
		
	    // LinearLayout control
		slidePdfAirAsiaKL.setOnClickListener(this);
		slidePdfKualaLumpur.setOnClickListener(this);	// Kuala Lumpur
		slidePdfPhilippine.setOnClickListener(this);
		slideImmigrationCard.setOnClickListener(this);
		slideGift.setOnClickListener(this);
		slideFacebookLogin.setOnClickListener(this);
		slideYoutube.setOnClickListener(this);
		slideFlickr.setOnClickListener(this);
		slideAnalogMap.setOnClickListener(this);
		slideTrafficTimeTable.setOnClickListener(this);
		slideFreePaper.setOnClickListener(this);
		slideTodaysPhilippinesNews.setOnClickListener(this);
		slideTransportation.setOnClickListener(this);
		slide_airport_busservice.setOnClickListener(this);
		slide_australia_website.setOnClickListener(this);	
		slide_australia_travelfacebook.setOnClickListener(this);
		slide_australia_visa.setOnClickListener(this);
		slide_video_cairn1.setOnClickListener(this);
		slide_video_cairn2.setOnClickListener(this);
		slide_video_cairn3.setOnClickListener(this);
		slide_whatsnew.setOnClickListener(this);
		slide_appintro.setOnClickListener(this);
		slide_about.setOnClickListener(this);
		slide_feedback.setOnClickListener(this);
		// init Layout
		slidePdfAirAsiaKL.setVisibility(View.GONE);
		slidePdfKualaLumpur.setVisibility(View.GONE);
		slidePdfPhilippine.setVisibility(View.GONE);
		slideYoutube.setVisibility(View.GONE);
		slideFlickr.setVisibility(View.GONE);
		slideAnalogMap.setVisibility(View.GONE);
		slideTrafficTimeTable.setVisibility(View.GONE);
		slideFreePaper.setVisibility(View.GONE);
		slideTodaysPhilippinesNews.setVisibility(View.GONE);
		// Visible Offline
		slide_header_offline_text.setVisibility(View.VISIBLE);
		
		// Hide the transportation item when no offline map files are stored
		if (TravelDoorUtils.canAccessStorage(context)) {
			
			// path_mrt builds the offline map folder path from the current city code and the
			// language flag.
			String pathFolder = new TravelDoorConstant().path_mrt(dataApplication.getCityCode("CityCode"), dataApplication.getFlagLan("lan"));
			
			File fDirectory = new File(pathFolder);
			
			// The transportation row is hidden when the folder is missing, when it is empty, or
			// when its first listed entry is not a plain file; otherwise it keeps its layout
			// visibility.
			if (fDirectory.exists() && fDirectory.isDirectory()) {

				if (fDirectory.listFiles().length > 0) {

					if (!fDirectory.listFiles()[0].isFile()) {

						Log.i("Slide Navigation",
								"Doesn't Exist listfile directory of \"" +
										pathFolder + fDirectory.listFiles()[0].getName() +
										"\"");
						
						slideTransportation.setVisibility(View.GONE);
						
					} else {
						
						// This branch only sets the offline header visible again, and the
						// transportation row keeps its layout visibility.
						slide_header_offline_text.setVisibility(View.VISIBLE);
						
					}

				} else {
					Log.i("Slide Navigation",
							"No file in directory: \"" +
									pathFolder + "\"");
					
					slideTransportation.setVisibility(View.GONE);
					
				}
				
			} else {
				Log.i("Slide Navigation",
						"Doesn't Exist file directory of \"" +
								pathFolder + "\"");
				
				slideTransportation.setVisibility(View.GONE);
				
			}
			
		}
		//	PDF button
		applicationId = dataApplication.getCurrentAppId("CurrentAppId");
		
		// APPID_KUALALUMPUR shows both PDF rows. APPID_MANILLA and APPID_CEBU show the Philippine
		// rows and the online header, and those two plus APPID_HO_CHI_MINH show YouTube and
		// Flickr.
		if(applicationId == TravelDoorConstant.APPID_KUALALUMPUR) {
			// Kuala Lumpur
			
			slidePdfKualaLumpur.setVisibility(View.VISIBLE);
			slidePdfAirAsiaKL.setVisibility(View.VISIBLE);
			
		}
		
		if(applicationId == TravelDoorConstant.APPID_MANILLA || applicationId == TravelDoorConstant.APPID_CEBU) {
			
			slidePdfPhilippine.setVisibility(View.VISIBLE);
			slideFreePaper.setVisibility(View.VISIBLE);
			slideTodaysPhilippinesNews.setVisibility(View.VISIBLE);
			slide_flight_schedule_philippine.setVisibility(View.VISIBLE);
			slide_flight_schedule_philippine.setOnClickListener(this);
			slide_header_online_text.setVisibility(View.VISIBLE);
			
		}
		
		// Youtube
		if(applicationId == TravelDoorConstant.APPID_MANILLA || applicationId == TravelDoorConstant.APPID_CEBU 
				 || applicationId == TravelDoorConstant.APPID_HO_CHI_MINH) {
			
			slideYoutube.setVisibility(View.VISIBLE);
			slideFlickr.setVisibility(View.VISIBLE);
			
		}
		
		// Guam
		if(applicationId == TravelDoorConstant.APPID_GUAM) {
			
			// APPID_GUAM adds the analog map and APPID_PENANG the traffic timetable, and both keep
			// the offline header visible.
			slideAnalogMap.setVisibility(View.VISIBLE);
			slide_header_offline_text.setVisibility(View.VISIBLE);
			
		}
		// Penang
		if(applicationId == TravelDoorConstant.APPID_PENANG) {
			
			slideTrafficTimeTable.setVisibility(View.VISIBLE);
			slide_header_offline_text.setVisibility(View.VISIBLE);
			
		}
		
		String cityCode = dataApplication.getCityCode("CityCode");
		
		// The immigration card row is hidden when the cached language flag is "002" or when the
		// city code maps to an empty country name; otherwise it keeps its layout visibility.
		if(lan.equals("002") || TravelDoorUtils.getImmigrationCardCountryName(cityCode).equals("")) {
			
			slideImmigrationCard.setVisibility(View.GONE);
			
		} else {
			
			slide_header_offline_text.setVisibility(View.VISIBLE);
			
		}
		
		// Australian cities
		intCityCode = Integer.parseInt(cityCode);
		
		// cityCode is parsed with Integer.parseInt just above, so a non-numeric code throws
		// NumberFormatException. The parsed value is kept in intCityCode for the traffic timetable
		// click.
		if(intCityCode == 54 || intCityCode == 55 || intCityCode == 27) {
			
			slideTrafficTimeTable.setVisibility(View.VISIBLE);
			slide_australia_website.setVisibility(View.VISIBLE);
			slide_australia_travelfacebook.setVisibility(View.VISIBLE);
			slide_australia_visa.setVisibility(View.VISIBLE);
			// The three video rows need city code 54 and a package name containing traveldoor;
			// codes 55 and 27 get only the four Australian rows.
			if(intCityCode == 54 && getApplicationContext().getPackageName().contains("traveldoor")) {
				
				slide_video_cairn1.setVisibility(View.VISIBLE);
				slide_video_cairn2.setVisibility(View.VISIBLE);
				slide_video_cairn3.setVisibility(View.VISIBLE);
				
			}
			
		}
		
		// The airport bus row needs city code 6 or 5 and a package name containing otokuguide.
		if((intCityCode == 6 || intCityCode == 5) && getApplicationContext().getPackageName().contains("otokuguide")) {
			
			slide_airport_busservice.setVisibility(View.VISIBLE);
			
		}
		
		// ImageView / TextView
		slide_icon_facebook = (ImageView)findViewById(R.id.slide_icon_facebook);
		// The label views are looked up only after visibility is settled, and the texts set below
		// depend on them.
		slideTextPdfAirAsiaKL = (TextView)findViewById(R.id.slide_text_pdf_airasia_kl);
		slideTextPdfKualaLumpur = (TextView)findViewById(R.id.slide_text_pdf_kualalumpur);
		slideTextPdfPhilippine = (TextView)findViewById(R.id.slide_text_pdf_philippine);
		slideTextImmigrationCard = (TextView)findViewById(R.id.slide_text_immigration_card);
		slideTextGift = (TextView)findViewById(R.id.slide_text_gift);
		slideTextFacebook = (TextView)findViewById(R.id.slide_text_facebook_login);
		slideTextYoutube = (TextView)findViewById(R.id.slide_text_youtube);
		slideTextFlickr = (TextView)findViewById(R.id.slide_text_flickr);
		// Offline
		slideTextAnalogMap = (TextView)findViewById(R.id.slide_text_analog_map);
		slideTextTrafficTimeTable = (TextView)findViewById(R.id.slide_text_traffic_time_table);
		slideTextFreePaper = (TextView)findViewById(R.id.slide_text_free_paper);
		slideTextTodaysPhilippinesNews = (TextView)findViewById(R.id.slide_text_todays_philippines_news);
		slideTextTransportation = (TextView)findViewById(R.id.slide_text_transportation);
		slide_text_airport_busservice = (TextView)findViewById(R.id.slide_text_airport_busservice);
		slide_text_australia_website = (TextView)findViewById(R.id.slide_text_australia_website);
		slide_text_australia_travelfacebook = (TextView)findViewById(R.id.slide_text_australia_travelfacebook);
		slide_text_australia_visa = (TextView)findViewById(R.id.slide_text_australia_visa);
		slide_text_cairn1 = (TextView)findViewById(R.id.slide_text_cairn1);
		slide_text_cairn2 = (TextView)findViewById(R.id.slide_text_cairn2);
		slide_text_cairn3 = (TextView)findViewById(R.id.slide_text_cairn3);
		slide_text_whatsnew = (TextView)findViewById(R.id.slide_text_whatsnew);
		slide_text_appintro = (TextView)findViewById(R.id.slide_text_appintro);
		slide_text_about = (TextView)findViewById(R.id.slide_text_about);
		slide_text_feedback = (TextView)findViewById(R.id.slide_text_feedback);
		
		// These three Australian labels use one resource each for every language.
		slide_text_australia_website.setText(getText(R.string.slide_australia_website));
		slide_text_australia_travelfacebook.setText(getText(R.string.slide_australia_travelfacebook));
		slide_text_australia_visa.setText(getText(R.string.slide_australia_visa));
			
		
		if(dataApplication.getFlagLan("lan").equals("001")) {
			
			
			// The Japanese flag leaves the offline header blank, while the English branch gives it
			// text.
			slide_header_offline_text.setText("");
			slide_header_online_text.setText(getText(R.string.slide_online_jp));
			slide_header_other_text.setText(getText(R.string.slide_other_jp));
			// PDF
			slideTextPdfAirAsiaKL.setText(getText(R.string.slide_pdf_airasia_kl_jp));
			slideTextPdfKualaLumpur.setText(getText(R.string.slide_pdf_philippine_jp));
			slideTextPdfPhilippine.setText(getText(R.string.slide_pdf_philippine_jp));
			if(applicationId == TravelDoorConstant.APPID_MANILLA || applicationId == TravelDoorConstant.APPID_CEBU) {
				
				slideTextImmigrationCard.setText(getText(R.string.slide_immigration_card_philippines_jp));
				
			} else {
				
				slideTextImmigrationCard.setText(getText(R.string.slide_immigration_card_jp));
				
			}
			slideTextGift.setText(getText(R.string.slide_gift_jp));
			
			// The city name from getCityName is appended to the YouTube and Flickr labels, and the
			// English branch uses the same _jp prefixes. Each getCityName call opens the database
			// once, so these two lines open it twice.
			slideTextYoutube.setText(getText(R.string.slide_youtube_jp) + getCityName());
			slideTextFlickr.setText(getText(R.string.slide_flickr_jp) + getCityName());
			// Offline
			slideTextAnalogMap.setText(getText(R.string.slide_analog_map_jp));
			slideTextTrafficTimeTable.setText(getText(R.string.slide_traffic_time_table_jp));
			slideTextFreePaper.setText(getText(R.string.slide_free_paper_jp));
			slideTextTodaysPhilippinesNews.setText(getText(R.string.slide_todays_philippines_news_jp));
			slide_text_airport_busservice.setText(getText(R.string.slide_airport_busservice_jp));
			slide_text_cairn1.setText(getText(R.string.slide_cairn1_youtube_jp));
			slide_text_cairn2.setText(getText(R.string.slide_cairn2_youtube_jp));
			slide_text_cairn3.setText(getText(R.string.slide_cairn3_youtube_jp));
			slide_text_whatsnew.setText(getText(R.string.slide_whatsnew_jp));
			slide_text_appintro.setText(getText(R.string.infomation_about_appintro_jp));
			slide_text_about.setText(getText(R.string.slide_about_jp));
			slide_text_feedback.setText(getText(R.string.slide_feedback_jp));
			slideTextTransportation.setText(getText(R.string.slide_transportation_jp));
			// FACEBOOK
			if(dataApplication.getAccount_ID("Account_ID") == 0) {
				
				slideTextFacebook.setText(getText(R.string.slide_facebook_login_jp));
				
			} else {
				
				slideTextFacebook.setText(getText(R.string.slide_facebook_logout_jp));
			}
			
	    } else {
	    	
			slide_header_offline_text.setText(getText(R.string.slide_offline_en));
			slide_header_online_text.setText(getText(R.string.slide_online_en));
			slide_header_other_text.setText(getText(R.string.slide_other_en));
			// PDF
			slideTextPdfAirAsiaKL.setText(getText(R.string.slide_pdf_philippine_en));
			slideTextPdfKualaLumpur.setText(getText(R.string.slide_pdf_philippine_en));
			slideTextPdfPhilippine.setText(getText(R.string.slide_pdf_philippine_en));
			slideTextImmigrationCard.setText(getText(R.string.slide_immigration_card_en));
			slideTextGift.setText(getText(R.string.slide_gift_en));
			
			slideTextYoutube.setText(getText(R.string.slide_youtube_jp) + getCityName());
			slideTextFlickr.setText(getText(R.string.slide_flickr_jp) + getCityName());
			// Offline
			slideTextAnalogMap.setText(getText(R.string.slide_analog_map_en));
			slideTextTrafficTimeTable.setText(getText(R.string.slide_traffic_time_table_en));
			slideTextFreePaper.setText(getText(R.string.slide_free_paper_en));
			slideTextTodaysPhilippinesNews.setText(getText(R.string.slide_todays_philippines_news_en));
			slideTextTransportation.setText(getText(R.string.slide_transportation_en));
			slide_text_cairn1.setText(getText(R.string.slide_cairn1_youtube_en));
			slide_text_cairn2.setText(getText(R.string.slide_cairn2_youtube_en));
			slide_text_cairn3.setText(getText(R.string.slide_cairn3_youtube_en));
			slide_text_whatsnew.setText(getText(R.string.slide_whatsnew_en));
			slide_text_appintro.setText(getText(R.string.infomation_about_appintro_en));
			slide_text_about.setText(getText(R.string.slide_about_en));
			slide_text_feedback.setText(getText(R.string.slide_feedback_en));
			// FACEBOOK
			if(dataApplication.getAccount_ID("Account_ID") == 0) {
				
				slideTextFacebook.setText(getText(R.string.slide_facebook_login_en));
				
			} else {
				
				slideTextFacebook.setText(getText(R.string.slide_facebook_logout_en));
				
			}
			
		}
		
		// FACEBOOK
		if(dataApplication.getAccount_ID("Account_ID") == 0) {
			
			// The icon is set after the texts and follows the same Account_ID test that
			// onActivityResult repeats after a login or logout.
			slide_icon_facebook.setImageDrawable(getResources().getDrawable(R.drawable.slide_login));
			
		} else {

			slide_icon_facebook.setImageDrawable(getResources().getDrawable(R.drawable.slide_logout));
		}
		
		// These three rows are looked up and wired here, but this method never hides or shows
		// them.
		LinearLayout slide_jcb_card_in_store = (LinearLayout) findViewById(R.id.slide_jcb_card_in_store);
		LinearLayout slide_jcb_trouble = (LinearLayout) findViewById(R.id.slide_jcb_trouble);
		LinearLayout waikiki = (LinearLayout) findViewById(R.id.slide_waikiki_trolley);
		slide_jcb_card_in_store.setOnClickListener(this);
		slide_jcb_trouble.setOnClickListener(this);
		waikiki.setOnClickListener(this);
		
		
		// Hide UI
		slideGift.setVisibility(View.GONE);
		slideFacebookLogin.setVisibility(View.GONE);
        
		if(intCityCode == 54 || intCityCode == 55 || intCityCode == 27) {
			
			// Runs after the language texts so that the Australian flight-schedule label replaces
			// the timetable label set above; moving it earlier would let those lines overwrite it.
			slideTextTrafficTimeTable.setText(getText(R.string.slide_australia_flightschedule));
				
		}
		
	}
	
	/**
	 * Logs one Firebase event named tag with a single string parameter whose key is category and
	 * whose value is label. For example, ("pages_function", "Side_Menu", city) records Side_Menu =
	 * city under pages_function.
	 */
	public void trackFirebaseAnalyticsEvent(String tag, String category, String label) {
		
		Bundle bundle = new Bundle();
		
		bundle.putString(category, label);
		
		// FirebaseAnalytics.getInstance returns the app-wide instance, so no field is needed to
		// hold it.
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		firebaseAnalytics.logEvent(tag, bundle);
		
	}

}
