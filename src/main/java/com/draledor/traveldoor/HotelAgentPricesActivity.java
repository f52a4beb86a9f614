/*
 * Shows one row per booking agent's price for a hotel, built from two intent extras: a JSON array
 * string of price entries and a map from agent id to HotelAgentBean. onCreate wires the header and
 * back button, parses the array into a list of JSONObject, and hands that list to
 * AgentPriceAdapter. Each row formats the per-night and total prices and loads the agent's logo by
 * matching the entry's "id" in the map. Tapping the deal button opens the entry's "deeplink" on
 * the Skyscanner web base. Header and row labels are picked in Japanese or English from the "lan"
 * flag.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.traveldoor.bean.HotelAgentBean;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.ImageLoader;
import com.draledor.traveldoor.utils.SkyscannerUtils;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotelAgentPricesActivity extends BaseActivity {

	private Intent agentIntent;
	private ImageView simplelist_back;
	private TextView simplelist_header_text;
	private ListView simplelist_listview;
	AgentPriceAdapter agentPriceAdapter;

	/**
	 * Agent details keyed by agent id; getView looks up each price entry's "id" here to find the
	 * logo URL.
	 */
	private HashMap<Integer ,HotelAgentBean> hotelAgentBeanHash;
	/**
	 * Price entries in the order of the JSON array; the adapter renders this same list.
	 */
	private ArrayList<JSONObject> hotelAgentPricesList;
	
	
	/**
	 * Builds the adapter over hotelAgentPricesList, so it has to run after onCreate has filled
	 * that list.
	 */
	private void getAgentList(){
		
		this.agentPriceAdapter = new AgentPriceAdapter(this, this.hotelAgentPricesList);
		this.simplelist_listview.setAdapter(this.agentPriceAdapter);
		this.agentPriceAdapter.notifyDataSetChanged();
		
	}

	private void init(){
		this.simplelist_back = (ImageView)findViewById(R.id.simplelist_back);
		this.simplelist_header_text = (TextView)findViewById(R.id.simplelist_header_text);
		this.simplelist_listview = (ListView)findViewById(R.id.simplelist_listview);
		
		this.simplelist_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// A "lan" flag of "001" selects the Japanese header string; any other value gets the
		// English one.
		if(dataApplication.getFlagLan("lan").equalsIgnoreCase("001"))
			this.simplelist_header_text.setText(getResources().getString(R.string.hotel_detail_more_prices_jp));
		else
			this.simplelist_header_text.setText(getResources().getString(R.string.hotel_detail_more_prices_en));

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_listview);
		
		init();
		this.agentIntent = getIntent();
		// Agent map from the caller; every row uses it to find its entry's logo.
		hotelAgentBeanHash = (HashMap<Integer, HotelAgentBean>) this.agentIntent.getSerializableExtra("hotelAgentHash"); 
		
	
		try {
			Log.i("TEST" , ""+agentIntent.getStringExtra("hotelAgentPrice"));
			// The extra is a JSON array string in which each element is one agent's price entry.
			// If the string is missing or not a JSON array, the catch below skips getAgentList and
			// the list shows no rows.
			JSONArray imageUrls = new JSONArray(agentIntent.getStringExtra("hotelAgentPrice"));
			this.hotelAgentPricesList = new ArrayList<JSONObject>();
			for(int i=0 ; i < imageUrls.length() ; i++){	
				hotelAgentPricesList.add(imageUrls.getJSONObject(i));
			}
			this.getAgentList();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Row adapter over the price entries; rows are recycled through AgentPriceViewHolder.
	 */
	public class AgentPriceAdapter extends ArrayAdapter<JSONObject>{

		private final Context context;
		private final ArrayList<JSONObject> hotelAgentPricesList;
		public ImageLoader imageLoader;
		private int imageHeight;
		private int imageWidth;

		public AgentPriceAdapter(Context context, ArrayList<JSONObject> hotelAgentPricesList) {
			super(context,R.layout.hotel_agent_price_item,hotelAgentPricesList);
			this.context = context;
			this.hotelAgentPricesList = hotelAgentPricesList;
			this.imageLoader = new ImageLoader(context.getApplicationContext());
			// COMPLEX_UNIT_PX returns the value unchanged, so the logo is requested at 40 by 110
			// pixels whatever the screen density.
			this.imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,40, getResources().getDisplayMetrics());
			this.imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,110,getResources().getDisplayMetrics());
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

		AgentPriceViewHolder holder;

			// A new row is inflated and its views are cached in a holder stored as the tag; a
			// recycled row reuses that holder and skips the lookups.
			if(convertView == null){

				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.hotel_agent_price_item, parent, false);
				holder = new AgentPriceViewHolder();
				holder.hotel_agent_image = (ImageView)convertView.findViewById(R.id.hotel_agent_image);
				holder.per_night_price_text = (TextView)convertView.findViewById(R.id.per_night_price_text);
				holder.per_room_per_night_text = (TextView)convertView.findViewById(R.id.per_room_per_night_text);
				holder.total_price_text = (TextView)convertView.findViewById(R.id.total_price_text);
				holder.view_deal_btn = (TextView)convertView.findViewById(R.id.view_deal_btn);
				convertView.setTag(holder);

			} else {

				holder = (AgentPriceViewHolder)convertView.getTag();

			}
			
			try {
				// Prices come from the "price_per_room_night" and "price_total" fields, formatted
				// with the app's currency settings. A missing field throws, and the catch then
				// leaves the rest of the row as it was.
				holder.per_night_price_text.setText(SkyscannerUtils.getFormattedCurrency(hotelAgentPricesList.get(position).getDouble("price_per_room_night"), dataApplication));
				holder.total_price_text.setText(SkyscannerUtils.getFormattedCurrency(hotelAgentPricesList.get(position).getDouble("price_total"), dataApplication));
				
				HotelAgentBean agentBean = hotelAgentBeanHash.get(hotelAgentPricesList.get(position).getInt("id"));
				if (agentBean != null) {
					String imageUrl = agentBean.getImageUrl(); 
					this.imageLoader.DisplayImage(imageUrl, holder.hotel_agent_image , imageWidth, imageHeight);			
				} else {
					// Clearing the image matters because a recycled row would otherwise keep the
					// previous agent's logo.
					holder.hotel_agent_image.setImageDrawable(null);
				}
				
				// The listener is replaced on every bind, so a recycled row opens the deeplink of
				// the entry now at this position rather than the one it first showed.
				holder.view_deal_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// The entry's "deeplink" field is appended to the SKYSCANNER_WEB base
							// to form the page that opens.
							SkyscannerUtils.openWebDeeplink(ApiTravelDoor.SKYSCANNER_WEB + hotelAgentPricesList.get(position).getString("deeplink"), HotelAgentPricesActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
			
				if(dataApplication.getFlagLan("lan").equalsIgnoreCase("001")){
					holder.per_room_per_night_text.setText(getResources().getString(R.string.hotel_agent_per_room_night_jp));
					holder.view_deal_btn.setText(getResources().getString(R.string.hotel_detail_view_deal_jp));
				}else{
					holder.per_room_per_night_text.setText(getResources().getString(R.string.hotel_agent_per_room_night_en));
					holder.view_deal_btn.setText(getResources().getString(R.string.hotel_detail_view_deal_en));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			return convertView;
		}

	}

	/**
	 * Holds a row's child views so getView does not repeat findViewById on recycled rows.
	 */
	static class AgentPriceViewHolder {
		public TextView view_deal_btn, per_room_per_night_text,  per_night_price_text, total_price_text;
		public ImageView hotel_agent_image;
	}
	
}
