/*
 * Shows a concierge screen with a header and four clickable contact rows (two call rows, mail and
 * line), each with a title and a description. onCreate inflates the layout, calls BaseActivity's
 * loadController and changeImageMenu(1), and assigns dataApplication. It then runs init, which
 * binds the views, registers this activity as their click listener and fills the texts according
 * to the language flag. onClick lets BaseActivity see each click first, then handles only the back
 * arrow itself.
 */
package com.draledor.traveldoor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;

import jp.co.jaldevik.portal.R;

public class ConciergeActivity extends BaseActivity{
	
	//Header UI
	private ImageView concierge_back;
	private TextView concierge_header_text;
	
	//Concierge UI
	private TextView about_concierge_header, about_concierge_description;
	private TextView concierge_call1_title, concierge_call1_description;
	private TextView concierge_call2_title, concierge_call2_description;
	private TextView concierge_mail_title, concierge_mail_description;
	private TextView concierge_line_title, concierge_line_description;
	
	private RelativeLayout call1_relative, call2_relative, mail_relative, line_relative;
	
	/**
	 * Relies on dataApplication already being assigned, because the text branch reads the language
	 * flag from it; onCreate calls this only after that assignment.
	 */
	public void init(){
		
		//Header UI
		concierge_back = (ImageView) findViewById(R.id.concierge_back);
		concierge_header_text = (TextView) findViewById(R.id.concierge_header_text);
		
		//Concierge UI
		about_concierge_header = (TextView) findViewById(R.id.about_concierge_header);
		about_concierge_description = (TextView) findViewById(R.id.about_concierge_description);

		call1_relative = (RelativeLayout) findViewById(R.id.call1_relative);
		concierge_call1_title = (TextView) findViewById(R.id.concierge_call1_title);
		concierge_call1_description = (TextView) findViewById(R.id.concierge_call1_description);
		
		call2_relative = (RelativeLayout) findViewById(R.id.call2_relative);
		concierge_call2_title = (TextView) findViewById(R.id.concierge_call2_title);
		concierge_call2_description = (TextView) findViewById(R.id.concierge_call2_description);
		
		mail_relative = (RelativeLayout) findViewById(R.id.mail_relative);
		concierge_mail_title = (TextView) findViewById(R.id.concierge_mail_title);
		concierge_mail_description = (TextView) findViewById(R.id.concierge_mail_description);
		
		line_relative = (RelativeLayout) findViewById(R.id.line_relative);
		concierge_line_title = (TextView) findViewById(R.id.concierge_line_title);
		concierge_line_description = (TextView) findViewById(R.id.concierge_line_description);
		
		//Set Click Listener
		concierge_back.setOnClickListener(this);
		call1_relative.setOnClickListener(this);
		call2_relative.setOnClickListener(this);
		mail_relative.setOnClickListener(this);
		line_relative.setOnClickListener(this);
		
		// A flag of "001" takes the Japanese branch; the else branch covers every other value.
		if(dataApplication.getFlagLan("lan").equals("001")){
			concierge_header_text.setText(R.string.country_overview_arrival_jp);
			about_concierge_header.setText(R.string.country_overview_arrival_jp);
			about_concierge_description.setText(R.string.country_overview_arrival_jp);
			concierge_call1_title.setText(R.string.country_overview_arrival_jp);
			concierge_call1_description.setText(R.string.country_overview_arrival_jp);
			concierge_call2_title.setText(R.string.country_overview_arrival_jp);
			concierge_call2_description.setText(R.string.country_overview_arrival_jp);
			concierge_mail_title.setText(R.string.country_overview_arrival_jp);
			concierge_mail_description.setText(R.string.country_overview_arrival_jp);
			concierge_line_title.setText(R.string.country_overview_arrival_jp);
			concierge_line_description.setText(R.string.country_overview_arrival_jp);
		}else{
			concierge_header_text.setText(R.string.country_overview_arrival_jp);
			about_concierge_header.setText(R.string.country_overview_arrival_jp);
			about_concierge_description.setText(R.string.country_overview_arrival_jp);
			concierge_call1_title.setText(R.string.country_overview_arrival_jp);
			concierge_call1_description.setText(R.string.country_overview_arrival_jp);
			concierge_call2_title.setText(R.string.country_overview_arrival_jp);
			concierge_call2_description.setText(R.string.country_overview_arrival_jp);
			concierge_mail_title.setText(R.string.country_overview_arrival_jp);
			concierge_mail_description.setText(R.string.country_overview_arrival_jp);
			concierge_line_title.setText(R.string.country_overview_arrival_jp);
			concierge_line_description.setText(R.string.country_overview_arrival_jp);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// super.onClick runs for every click before the switch, so BaseActivity's handling applies
		// to all five registered views. Only the back arrow has its own case; the call, mail and
		// line rows fall to default.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.concierge_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.concierge);
		super.loadController();
		super.changeImageMenu(1);
		//Data application
		dataApplication = (DataApplication)getApplication();
		dataApplication.setHomeActivity(false);
		init();
	}
}
