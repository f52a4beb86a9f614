/*
 * Turns a list of stores into campaign pop-up rows, each with a thumbnail, a shortened store name
 * and the store's coupon label looked up by store id in the supplied map. City and language codes
 * are read once from the application object at construction and reused for image paths and click
 * callbacks. Rows are recycled through a ViewHolder. Tapping a row hands the store id and city
 * code back to the owning TopActivity.
 */
package com.draledor.traveldoor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.traveldoor.TopActivity;
import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.LCO_storeBean;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.jaldevik.portal.R;

public class CampaignListAdapter extends BaseAdapter {

	private static final String TAG = CampaignListAdapter.class.getSimpleName();
	TopActivity activity;
	HashMap<Integer, CouponBean> couponsByStoreId;
	ArrayList<LCO_storeBean> stores;
	private String languageCode;
	private String cityCode;

	public CampaignListAdapter(TopActivity activity, ArrayList<LCO_storeBean> stores, HashMap<Integer, CouponBean>  couponsByStoreId) {
		super();
		this.activity = activity;
		this.stores = stores;
		this.couponsByStoreId = couponsByStoreId;
		DataApplication dataApp = (DataApplication) activity.getApplication();
		this.cityCode = dataApp.getCityCode("CityCode");
		this.languageCode = dataApp.getFlagLan("lan");
	}

	@Override
	public int getCount() {
		return stores.size();
	}

	@Override
	public Object getItem(int position) {
		return stores.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the store's database _id, not the list position.
		return stores.get(position).get_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for new rows; recycled rows reuse the holder
		// stored in the view's tag, avoiding repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) activity .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.campaign_pop_up_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.imageview_campaign_item);
			holder.title = (TextView) convertView.findViewById(R.id.textview_campaign_item_title);
			holder.description = (TextView) convertView.findViewById(R.id.textview_campaign_item_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LCO_storeBean store = stores.get(position);
		// small_image1 can hold a comma-separated list, and only the first name is used; a value
		// without commas yields itself.
		String smallImages = store.getSmall_image1();
		String[] smallArray = smallImages.split(",");
		String imagePath = new TravelDoorConstant().path_lco_store(cityCode, languageCode) + smallArray[0];
		// Without storage access, or when the file cannot be decoded, the row shows the noimage
		// placeholder.
		if (TravelDoorUtils.canAccessStorage(activity)) {
			Bitmap bmp = BitmapFactory.decodeFile(imagePath);
			if (bmp != null) {
				holder.image.setImageBitmap(bmp);
			}else {
				holder.image.setImageResource(R.drawable.noimage);
			}
		}else {
			holder.image.setImageResource(R.drawable.noimage);
		}
		String storeName = store.getStore_name();
		// A 20-character name becomes its first 15 characters plus "...", 18 in all; names of up
		// to 16 characters are shown whole.
		if (storeName.length() > 16) {
			holder.title.setText(storeName.substring(0, 15) + "...");
		} else {
			holder.title.setText(storeName);
		}
		CouponBean coupon = couponsByStoreId.get(store.get_id());
		// Stores with no entry in the map get an empty description.
		String label = coupon == null ? "" : coupon.getCoupon_label();
		// Same rule as the title, with limits 24 and 23: a 30-character label shows its first 23
		// characters and "...".
		if (label.length() > 24) {
			holder.description.setText(label.substring(0, 23)+ "...");
		}else {
			holder.description.setText(label);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onPopUpCampaignSelected(store.get_id(), cityCode);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
		TextView description;
	}

}
