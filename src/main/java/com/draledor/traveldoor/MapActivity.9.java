package com.draledor.traveldoor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.bean.MapStoreBean;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.listview.PopupGrid;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.navigation.SKNavigationManager;
import com.zentatec.ngx.packages.SKPackageManager;
import com.zentatec.ngx.packages.SKPackageURLInfo;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.jaldevik.portal.R;
import org.json.JSONObject;

public class MapActivity extends BaseActivity implements SensorEventListener, PopupGrid.OnItemSelectedListener,
		SKMapsInitializationListener, SKAnnotationListener, SKMapSurfaceCreatedListener, SKMapTapListener,
		SKNavigationListener, SKCurrentPositionListener, SKRouteListener, SKMapVersioningListener {

	private static String lang;
	private boolean	navigationShowing;
	private RelativeLayout routing_info_layout;
	private ImageView map_route_close_img;
	
	private Button navi_stop_btn;
	private ImageView location_btn;

	private int lastPopupStoreId;
	
	private ArrayList<MapStoreBean> lastGroupedLcoStoreList;
	private ListView group_listview;
	private ProgressBar group_list_loading;
	private MultiStorePinAdapter multiStorePinAdapter;

	private String cityCode;
	String[] guideTitles;
	//Map download variables
	private boolean mapDownloaded = false;
	String mapDownloadPath = TravelDoorConstant.MAP_DOWNLOAD;

	private Context context;

	// 500 as the highest horizontal accuracy
	private static final double HIGHER_THAN_HORIZONTAL_ACCURACY = 500;

	
	
	private DataApplication dataApplication;
	private HashMap<Integer, LCO_storeBean> storeBeanHash;
	
	int	campaignCategoryId;
	private SKMapSurfaceView mapView;
	private ImageView category_btn;
	
	int[] bubbleXOffsets;
	
	private class GetStoresFromPin extends AsyncTask<String, Integer, ArrayList<MapStoreBean>>{
		
		
		@Override
		protected ArrayList<MapStoreBean> doInBackground(String... params) {
			
			// Store-id string passed unchanged to getSimpleLCO_StoreByIds.
			String StoreIds = params[0];

			CreateDatabase db = null;
			ArrayList<MapStoreBean> groupedLcoStoreList = new ArrayList<MapStoreBean>();
			
			Cursor cursor ;
			try{
				db = new CreateDatabase(context);

				LCO_storeDAO stroeDAO = new LCO_storeDAO(db.open());
				cursor = stroeDAO.getSimpleLCO_StoreByIds(StoreIds);
				if (cursor.moveToFirst()) {
					do {
						// A bad row is skipped and does not abort the whole list.
						try{
							// Column order must match the DAO query: id, name, rating, category,
							// parent category.
							MapStoreBean item = new MapStoreBean(cursor.getInt(0),//StoreId
									cursor.getString(1),//StoreName
									cursor.getFloat(2) //rating
									,cursor.getInt(3)//catid
									,cursor.getInt(4)//parentid
									);
							groupedLcoStoreList.add(item);
						}catch(Exception e){
							e.printStackTrace();
						}
						
					} while (cursor.moveToNext());

				}
				cursor.close();
			
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// The database is closed even when the query fails. The caller then gets a partial
				// or empty list.
				if (db != null)
				 db.close();
			}
			
			return groupedLcoStoreList;
		}
		 public class RatingComparator implements Comparator<MapStoreBean> {    
				@Override
				public int compare(MapStoreBean left, MapStoreBean right) {    
		            // Arguments are reversed, so the sort is descending: higher ratings come
		            // first.
		            return right.getStore_rating().compareTo(left.getStore_rating());    
		            }
		    }

		@Override
		protected void onPostExecute(ArrayList<MapStoreBean> result) {
			// An empty result hides both the list and the spinner, leaving nothing shown.
			if(result.size()>0){
				lastGroupedLcoStoreList = result;
				multiStorePinAdapter = new MultiStorePinAdapter(lastGroupedLcoStoreList);
				group_listview.setAdapter(multiStorePinAdapter);
				group_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String tempStoreName =	lastGroupedLcoStoreList.get(position).getStore_name();
						Intent i=NextIntent(StoreWithMapActivity.class);
						i.putExtra("LCO_Store_id", lastGroupedLcoStoreList.get(position).getStore_id());
						i.putExtra("map_to_detail", "map_to_detail");
						// The campaign flag is set when the name starts with the campaign prefix
						// or the category matches campaignCategoryId. Otherwise the extra is
						// absent.
						if(tempStoreName.startsWith(getString(R.string.campaign_query))){
							i.putExtra("isCampaignCategory", true);
						}else{
							if(lastGroupedLcoStoreList.get(position).getCategory_id()==campaignCategoryId){
								i.putExtra("isCampaignCategory", true);
							}
						}
						startActivity(i);
					}

				});
				multiStorePinAdapter.notifyDataSetChanged();
				
				group_listview.setVisibility(View.VISIBLE);
				group_list_loading.setVisibility(View.GONE);
					 
			}else {
				group_listview.setVisibility(View.GONE);
				group_list_loading.setVisibility(View.GONE);
			}
		}

		
		
	}
	

	@SuppressWarnings("deprecation")
	public boolean skCurrentPositionValid(SKPosition skPosition) {

		boolean validLocation = false;
		try {
			// A latitude or longitude of exactly 0.0 counts as no fix, so points on the equator or
			// the prime meridian are rejected. Any exception also yields false.
			if (skPosition.getCoordinate().getLatitude() != 0.0 && skPosition.getCoordinate().getLongitude() != 0.0)
				validLocation = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return validLocation;
	}

	/*
	 * Check whether the location is valid and has a horizontal accuracy
	 * better than the threshold
	 * 
	 * @PARAM SKPosition
	 */
	public boolean skHigherAccurayPosition(SKPosition skPosition) {
		boolean	isHigherAccuracyPositio = false;
		try {
			// Strictly below 500. An accuracy of exactly 500 is rejected.
			if (skCurrentPositionValid(skPosition)
					&& skPosition.getHorizontalAccuracy() < HIGHER_THAN_HORIZONTAL_ACCURACY
					&& skPosition.getHorizontalAccuracy() < HIGHER_THAN_HORIZONTAL_ACCURACY) {
				isHigherAccuracyPositio = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isHigherAccuracyPositio;
	}

	public void stopNavigation(boolean stopNavi) {
		navigationShowing = false;

		 mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
		 navi_stop_btn.setVisibility(View.GONE);
		 // Releases the screen-on hold held while the stop button is shown.
		 navi_stop_btn.setKeepScreenOn(false);
		 navi_stop_btn.setOnClickListener(null);
		 location_btn.setVisibility(View.VISIBLE);
		 category_btn.setVisibility(View.VISIBLE);

		SKNavigationManager.getInstance().stopNavigation();
		// Clear routes, or keep the route info visible
		if (stopNavi) {
			// true removes the routes. false stops guidance but leaves the route and its close
			// button visible.
			this.clearRoutes();
		} else {
			map_route_close_img.setVisibility(View.VISIBLE);
			routing_info_layout.setVisibility(View.VISIBLE);
		}
	}
	
	public void toStore(){
		Intent i=NextIntent(StoreWithMapActivity.class);
		// store ids above 300000 carry an offset of 300000
		if(lastPopupStoreId>300000)
		{
			// Ids above 300000 carry an offset of 300000, which is removed before the detail
			// screen gets the id. Example: 300015 is sent as 15. Exactly 300000 is sent unchanged.
			i.putExtra("LCO_Store_id", (lastPopupStoreId-300000));
		}
		else
		{
			i.putExtra("LCO_Store_id", lastPopupStoreId);
		}
		// storeBeanHash is keyed by the id with the offset still applied.
		LCO_storeBean storeBean=storeBeanHash.get(lastPopupStoreId);
		String tempStoreName = storeBean.getStore_name();
		if(tempStoreName.startsWith(getString(R.string.campaign_query))){
			i.putExtra("isCampaignCategory", true);
		}else{
			if(storeBean.getCategory_id()==campaignCategoryId){
				i.putExtra("isCampaignCategory", true);
			}
		}

		i.putExtra("map_to_detail", "map_to_detail");
		startActivity(i);
	}
	
	
	static class ViewHolder {
	    public ImageView multistore_category;
	    public TextView multistore_name;
	    public RatingBar multistore_rating;
	}

	public class MultiStorePinAdapter extends ArrayAdapter<MapStoreBean> {

		private List<MapStoreBean> groupedLcoStoreList;

		public MultiStorePinAdapter(List<MapStoreBean> groupedLcoStoreList) {
			super(context, R.layout.map_multistore_item, groupedLcoStoreList);
			this.groupedLcoStoreList = groupedLcoStoreList;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ViewHolder viewHolder;
			// reuse views
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.map_multistore_item, parent, false);
				// configure view holder
				viewHolder = new ViewHolder();
				viewHolder.multistore_category = (ImageView) rowView.findViewById(R.id.multistore_category);
				viewHolder.multistore_name = (TextView) rowView.findViewById(R.id.multistore_name);
				viewHolder.multistore_rating = (RatingBar) rowView.findViewById(R.id.multistore_rating);
				rowView.setTag(viewHolder);
			}

			else {
			    viewHolder = (ViewHolder) rowView.getTag();
			}
			// fill data
			MapStoreBean storeDTO = groupedLcoStoreList.get(position);
			// The icon depends on both the category and its parent.
			int iconID = getPopupGroupIconCat(storeDTO.getCategory_id(), storeDTO.getCategory_parentid());
			viewHolder.multistore_category.setImageResource(iconID);
			viewHolder.multistore_name.setText(storeDTO.getStore_name());

			return rowView;
		}

	}

	

	/**
	 * Vibrates for 100 ms, then shows a short toast.
	 */
	public void vibrateWithToast(int resId) {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
		Toast.makeText(MapActivity.this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resolves name against dirPath and rejects any result outside dirPath's directory, so names
	 * like "../x" throw IOException. dirPath must end with a separator. Example: dirPath
	 * "/sdcard/maps/" and name "abc.skm" give "/sdcard/maps/abc.skm". Without the trailing
	 * separator, "/sdcard/maps" plus "abc.skm" gives "/sdcard/mapsabc.skm", which lies in
	 * "/sdcard".
	 */
	private static File fileInDir(String dirPath, String name) throws IOException {
		// The "_" suffix makes the parent of the resulting path the directory itself when dirPath
		// ends with a separator.
		File dir = new File(dirPath + "_").getAbsoluteFile().getParentFile().getCanonicalFile();
		File file = new File(dirPath + name).getCanonicalFile();
		// Appending a separator stops a sibling such as "/sdcard/maps2" from passing the prefix
		// test for "/sdcard/maps".
		String prefix = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
		if (!file.getPath().startsWith(prefix)) {
			throw new IOException("Invalid map file name: " + name);
		}
		return file;
	}

	private class DownloadSKMap extends AsyncTask<String, Integer, String> {

		ProgressDialog	progressDialog;
		int		appId;

		String	mapCode;
		String	mapCoordinate;

		private DownloadSKMap(int appId) {
			this.appId = appId;
		}

		@Override
		protected String doInBackground(String... params) {
			/*
			 * initialize SKMaps library on first start
			 */
			if (!SKMaps.getInstance().isSKMapsInitialized()) {
				// SKMaps must be initialized before SKPackageManager is used below.
				TravelDoorUtils.initializeSKMapLibrary(dataApplication, TravelDoorConstant.MAP_RES,
						(byte) 1, MapActivity.this);
			}
			SKMaps.getInstance().setConnectivityMode((byte) 1);

			Log.i("DownloadSKMap", "Downloading app Id: " + appId);

			try {
				String getTotalURLString = new ApiTravelDoor().downloadFileFromURL(appId);
				String getTotalURLData = TravelDoorUtils.getDataFromInternet(getTotalURLString);

				// An empty response ends the task with "". onMapDownloaded treats this as success,
				// because only null counts as failure.
				if (getTotalURLData.length() < 1) {
					return "";
				}
				HttpURLConnection urlConnection = null;
				InputStream inputStream = null;
				OutputStream outputStream = null;
				// fetch straight away from received url
				try {

					/* Download sk maps */

					JSONObject appToDlUrlsJObj = new JSONObject(getTotalURLData);
					mapCode = appToDlUrlsJObj.getString("zentatec_mapcode"); // zentatec_mapcode
					mapCoordinate = appToDlUrlsJObj.getString("map_coordinate"); // mapcoordinate
					Log.i("DownloadSKMap", "- appToDlUrlsJObj - mapCode:" + mapCode + "  mapCoordinate:" + mapCoordinate);

					// Stores the code as received, before the substitution below replaces a short
					// code.
					dataApplication.setSKPreinstalledMapCode("Code" + appId, mapCode);
					dataApplication.setSKPreinstalledMapCoord("Coord" + appId, mapCoordinate);

					// Throws NumberFormatException if cityCode is not numeric. The enclosing catch
					// then skips the download, but the folder cleanup below still runs.
					boolean isJPMap = Integer.parseInt(cityCode) == 90;
					if (isJPMap && mapCode.length() <= 20)
						mapCode = "JP_138_3872_36_6332_137_9553_37_1849";

					SKPackageURLInfo info = SKPackageManager.getInstance().getURLInfoForPackageWithCode(mapCode,
							TravelDoorConstant.LOCAL_MAP_VERSION, isJPMap);

					HashMap<String, URL> mapDetailDlUrl = new HashMap<String, URL>();

					// The map key is the file suffix. Each file is saved as mapCode plus suffix
					// inside mapDownloadPath. HashMap gives no fixed download order.
					mapDetailDlUrl.put(".skm", new URL(info.getMapURL()));
					mapDetailDlUrl.put(".txg", new URL(info.getTexturesURL()));
					mapDetailDlUrl.put(".ngi", new URL(info.getNgiFileURL()));
					mapDetailDlUrl.put(".ngi.dat", new URL(info.getNgiDatFileURL()));

					Log.i("DownloadSKMap", "- mapDetailDlUrl -\n" + mapDetailDlUrl.toString());

					// Sum of the reported content lengths of all four files. A length of -1,
					// meaning unknown, lowers the total, so progress can pass 100.
					int totaldlFilesSize = 0;

					// Each URL is opened once here only to read its size. The download loop opens
					// it again.
					for (URL downloadURL : mapDetailDlUrl.values()) {
						urlConnection = (HttpURLConnection) downloadURL.openConnection();
						urlConnection.connect();
						totaldlFilesSize += urlConnection.getContentLength();
					}
					Log.i("DownloadSKMap", "total to download file szie " + totaldlFilesSize);

					File mapPathdir = new File(mapDownloadPath);
					if (!mapPathdir.exists())
						mapPathdir.mkdirs();

					int dataDownloaded = 0;

					// loop sk maps here
					for (Map.Entry<String, URL> eachDlMap : mapDetailDlUrl.entrySet()) {

						// a failed file transfer ends the task with null
						try {
							String outFile = eachDlMap.getKey();
							URL downloadURL = eachDlMap.getValue();

							Log.i("DownloadSKMap", "---> DOWNLOADING... " + downloadURL);

							urlConnection = (HttpURLConnection) downloadURL.openConnection();
							urlConnection.connect();

							inputStream = new BufferedInputStream(downloadURL.openStream(), 8192);

							// Output stream
							outputStream = new FileOutputStream(fileInDir(mapDownloadPath, mapCode + outFile), false);

							byte data[] = new byte[8192];
							int count;
							while ((count = inputStream.read(data)) != -1) {
								dataDownloaded += count;
								// The 100L keeps the product a long. In int, dataDownloaded * 100
								// overflows once about 21 MB have been read. Example: 25,000 of
								// 100,000 bytes gives 25. A total of 0 throws ArithmeticException,
								// which the per-file catch turns into a null result.
								long publishValue = (dataDownloaded * 100L) / totaldlFilesSize;
								publishProgress((int) publishValue);
								outputStream.write(data, 0, count);
							}

							Log.i("DownloadSKMap", "---> DOWNLOADED ABOVE URL ENDED... ");
						} catch (Exception e) {
							e.printStackTrace();
							// Any failure on one file ends the task with null. The finally blocks
							// still close the streams, but the folder cleanup is skipped and
							// onMapDownloaded leaves the map untouched.
							return null;
						}

						outputStream.flush();
						outputStream.close();
						inputStream.close();
					}

					// loop sk maps ends here ------------

					SKPackageManager.getInstance().addOfflinePackage(mapDownloadPath, mapCode);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					try {
						if (outputStream != null)
							outputStream.close();
						if (inputStream != null)
							inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (urlConnection != null)
						urlConnection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// delete the city's android_map and map_routing folders
			try {

				// Runs after both success and non-fatal failure. Only a per-file transfer error
				// returns before this.
				File lcoDir = new File(TravelDoorConstant.ROOT_APP_PATH + "/" + lang + "/" + cityCode);
				TravelDoorUtils.deleteDir(new File(lcoDir, "android_map"));
				TravelDoorUtils.deleteDir(new File(lcoDir, "map_routing"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		protected void onMapDownloaded(String result) {
			progressDialog.dismiss();
			// Only a null result counts as failure. Both a finished download and an early "" reach
			// this branch.
			if(result != null){
				mapDownloaded = true;
		
			SKCoordinate storeLocation	=TravelDoorUtils.stringToSKCoord(mapCoordinate);

				mapView.animateToLocation(storeLocation, 0);
				
				// The Oahu app zooms in closer than every other city.
				if(appId == TravelDoorConstant.OAHU_APPID){
					mapView.setZoom(17.5f);
				}else
					mapView.setZoom(16);
					
				
														}
		}

		protected void updateDownloadProgress(Integer... progress) {
			int prog = progress[0];
			if (prog >= 100) {
				// "001" selects the Japanese strings. Any other value uses English.
				if (lang.equals("001"))
					progressDialog.setMessage(MapActivity.this.getText(R.string.select_country_unzip_jp));
				else
					progressDialog.setMessage(MapActivity.this.getText(R.string.select_country_unzip_en));
				progressDialog.setProgress(100);
			}
			else {
				if (lang.equals("001"))
					progressDialog.setMessage(MapActivity.this.getText(R.string.general_download_progress_jp));
				else
					progressDialog.setMessage(MapActivity.this.getText(R.string.general_download_progress_en));

				progressDialog.setProgress(prog);
			}
			progressDialog.setMessage(TravelDoorUtils.getStringWithLan(MapActivity.this,
					"general_download_progress_", lang));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MapActivity.this);

			progressDialog.setTitle(TravelDoorUtils.getStringWithLan(MapActivity.this, "map_routing_download_", lang));
			progressDialog.setMessage(TravelDoorUtils.getStringWithLan(MapActivity.this,
					"general_download_progress_", lang));
			progressDialog.setProgress(0);
			// A null format hides the "current/max" numbers beside the bar, leaving only the
			// percentage.
			progressDialog.setProgressNumberFormat(null);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The dialog cannot be dismissed while the task runs. Only onMapDownloaded closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateDownloadProgress(values);
		}

		@Override
		protected void onPostExecute(String result) {
			onMapDownloaded(result);
		}

	}

}
