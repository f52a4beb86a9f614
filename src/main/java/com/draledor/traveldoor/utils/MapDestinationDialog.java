/*
 * Shows a three-row chooser for a map destination (current location, dropped pin, favourite
 * location) and passes the tap to the matching abstract callback, which a subclass implements. The
 * two constructor flags grey out the current-location and favourite rows, both in their icons and
 * in getView's row styling. onCreateDialog chooses labels from Japanese or English resources
 * according to the application's language flag.
 */
package com.draledor.traveldoor.utils;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import jp.co.jaldevik.portal.R;

public abstract class MapDestinationDialog extends DialogFragment{
	   Resources resources;
	
	public abstract void currentLocation();
	   public abstract void dropPin();
	public abstract void favoriteLocation();
	
   boolean currentLocationEnabled = false;
   boolean favoriteLocationEnabled = false;
	
	public MapDestinationDialog(boolean currentLocationEnabled,
			boolean favoriteLocationEnabled) {
		super();
		this.currentLocationEnabled = currentLocationEnabled;
		this.favoriteLocationEnabled = favoriteLocationEnabled;
	}

	@Override
   public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		resources = getActivity().getResources();
     String choose_location = resources.getString(R.string.map_choose_location_jp);
     String current_location = resources.getString(R.string.map_current_location_jp);
     String dpin = resources.getString(R.string.map_dropped_pin_jp);
     String floc = resources.getString(R.string.map_fav_location_jp);
   // Any language flag other than "001" switches all four labels to English. getFlagLan must not
   // return null here.
   if(!((DataApplication)getActivity().getApplication()).getFlagLan("lan").equals("001")){
     	choose_location = resources.getString(R.string.map_choose_location_en);
     	current_location = resources.getString(R.string.map_current_location_en);
     	dpin = resources.getString(R.string.map_dropped_pin_en);
     	floc = resources.getString(R.string.map_fav_location_en);
   }
     
     
     // getView's position checks and onClick's index dispatch both rely on this row order, so
     // reordering the rows means changing all three.
     final Item[] items = {
   	   new Item(current_location, (currentLocationEnabled) ? R.drawable.map_des_currentloc : R.drawable.map_des_currentloc_grey),
   	   new Item(dpin, R.drawable.map_des_droppedpin),
   	   new Item(floc, (favoriteLocationEnabled) ? R.drawable.map_des_favloc : R.drawable.map_des_favloc_grey)};
       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
       // Converts 12 dp to pixels for the title padding, e.g. 24 px on a display with density 2.0.
       float scaledPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, resources.getDisplayMetrics());
       TextView titleView = new TextView(getActivity());
       titleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
       titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
       titleView.setPadding((int)scaledPx, (int)scaledPx, (int)scaledPx, (int)scaledPx);
       titleView.setText(choose_location);
       builder.setCustomTitle(titleView);
       
       ListAdapter adapter = new ArrayAdapter<Item>(getActivity(), R.layout.map_des_dialog_item, R.id.map_des_item_text, items) {
  		     @Override
  			public View getView(int position, View convertView, ViewGroup parent) {
  		       LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		       // A fresh row is inflated on every call instead of reusing convertView, so the grey
  		       // styling of a disabled row cannot carry over to another row.
  		       View rowView = inflater.inflate(R.layout.map_des_dialog_item, parent, false);
  		       TextView textView = (TextView) rowView.findViewById(R.id.map_des_item_text);
  		       ImageView imageView = (ImageView) rowView.findViewById(R.id.map_des_item_image);
  		       // Positions 0 and 2 are the current-location and favourite rows; the dropped-pin
  		       // row is never greyed.
  		       if((position == 0 && !currentLocationEnabled) || (position == 2 && !favoriteLocationEnabled)){
  		     	  rowView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey));
  		     	  textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.flight_ticket_set_condition_text_grey));
  		       }
  		       
  		       textView.setText(items[position].text);
  		       imageView.setBackground(TravelDoorUtils.getDrawable(resources, items[position].icon, null));
  		       return rowView;
  		     }
  		   };
       
       builder.setAdapter(adapter, 
           new DialogInterface.OnClickListener() {	   
			
			// Dispatch depends on the tapped position alone: 0 and 1 have their own callbacks, and
			// any other index goes to favoriteLocation.
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					currentLocation();
				} else if(which == 1) {
					dropPin();
				} else {
					favoriteLocation();
				}
			}

           });
       return builder.create();
   }

	public static class Item{
		public final String text;
		public final int icon;
		public Item(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}
		@Override
		public String toString() {
			return text;
		}
	}  

}
