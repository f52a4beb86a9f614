/*
 * Shows a coupon explanation screen whose title, subject, detail and button text come from
 * Japanese or English string resources, chosen by the stored language flag. onCreate sets the
 * layout and lets the base activity load its controller. It then takes the application object and
 * passes 1 to the base class's changeImageMenu, and init() runs last because it reads the language
 * flag from that application object. The OK button opens CouponPointActivity and closes this
 * screen. The back image and the back key both reopen the activity recorded for the last tab.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

public class CouponExplanationActivity extends BaseActivity implements View.OnClickListener {
	private TextView couponExpTitle;
	private TextView couponSubject;
	private TextView couponDetail;
	private Button btn;
	private ImageView back;
	/**
	 * Assigned in onCreate before init() runs; init() reads the language flag from it, so the
	 * order matters.
	 */
	public DataApplication dataApplication;
	
	private void init() {
		couponExpTitle = (TextView)findViewById(R.id.coupon_exp_title);
		couponSubject = (TextView)findViewById(R.id.coupon_exp_subject);
		couponDetail = (TextView)findViewById(R.id.coupon_exp_detail);
		btn = (Button)findViewById(R.id.button);		
		back = (ImageView)findViewById(R.id.coupon_exp_back);
		
		// "001" selects the Japanese strings and any other value falls back to English; the flag
		// must be non-null because equals is called on it.
		String langFlg = dataApplication.getFlagLan("lan");
		if (langFlg.equals("001")) {
			couponExpTitle.setText(getText(R.string.coupon_explanation_title_jp));
			couponSubject.setText(getText(R.string.coupon_explanation_subject_jp));
			couponDetail.setText(getText(R.string.coupon_explanation_detail_jp));
			btn.setText(getText(R.string.coupon_explanation_button_jp));
		}else {
			couponExpTitle.setText(getText(R.string.coupon_explanation_title_en));
			couponSubject.setText(getText(R.string.coupon_explanation_subject_en));
			couponDetail.setText(getText(R.string.coupon_explanation_detail_en));
			btn.setText(getText(R.string.coupon_explanation_button_en));
		}
		
		btn.setOnClickListener(this);
		back.setOnClickListener(this);
		
		couponSubject.setTextColor(Color.rgb(107, 107, 107));
		couponDetail.setTextColor(Color.rgb(107, 107, 107));
		btn.setBackgroundResource(R.drawable.btn_ok);
		
	}
	
	@Override
	public void onBackPressed() {
		// The last tab view is mapped to a fully qualified class name. If that class cannot be
		// loaded, the intent already built for TopActivity is kept and started instead.
		String activityName = TravelDoorUtils.getTabClassName(dataApplication.getLastTabView());
		Class c = TopActivity.class;
		Intent intent  = new Intent(getApplication(), c);				
		try {				
			c = Class.forName(activityName);			
			intent  = new Intent(getApplication(), c);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}											
			intent.putExtra("refresh", false);
			startActivity(intent);
			finish();
			// Passing 0 for both animations switches off the transition.
			overridePendingTransition(0, 0);   
	}

	@Override
    public void onClick(View v) {
		// The base class sees the click first; this switch then handles only the two views
		// registered in init().
		super.onClick(v);
		 switch(v.getId()) {
		 
			case R.id.coupon_exp_back:
				onBackPressed();
				break;				
			case R.id.button:
				Intent intent = new Intent(getApplication(), CouponPointActivity.class);
				startActivity(intent);
				finish();
				break;
				
			default:
			break;
		}

	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_explanation);
		
        super.loadController();
	
		dataApplication =(DataApplication) getApplication();
		dataApplication.setHomeActivity(false);
		
		super.changeImageMenu(1);	
			
		init();
		
	}
	
	@Override
    protected void onStart() {
    super.onStart();
    }

    @Override
    protected void onStop() {
    super.onStop();
    }
	

}
