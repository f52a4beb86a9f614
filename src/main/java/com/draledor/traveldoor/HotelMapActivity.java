/*
 * Shows a full-screen map centred on one hotel with a red marker, using the "hotelLat", "hotelLng"
 * and "hotelName" intent extras. onCreate reads the extras, sets the header and back button, and
 * asks the map fragment for its map. onMapReady then zooms the camera and adds the marker. The map
 * request can start from both onCreate and onResume, and a flag keeps it to one request.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draledor.traveldoor.utils.DataApplication;

import jp.co.jaldevik.portal.R;

public class HotelMapActivity extends FragmentActivity implements OnMapReadyCallback {

	GoogleMap googleMap;
	private Double hotelLat,hotelLng;
	private String hotelName;
	private ImageView gmap_back;
	private TextView gmap_header_text;
	
	private DataApplication da;
	/**
	 * Set once getMapAsync is called, so the onResume call made before the map arrives does not
	 * request it a second time and add a second marker.
	 */
	private boolean mapRequested;

	private void init(){
		this.gmap_back = (ImageView)findViewById(R.id.gmap_back);
		this.gmap_header_text = (TextView)findViewById(R.id.gmap_header_text);

		this.gmap_header_text.setText(hotelName);

		this.gmap_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}
	
	private void setUpMapIfNeeded() {

		
		if (googleMap == null && !mapRequested) {
			mapRequested = true;
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simple_gmap);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		da = (DataApplication)getApplication();
		
		Intent intent = getIntent();

		// Absent coordinates default to 0, which places the marker at latitude 0, longitude 0.
		this.hotelLat = intent.getDoubleExtra("hotelLat",0);
		this.hotelLng =intent.getDoubleExtra("hotelLng",0);
		this.hotelName = intent.getStringExtra("hotelName");

		Log.i("Position","LatLng: " + hotelLat + " , " + hotelLng);

		// Comes after the extras are read because init copies hotelName into the header.
		init();
		
		setUpMapIfNeeded();


	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		if (googleMap != null) {

			LatLng position = new LatLng(hotelLat, hotelLng);
			
			// Zoom level 15 is close enough to show the streets around the hotel.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15));

			//set the marker
			googleMap.addMarker(new MarkerOptions().position(position)
											
					.icon(BitmapDescriptorFactory
							.defaultMarker(BitmapDescriptorFactory.HUE_RED)));


			
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
