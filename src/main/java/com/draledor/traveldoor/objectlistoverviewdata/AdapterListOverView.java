/*
 * Backs an Android list of OverviewDataObject items, each shown as a header with a body text that
 * can be collapsed. getView inflates a row or reuses one, fills both text views from the item, and
 * shows or hides the body according to the item's showLogic flag. Tapping the header flips that
 * flag and the body's visibility together, so the flag is the state that later rebinds of the row
 * restore.
 */
package com.draledor.traveldoor.objectlistoverviewdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.jaldevik.portal.R;

public class AdapterListOverView extends BaseAdapter {

	private Context						context;
	private ArrayList<OverviewDataObject>	arrayListData;

	public AdapterListOverView() {
	}

	public AdapterListOverView(Context context, ArrayList<OverviewDataObject> arrData) {
		this.arrayListData = arrData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return arrayListData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrayListData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup arg2) {
		// A recycled row arrives as a non-null v, so the layout is inflated only for new rows.
		// Because a reused row still holds the previous item's text and visibility, every view is
		// overwritten below.
		if (v == null)
			v = LayoutInflater.from(context).inflate(R.layout.countryoverview_detail_item, null);
		final OverviewDataObject data = (OverviewDataObject) getItem(pos);
		if (data != null) {
			TextView headerTextView = (TextView) v.findViewById(R.id.countryoverview_detail_header);
			final TextView bodyTextView = (TextView) v.findViewById(R.id.countryoverview_detail_info);
			// Tapping the header toggles the body text
			headerTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new flag is the inverse of the stored one. For example, true hides the
					// body and stores false.
					boolean isShow = false;
					if (data.isShowLogic()) {
						bodyTextView.setVisibility(View.GONE);
						isShow = false;
					} else {
						isShow = true;
						bodyTextView.setVisibility(View.VISIBLE);
					}
					data.setShowLogic(isShow);
				}
			});
			if (headerTextView != null) {
				headerTextView.setText(data.getHeader());
			}
			if (bodyTextView != null) {
				bodyTextView.setText(data.getBodyData());
			}
			// Visibility is set from the item rather than left as the recycled row had it, because
			// the listener changes it only on taps.
			if (data.isShowLogic()) {
				bodyTextView.setVisibility(View.VISIBLE);
			} else {
				bodyTextView.setVisibility(View.GONE);
			}
		}
		return v;
	}
}
