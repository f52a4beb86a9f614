/*
 * Lists the booking agents for a flight, lets the user check one, and passes the chosen agent id
 * on to FlightTicketBookingDetailActivity. Booking options and agents come as JSON strings held in
 * DataApplication. Each booking item becomes one row, joined to its agent by agent id through a
 * map. Agent logos download on separate threads into bitmapArray and reach the UI through
 * imageHandler, keyed by row position. onCreate must call init, getBundle and then showAgents,
 * because the rows need the localized tax text and the preselected agentId.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.bean.AgentsBean;
import com.draledor.traveldoor.bean.BookingItemsBean;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.SkyscannerUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightAgentActivity extends BaseActivity {

	public static final String DATE_PATTERN = "yyyy-MM-dd";
	private ImageView back;
	private TextView titleText, doneText;
	private RelativeLayout doneRelativeLayout;

	private ArrayList<BookingItemsBean> arrBookingItems;
	private HashMap<Integer, AgentsBean> agentsHashMap;

	private LinearLayout listLinearLayout;

	String includeTaxText;
	Context context;
	/**
	 * The checked agent. It starts from the "agent_id" extra, or 0 when there are no extras, and
	 * changes when a row is tapped.
	 */
	private int agentId;

	/**
	 * Has one slot per booking item, at the same index as that item's row in listLinearLayout.
	 * Loader threads write to it.
	 */
	private Bitmap bitmapArray[];
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread. A
	 * message with what 0 carries the row position of a finished logo.
	 */
	Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				Bundle b = message.getData();
				Integer pos = b.getInt("position");

				// The position is also the child index, because showAgents adds exactly one view
				// per booking item, in list order.
				View agentItem = listLinearLayout.getChildAt(pos);
				ImageView agentImage = (ImageView) agentItem
						.findViewById(R.id.agent_image);
				agentImage.setImageBitmap(bitmapArray[pos]);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * BookingNumber and Status are optional and default to "". If Id, Name, ImageUrl,
	 * OptimisedForMobile or Type is missing, a JSONException stops the loop, and only the agents
	 * parsed before it are kept. When ids repeat, the later agent replaces the earlier one in the
	 * map.
	 */
	private HashMap<Integer, AgentsBean> getAgentsHashMap() {

		String jsonResult = dataApplication.getAgentsJson();
		ArrayList<AgentsBean> arrBean = new ArrayList<AgentsBean>();

		try {
			JSONObject jsonObject = new JSONObject(jsonResult);

			JSONArray agentsArray = jsonObject.getJSONArray("Agents");

			for (int i = 0; i < agentsArray.length(); i++) {
				JSONObject curObject = agentsArray.getJSONObject(i);

				String bookingNumber = "";
				if (curObject.has("BookingNumber")) {
					try {
						bookingNumber = curObject.getString("BookingNumber");
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
				String status = "";
				if (curObject.has("Status")) {
					status = curObject.getString("Status");
				}
				arrBean.add(new AgentsBean(Integer.parseInt(curObject
						.getString("Id")), curObject.getString("Name"),
						curObject.getString("ImageUrl"), status, curObject
								.getString("OptimisedForMobile"), curObject
								.getString("Type"), bookingNumber));

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		// The field is rebuilt on every call, so agents from an earlier call do not remain.
		agentsHashMap = new HashMap<Integer, AgentsBean>();
		for (int i = 0; i < arrBean.size(); i++) {
			AgentsBean agentsBean = arrBean.get(i);
			agentsHashMap.put(agentsBean.get_id(), agentsBean);
		}

		return agentsHashMap;

	}

	/**
	 * Flattens the BookingItems of every BookingOption into one list. An item with a missing field
	 * or a non-numeric AgentID is skipped on its own. A malformed option stops the scan, keeping
	 * the items read so far.
	 */
	private ArrayList<BookingItemsBean> getArrBookingItems() {

		String jsonResult = dataApplication.getBookingOptionsJson();
		ArrayList<BookingItemsBean> arrBean = new ArrayList<BookingItemsBean>();

		try {
			JSONObject jsonObject = new JSONObject(jsonResult);

			JSONArray arrBookingOptions = jsonObject
					.getJSONArray("BookingOptions");

			for (int i = 0; i < arrBookingOptions.length(); i++) {
				JSONObject curObject = arrBookingOptions.getJSONObject(i);

				JSONArray arrBookingItem = curObject
						.getJSONArray("BookingItems");

				for (int j = 0; j < arrBookingItem.length(); j++) {
					JSONObject curBookingItem = arrBookingItem.getJSONObject(j);

					try {

						arrBean.add(new BookingItemsBean(Integer
								.parseInt(curBookingItem.getString("AgentID")),
								curBookingItem.getString("Status"),
								curBookingItem.getString("Price"),
								curBookingItem.getString("Deeplink"),
								curBookingItem.getString("SegmentIds")));

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return arrBean;

	}

	private void init() {

		listLinearLayout = (LinearLayout) findViewById(R.id.list);

		doneRelativeLayout = (RelativeLayout) findViewById(R.id.done_relative);
		doneRelativeLayout.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.ticket_back);
		back.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title_text);
		doneText = (TextView) findViewById(R.id.done_text);

		if (dataApplication.getFlagLan("lan").equals("001")) {

			titleText.setText(getText(R.string.flight_agent_title_jp));
			doneText.setText(getText(R.string.flight_passenger_done_jp));
			includeTaxText = getResources().getString(
					R.string.flight_agent_include_tax_jp);

		} else {

			titleText.setText(getText(R.string.flight_agent_title_en));
			doneText.setText(getText(R.string.flight_passenger_done_en));
			includeTaxText = getResources().getString(
					R.string.flight_agent_include_tax_en);

		}

	}

	private void getBundle() {

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			agentId = extras.getInt("agent_id");

		}

	}

	/**
	 * Shows the check mark on every row whose Integer tag equals agentId, and hides it on all
	 * others. Several rows can share one agent, and all of them get checked together.
	 */
	private void loadCheckedAgent() {

		for (int i = 0; i < listLinearLayout.getChildCount(); i++) {

			View agentItem = listLinearLayout.getChildAt(i);
			ImageView checkImage = (ImageView) agentItem
					.findViewById(R.id.check_image);

			if (agentId != (Integer) agentItem.getTag()) {
				checkImage.setVisibility(View.GONE);
			} else {

				checkImage.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Starts one new thread per row. Only a decoded, non-null bitmap is stored and posted, so a
	 * row whose logo fails keeps the layout's default image.
	 */
	private void loadImage(final int position, final String imageUrl) {

		Thread mThread = new Thread() {
			@Override
			public void run() {

				InputStream in = null;
				try {
					in = new URL(imageUrl).openStream();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				Bitmap curbitmap = BitmapFactory.decodeStream(in);
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (curbitmap != null) {
					bitmapArray[position] = curbitmap;
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("position", position);

					msg.setData(b);
					msg.what = 0;

					imageHandler.sendMessage(msg);

				}

			}
		};
		mThread.start();

	}

	private void showAgents() {

		arrBookingItems = getArrBookingItems();
		agentsHashMap = getAgentsHashMap();

		listLinearLayout.removeAllViews();

		// Replaces any earlier array, sized to the number of rows about to be built.
		bitmapArray = new Bitmap[arrBookingItems.size()];

		for (int i = 0; i < arrBookingItems.size(); i++) {

			final BookingItemsBean bookingItem = arrBookingItems.get(i);

			AgentsBean agentsBean = agentsHashMap.get(bookingItem.getAgentId());

			View v = getLayoutInflater().inflate(R.layout.flight_agent_item,
					null);
			// The agent id tag is what loadCheckedAgent compares against agentId.
			v.setTag(bookingItem.getAgentId());
			RelativeLayout phoneRelative = (RelativeLayout) v
					.findViewById(R.id.phone_relative);
			RelativeLayout websiteRelative = (RelativeLayout) v
					.findViewById(R.id.website_relative);
			RelativeLayout mobileRelative = (RelativeLayout) v
					.findViewById(R.id.mobile_relative);

			TextView agentNameText = (TextView) v
					.findViewById(R.id.agent_name_text);
			agentNameText.setText(agentsBean.getName());

			loadImage(i, agentsBean.getImageUrl());

			// The phone row shows only when the agent has a booking number.
			if (agentsBean.getBookingNumber().length() == 0) {
				phoneRelative.setVisibility(View.GONE);
			}

			// Without a deeplink, both link rows are hidden. Otherwise exactly one shows: the
			// mobile row when OptimisedForMobile is "true", the website row in every other case.
			if (bookingItem.getDeeplink().length() == 0) {
				websiteRelative.setVisibility(View.GONE);
				mobileRelative.setVisibility(View.GONE);

			} else {

				if (agentsBean.getOptimisedForMobile().equals("true")) {
					websiteRelative.setVisibility(View.GONE);
				} else {
					mobileRelative.setVisibility(View.GONE);
				}
			}

			TextView priceText = (TextView) v.findViewById(R.id.price_text);
			// The price string is parsed and rounded to a whole number, so "123.5" becomes 124
			// before formatting.
			priceText.setText(SkyscannerUtils.getFormattedCurrency(
					Math.round(Float.parseFloat(bookingItem.getPrice())),
					dataApplication));

			TextView phone_text = (TextView) v.findViewById(R.id.phone_text);
			TextView website_text = (TextView) v.findViewById(R.id.website_text);
			TextView mobile_text = (TextView) v.findViewById(R.id.mobile_text);
			TextView total_text = (TextView) v.findViewById(R.id.total_text);
			if (dataApplication.getFlagLan("lan").equals("001")) {

				phone_text.setText(R.string.flight_agent_phone_jp);
				website_text.setText(R.string.flight_agent_website_jp);
				mobile_text.setText(R.string.flight_agent_mobile_jp);
				total_text.setText(R.string.flight_agent_total_jp);

			} else {

				phone_text.setText(R.string.flight_agent_phone_en);
				website_text.setText(R.string.flight_agent_website_en);
				mobile_text.setText(R.string.flight_agent_mobile_en);
				total_text.setText(R.string.flight_agent_total_en);

			}
			
			TextView incl_tax_text = (TextView) v
					.findViewById(R.id.incl_tax_text);
			incl_tax_text.setText(includeTaxText);

			ImageView checkImage = (ImageView) v.findViewById(R.id.check_image);
			// Only rows for the preselected agent keep their check mark visible.
			if (agentId == bookingItem.getAgentId()) {

			} else {

				checkImage.setVisibility(View.GONE);

			}
			listLinearLayout.addView(v);

			// The listener captures this row's booking item, so a tap selects its agent and then
			// refreshes the check marks on all rows.
			v.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {

					agentId = bookingItem.getAgentId();
					loadCheckedAgent();

				}
			});
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.flight_agent);
		context = this;

		dataApplication = (DataApplication) getApplication();
		dataApplication.setHomeActivity(false);

		init();
		getBundle();
		showAgents();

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
	public void onClick(View view) {

		super.onClick(view);

		switch (view.getId()) {

		case R.id.ticket_back:
			onBackPressed();
			break;
		// Sends whatever agentId is current, which is 0 if no extra came in and no row was tapped.
		case R.id.done_relative: {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					FlightTicketBookingDetailActivity.class);
			intent.putExtra("agent_id", agentId);
			startActivity(intent);
		}
			break;
		default:

			break;
		}

	}

	@Override
	public void onBackPressed() {

		// Closes without passing on a selection.
		finish();
	}
}
