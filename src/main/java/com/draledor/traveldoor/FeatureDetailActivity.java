/*
 * Shows the detail screen for one entry chosen by the "store_id" extra, filling a background
 * image, body text and title from a database row. onCreate binds views and styles the go-to-store
 * button in initIcon, then sizes the image limits in calWidthNHeight, which reads the header bound
 * there, then loads content in showScreenContent, which uses storeId and those views. The
 * go-to-store button opens StoreWithMapActivity for a result, and an OK result rebinds and reloads
 * the screen.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.DataBaseCommon;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

public class FeatureDetailActivity extends BaseActivity {
	int storeId;
	private RelativeLayout header;
	private ImageView background;
	private TextView text;
	private TextView title;
	private TextView goToStoreText;

	private static final int REQUEST_CODE_ENTRY_ACTIVITY = 1;

	private int screenWidth;
	/**
	 * Height cap for the background image, so the image never takes more than half of the area
	 * below the header.
	 */
	private int maxHeight;

	@SuppressWarnings("deprecation")
	private void calWidthNHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)header.getLayoutParams();
		int titleHeight = lp.height;

		// Reads the header's layout-param height, not a measured one. For example, heightPixels
		// 1920 and header height 160 give (1920 - 160) / 2 = 880.
		maxHeight = (displayMetrics.heightPixels - titleHeight) / 2;
	}

	/**
	* 画面幅に合わせてリサイズしたビットマップを取得する。
	* @param src ビットマップ
	* @return リサイズしたビットマップ
	*/
	private Bitmap resizeBitmap( Bitmap src ) {
		int width = src.getWidth();
		int height = src.getHeight();
		// Scales the source so its width fills the screen, keeping the aspect ratio.
		float rate = (float)screenWidth / (float)width;

		height = (int)((float)height * rate);
		int yTransition = 0;
		if (height > maxHeight) {
			// A negative offset shifts the scaled image up so the crop is centred. For example,
			// width 540 on a 1080 screen gives rate 2.0, so height 600 becomes 1200. With
			// maxHeight 880, yTransition is (880 - 1200) / 2 = -160, cutting 160 pixels from the
			// top and from the bottom.
			yTransition = (maxHeight - height) / 2;
			height = maxHeight;
		}

		Bitmap dst = Bitmap.createBitmap( screenWidth, height, src.getConfig() );
		Canvas canvas = new Canvas( dst );

		// Matrix を行列し、リサイズしたサイズに変換。
		Matrix matrix = new Matrix();
		matrix.postScale(rate, rate);
		// Translating after scaling applies the offset in destination pixels.
		matrix.postTranslate(0, yTransition);
		// リサイズしたサイズに変換したものを dst に描画。
		canvas.drawBitmap( src, matrix, null );

		return dst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feature_detail);
		dataApplication.setHomeActivity(false);

		initIcon();
		calWidthNHeight();
		showScreenContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the go-to-store request is handled. Other results leave the screen unchanged.
		switch (requestCode) {
			case REQUEST_CODE_ENTRY_ACTIVITY:
				if (resultCode == RESULT_OK) {
					initIcon();
					showScreenContent();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// When opened from the store screen, that screen is rebuilt from this intent by
		// TravelDoorUtils. Otherwise the caller receives RESULT_OK. This activity finishes in both
		// cases.
		if (getIntent().getBooleanExtra("fromStoreActivity", false)) {
			startActivity(TravelDoorUtils.BackToStoreWMap(getIntent(), getApplication()));
		} else {
			setResult(RESULT_OK);
		}
        finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.feature_detail_back:
				onBackPressed();
				break;
			case R.id.feature_go_to_store_text:
				Intent map = new Intent(this,StoreWithMapActivity.class);
				map.putExtra("LCO_Store_id", storeId);
				map.putExtra("fromFeatureStore", true);
				startActivityForResult(map,REQUEST_CODE_ENTRY_ACTIVITY);
				break;
		}
	}

	public void initIcon(){
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when "store_id" is absent.
		storeId = bundle.getInt("store_id");

		header = (RelativeLayout) findViewById(R.id.header);
		background = (ImageView) findViewById(R.id.feature_detail_image);
		ImageView back = (ImageView) findViewById(R.id.feature_detail_back);
		text = (TextView) findViewById(R.id.feature_detail_text);
		title = (TextView) findViewById(R.id.feature_detail_title);
		goToStoreText = (TextView) findViewById(R.id.feature_go_to_store_text);

		back.setOnClickListener(this);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		boolean fromStore = bundle.getBoolean("from_store", false);
		// "from_store" hides the button, since the store screen is where the user came from.
		if (fromStore) {
			goToStoreText.setVisibility(View.GONE);
		} else {
			goToStoreText.setOnClickListener(this);
			// mutate() gives this view its own drawable state, so the 44dp corner radius and 1dp
			// stroke do not change other views that share the background resource.
			GradientDrawable drawable = (GradientDrawable) goToStoreText.getBackground().mutate();
			drawable.setCornerRadius(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 44, displayMetrics));
			drawable.setStroke(
					(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics),
					ContextCompat.getColor(this, R.color.feature_go_to_store_green));
			drawable.invalidateSelf();
			// Language code "001" picks the Japanese label, and any other code picks English.
			if(dataApplication.getFlagLan("lan").equals("001")){
				goToStoreText.setText(R.string.feature_go_to_store_jp);
			}else{
				goToStoreText.setText(R.string.feature_go_to_store_en);
			}
		}
	}

	public void showScreenContent() {
		String txt;
		String imgUrl;
		String titleString;
		int isDefault;

		CreateDatabase mydb = new CreateDatabase(this);
		try {
			// load content info
			DataBaseCommon dataBaseCommon = new DataBaseCommon(mydb.open());
			Cursor cursor = dataBaseCommon.getEntryInfo(storeId);
			// Only the first row is read: text, image file name, title and default flag. With no
			// row, the reads throw, the catch prints the trace and the views keep their prior
			// content.
			cursor.moveToFirst();
			txt = cursor.getString(0);
			imgUrl = cursor.getString(1);
			titleString = cursor.getString(2);
			isDefault = cursor.getInt(3);
			cursor.close();

			// show background image
			if (TravelDoorUtils.canAccessStorage(this)) {
				String cityCode = dataApplication.getCityCode("CityCode");
				String lanCode = dataApplication.getFlagLan("lan");
				TravelDoorConstant travelDoorConstant = new TravelDoorConstant();
				String destPath = travelDoorConstant.path_people(cityCode, lanCode);
				Bitmap storeBitmap = BitmapFactory.decodeFile(destPath + imgUrl);
				if (storeBitmap!= null){
					background.setImageBitmap(resizeBitmap(storeBitmap));
				}
			}
			// set detail text
			if (!txt.equals("null")) {
				// Text with both angle brackets is rendered as HTML, and LinkMovementMethod makes
				// its links clickable.
				if (txt.contains("<") && txt.contains(">")) {
					text.setText(Html.fromHtml(txt));
					text.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					text.setText(txt);
				}
			}
			// A "title" extra overrides the displayed title.
			if (getIntent().hasExtra("title")) {
				title.setText(getIntent().getStringExtra("title"));
			} else {
				title.setText(titleString);
			}
			// The size is chosen from the database title's length, even when the extra is shown.
			// For example, 18 characters gives 14sp, 25 gives 8sp, and 15 or fewer keeps the
			// layout size.
			if (titleString.length() > 20) {
				title.setTextSize(8);
			} else if (titleString.length() > 15) {
				title.setTextSize(14);
			}
			// A default entry hides the button even when initIcon showed it.
			if(isDefault==1) {
				goToStoreText.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			mydb.close();
		}
	}
}
