/*
 * A menu of phrase categories for one destination. The destination is identified by the "appId"
 * extra. onClick maps that id to a resource prefix such as "jcb_korean", adds the tapped
 * category's suffix, and opens JCBEnglishPhraseDetail. It passes the built key, the id, an
 * analytics label and the bare suffix. onStart records a page event named after the destination.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.jaldevik.portal.R;

public class JCBEnglishPhrase extends BaseActivity implements View.OnClickListener{
	/**
	 * Taken from the launching intent, with 0 when absent. This value, not the one read in
	 * onStart, decides which phrase prefix is used.
	 */
	int appId = 0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.jcb_english_main);
		appId = getIntent().getIntExtra("appId", 0);
		init();
		
	}
	
	
	private void init() {
		ImageView backButton = (ImageView) this.findViewById(R.id.jcbenglish_back);
		
		RelativeLayout GreetingLayout = (RelativeLayout) this.findViewById(R.id.jcbenglish_greeting_layout);
		RelativeLayout FreqUsedLayout = (RelativeLayout) this.findViewById(R.id.jcbenglish_freq_used_layout);
		RelativeLayout FoodLayout = (RelativeLayout) this.findViewById(R.id.jcbenglish_food_layout);
		RelativeLayout AttractionsLayout = (RelativeLayout) this.findViewById(R.id.jcbenglish_attractions_layout);
		RelativeLayout ShoppingLayout = (RelativeLayout) this.findViewById(R.id.jcbenglish_shopping_layout);
		RelativeLayout HotelLayout = (RelativeLayout) this.findViewById(R.id.jcbenglish_hotel_layout);
		
		backButton.setOnClickListener(this);
		
		GreetingLayout.setOnClickListener(this);
		FreqUsedLayout.setOnClickListener(this);
		FoodLayout.setOnClickListener(this);
		AttractionsLayout.setOnClickListener(this);
		ShoppingLayout.setOnClickListener(this);
		HotelLayout.setOnClickListener(this);
		
	}
	
	@Override
	protected void onStart() {
		// This local shadows the field and comes from DataApplication instead of the intent. Ids
		// from 176 index listCityName at appId - 176; for example, 183 reads entry 7. Lower ids
		// log nothing.
		int appId = dataApplication.getCurrentAppId("CurrentAppId");
		String[] tmp = getResources().getStringArray(R.array.listCityName);

		if (appId >= 176) {
			this.trackFirebaseAnalyticsEvent("pages_content", 
					"Local_Language", 
					tmp[appId-176]);
		}
		
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	
	public void onClick(View v) {
		String s = "";
		// Ids 176 to 197 map to a prefix, and many of them share "jcb_english". Any other id
		// leaves s empty, so keys become bare suffixes such as "_greeting".
		switch (appId) {
		case 176:
			s = "jcb_english";
			break;
		case 177:
			s = "jcb_english";
			break;
		case 178:
			s = "jcb_english";
			break;
		case 179:
			s = "jcb_english";
			break;
		case 180:
			s = "jcb_english";
			break;
		case 181:
			s = "jcb_english";
			break;
			
		case 182:
			s = "jcb_korean";
			break;
			
		case 183:
			s = "jcb_chinese";
			break;
			
		case 184:
			s = "jcb_thai";
			break;
			
		case 185:
			s = "jcb_kantonese";
			break;
			
		case 186:
			s = "jcb_english";
			break;
			
		case 187:
			s = "jcb_indonesian";
			break;
			
		case 188:
			s = "jcb_vietnamese";
			break;
			
		case 189:
			s = "jcb_english";
			break;
			
		case 190:
			s = "jcb_english";
			break;
			
		case 191:
			s = "jcb_english";
			break;
			
		case 192:
			s = "jcb_french";
			break;
			
		case 193:
			s = "jcb_english";
			break;
			
		case 194:
			s = "jcb_italian";
			break;
			
		case 195:
			s = "jcb_english";
			break;
			
		case 196:
			s = "jcb_germany";
			break;
			
		case 197:
			s = "jcb_spanish";
			break;
			
		default:
			break;
		}
		// Each category builds key = prefix + suffix. For example, appId 182 and the greeting row
		// give "jcb_korean_greeting" and identify "_greeting".
		switch (v.getId()) {
		case R.id.jcbenglish_back:
			onBackPressed();
			break;
			
		case R.id.jcbenglish_greeting_layout:
			openDetail(s+"_greeting", "Local_Language_Greeting", "_greeting");
			break;
			
		case R.id.jcbenglish_freq_used_layout:
			openDetail(s+"_freq_used", "Local_Language_Useful", "_freq_used");
			break;
			
		case R.id.jcbenglish_food_layout:
			openDetail(s+"_food", "Local_Language_Meal", "_food");
			break;
			
		case R.id.jcbenglish_attractions_layout:
			openDetail(s+"_attractions", "Local_Language_Tourist", "_attractions");
			break;
			
		case R.id.jcbenglish_shopping_layout:
			openDetail(s+"_shopping", "Local_Language_Shopping", "_shopping");
			break;
			
		case R.id.jcbenglish_hotel_layout:
			openDetail(s+"_hotel", "Local_Language_Hotel", "_hotel");
			break;

		default:
			break;
		}
	}


	/**
	 * appId is forwarded because the detail screen uses it to decide whether to show a third
	 * phrase column.
	 */
	public void openDetail(String key, String tracker, String identify){
		Intent intent = new Intent(JCBEnglishPhrase.this, JCBEnglishPhraseDetail.class);
		intent.putExtra("key", key);
		intent.putExtra("appId", appId);
		intent.putExtra("tracker", tracker);
		intent.putExtra("identify", identify);
		startActivity(intent);
	}
	@Override
	public void onBackPressed() {
		finish();
	}


	
	
}
