/*
 * Shows the details of one store. The store id arrives as the intent extra "LCO_Store_id", and
 * showScreenContent reads that row through DataBaseCommon to fill the title and body. The detail
 * is rendered as HTML in a WebView when it contains angle brackets, and as plain text otherwise.
 * onCreate runs init before setBundle and showScreenContent, because the content step writes into
 * the views that init looks up. The middle title comes from the "lan" flag, where "001" selects
 * the Japanese string.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.DataBaseCommon;
import com.draledor.traveldoor.utils.DataApplication;

import jp.co.jaldevik.portal.R;

public class StoreMoreInfoActivity extends BaseActivity {
	private TextView title;
	private TextView middleTitle;
	private TextView storeContent;
	private String name;
	private String store_summary;
	private String store_detail;
	private String user_message;
	public Context context;
	private ImageView back;
	/**
	 * Stays 0 when the intent carries no extras, so the store lookup then asks for id 0.
	 */
	private int LCO_Store_id;
	public DataApplication dataApplication;

	private static final int MIN_CHARACTER = 5;

	private void setBundle() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			LCO_Store_id = b.getInt("LCO_Store_id");
			System.out.println("LCO_Store_id  pp = " + LCO_Store_id);
		}
	}

	public void init() {
		back = (ImageView) findViewById(R.id.store_back);
		title = (TextView) findViewById(R.id.store_text);

		middleTitle = (TextView) findViewById(R.id.store_middle_title);
		storeContent = (TextView) findViewById(R.id.store_content);

		back.setOnClickListener(this);

		if (dataApplication.getFlagLan("lan").equals("001")) {
			middleTitle.setText(getText(R.string.store_more_info_middle_title_jp));
		} else {
			middleTitle.setText(getText(R.string.store_more_info_middle_title_en));
		}
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {


		case R.id.store_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_more_info);
		dataApplication = (DataApplication) this.getApplication();
		dataApplication.setHomeActivity(false);
		context = this;


		Log.i("test", "testing some string " + store_detail);
		init();
		setBundle();
		showScreenContent();
		System.out.println(store_detail);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmap();
	}

	@Override
	protected void onStart() {
		trackFirebaseAnalyticsEvent("pages_store", "pages_store", "Store Info");
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void recycleBitmap() {
	}

	public void showScreenContent() {
		CreateDatabase db = null;
		try {
			db = new CreateDatabase(this);
			DataBaseCommon lds = new DataBaseCommon(db.open());
			// Columns are read by position: 0 is the name, 2 the summary, 3 the detail and 8 the
			// user message. An empty result sets all four to empty strings, so the checks below
			// work on empty text.
			Cursor cr = lds.getLCO_StoreInfo(LCO_Store_id);
			cr.moveToFirst();
			if (cr.getCount() > 0) {
				name = cr.getString(0);
				store_summary = cr.getString(2);
				store_detail = cr.getString(3);
				user_message = cr.getString(8);
			} else {
				name = "";
				store_summary = "";
				store_detail = "";
				user_message = "";
			}

			cr.close();
			// A detail containing both '<' and '>' is treated as HTML: the plain TextView is
			// hidden and the markup is wrapped in a minimal html/body page. For example,
			// "<b>Open</b>" takes this path, while "Open 9-5" goes to the TextView.
			if (store_detail.contains("<") && store_detail.contains(">")) {
				storeContent.setVisibility(View.GONE);

				// Strip line separators before rendering the HTML content
				String detailHtml = store_detail.replace("\u2028", "");
				WebView page = (WebView) findViewById(R.id.store_content_webview);

				page.getSettings().setDefaultTextEncodingName("utf-8");
				page.loadDataWithBaseURL(
						"",
						"<html><body> " + detailHtml + "\u3000</body></html>",
						"text/html; charset=utf-8", "UTF-8", "");
			} else {
				storeContent.setText(store_detail);
			}
			if (!store_summary.equals("null")) {

			}
			if (user_message.length() > MIN_CHARACTER) {

			}
			// Longer names get smaller text. A 45-character name gets size 11, 35 characters get
			// 14, 25 get 15, and 20 or fewer keep the size set by the layout.
			if (name.length() > 40) {
				title.setTextSize(11);
			} else if (name.length() > 30) {
				title.setTextSize(14);
			} else if (name.length() > 20) {
				title.setTextSize(15);
			}
			title.setText(name);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}
}
