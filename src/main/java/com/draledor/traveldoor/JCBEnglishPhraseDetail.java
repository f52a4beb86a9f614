/*
 * Lists the phrases of one category as rows of Japanese and foreign text. init reads key, appId
 * and identify from the intent and derives resource names from them. It loads string arrays into
 * parallel lists, with a third list only for a fixed set of ids. It then removes each row whose
 * foreign entry is empty and attaches EnglishPhraseAdapter. getView reads all lists at the same
 * position, so they must stay aligned. onStart logs a page event using the "tracker" extra.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.jaldevik.portal.R;

public class JCBEnglishPhraseDetail extends BaseActivity {
	private int appId = 0;
	/**
	 * Parallel lists indexed by row. JapList backs the adapter, so its size sets the row count.
	 * EngList and JapList2, when filled, must be at least as long.
	 */
	private List<String> JapList = new ArrayList<String>(), EngList = new ArrayList<String>(), JapList2 = new ArrayList<String>();
	private Intent thisIntent;
	private String identify="";
	private EnglishPhraseAdapter englishPhraseAdapter;
	/**
	 * Replaced in onStart by the "tracker" extra.
	 */
	private String AnalyticString = "JCB English Phrases";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.simple_listview);
		init();
		
	}
	
	
	public void init() {
		ImageView backButton = (ImageView) this.findViewById(R.id.simplelist_back);
		TextView header_text = (TextView) this.findViewById(R.id.simplelist_header_text);
		ListView listView  = (ListView) this.findViewById(R.id.simplelist_listview);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		thisIntent = getIntent();
        appId = thisIntent.getIntExtra("appId", 0);
        // Must be non-null whenever "key" is present, because equalsIgnoreCase is called on it
        // below.
        identify = thisIntent.getStringExtra("identify");
        
        
		if (thisIntent.hasExtra("key")) {
			String key = thisIntent.getStringExtra("key");
			String indexJap="", indexEng="";
			// For the six known suffixes, the Japanese array is key + "_jp1" and the header comes
			// from a named string. Any other identify uses key itself and leaves the header
			// unchanged. For example, key "jcb_korean_greeting" reads "jcb_korean_greeting_jp1"
			// and "jcb_korean_greeting_en".
			if(identify.equalsIgnoreCase("_greeting")){
				indexJap = key + "_jp1";
				header_text.setText(getResources().getString(getResources().getIdentifier("jcb_english_greeting", "string", getPackageName())));
			}else if(identify.equalsIgnoreCase("_freq_used")){
				indexJap = key + "_jp1";
				header_text.setText(getResources().getString(getResources().getIdentifier("jcb_english_freq_used", "string", getPackageName())));
			}else if(identify.equalsIgnoreCase("_food")){
				indexJap = key + "_jp1";
				header_text.setText(getResources().getString(getResources().getIdentifier("jcb_english_food", "string", getPackageName())));
			}else if(identify.equalsIgnoreCase("_attractions")){
				indexJap = key + "_jp1";
				header_text.setText(getResources().getString(getResources().getIdentifier("jcb_english_attractions", "string", getPackageName())));
			}else if(identify.equalsIgnoreCase("_shopping")){
				indexJap = key + "_jp1";
				header_text.setText(getResources().getString(getResources().getIdentifier("jcb_english_shopping", "string", getPackageName())));
			}else if(identify.equalsIgnoreCase("_hotel")){
				indexJap = key + "_jp1";
				header_text.setText(getResources().getString(getResources().getIdentifier("jcb_english_hotel", "string", getPackageName())));
			}else{
				indexJap = key;
			}
			indexEng = key + "_en";
        	try {
        		
        		// getIdentifier returns 0 for an unknown name, and getStringArray then throws. The
        		// catch below skips everything, including setAdapter, so the list stays empty.
        		String arrays[] = getResources().getStringArray(getResources().getIdentifier(indexJap, "array", getPackageName()));
        		List<String> tmpList = Arrays.asList(arrays);
        		for (int i = 0; i < tmpList.size(); i++) {
        			JapList.add(tmpList.get(i));
				}
        	
        		String arrays2[] = getResources().getStringArray(getResources().getIdentifier(indexEng, "array", getPackageName()));
        		List<String> tmpList2 = Arrays.asList(arrays2);
        		for (String	s	: tmpList2) {
        			EngList.add(s);
				}
        	
        		// Only these seven ids load the secondary array key + "_jp" into JapList2. For the
        		// rest it stays empty, and getView never reads it.
        		if(appId == 192||appId == 196||appId == 187||
        			appId == 194||appId == 182||appId == 197||
        			appId == 184){

        			String indexJap_local = key + "_jp";
        			String arrays3[] = getResources().getStringArray(getResources().getIdentifier(indexJap_local, "array", getPackageName()));
        			List<String> tmpList3 = Arrays.asList(arrays3);
            		for (String	s	: tmpList3) {
            			JapList2.add(s);
    				}
            	}
        	
	        	
	        	// Removing an element shifts later ones down, so i-- rechecks the same index. For
	        	// example, EngList ["a","","b"] drops index 1, i returns to 1, and "b" is kept.
	        	// The Japanese lists lose the same index only when they are non-empty, which keeps
	        	// rows aligned.
	        	for (int i = 0; i < EngList.size(); i++) {
	        		if(EngList.get(i).isEmpty()){
	        			EngList.remove(i);
	        			if(JapList.size()!=0){
	        				JapList.remove(i);
	        			}
	        			if(JapList2.size()!=0){
	        				JapList2.remove(i);
						}
	        			i--;
	        		}
				}
	        	
	        	
	        	// Created only after the lists are final, so the first layout pass sees the pruned
	        	// rows.
	        	englishPhraseAdapter  = new EnglishPhraseAdapter(this);
		    	listView.setAdapter(englishPhraseAdapter);
		    	englishPhraseAdapter.notifyDataSetChanged();
		    	
        	} catch (Exception e) {
        		e.printStackTrace();
			}
        	
        	
        } 
	}
	
	
	@Override
	protected void onStart() {
		
		// The intent is read here rather than in init. appId comes from DataApplication, as in
		// JCBEnglishPhrase, not from the extra.
		AnalyticString = thisIntent.getStringExtra("tracker");
		
		// Same index rule as JCBEnglishPhrase: appId - 176 indexes listCityName, for ids from 176.
		int appId = dataApplication.getCurrentAppId("CurrentAppId");
		String[] tmp = getResources().getStringArray(R.array.listCityName);

		if (appId >= 176) {
			this.trackFirebaseAnalyticsEvent("pages_content", 
					AnalyticString, 
					tmp[appId-176]);
		}
		
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	
	
	@Override
	public void onBackPressed() {
		finish();
	}


	public class EnglishPhraseAdapter extends ArrayAdapter<String> {
	    private Context context;

	    public EnglishPhraseAdapter(Context context) {
	        super(context, R.layout.jcbenglish_item, JapList);
	        this.context = context;
	    }

	    /**
	     * Reuses recycled rows through the holder stored in the view tag, avoiding three
	     * findViewById calls per bind.
	     */
	    public View getView(int position, View convertView, ViewGroup parent){
	    	EnglishPhraseViewHolder holder;
	        if (convertView  == null) {
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.jcbenglish_item, parent, false);
	            holder = new EnglishPhraseViewHolder();
	            holder.jcbenglish_item_jap_text  = (TextView) convertView.findViewById(R.id.jcbenglish_item_jap_text);
	            holder.jcbenglish_item_jap_text2  = (TextView) convertView.findViewById(R.id.jcbenglish_item_jap_text2);
	            holder.jcbenglish_item_eng_text  = (TextView) convertView.findViewById(R.id.jcbenglish_item_eng_text);
	         
	            convertView.setTag(holder);
	        }else{
	        	holder = (EnglishPhraseViewHolder) convertView.getTag();
	        }
	        
	        try {
	        	// Visibility is set on every bind because a recycled row keeps the state of its
	        	// previous position. An empty secondary entry hides the line.
	        	if(appId == 192||appId == 196||appId == 187||
	        			appId == 194||appId == 182||appId == 197||
	        			appId == 184){
	        		if(!JapList2.get(position).equalsIgnoreCase("")){
	        			holder.jcbenglish_item_jap_text2.setVisibility(View.VISIBLE);
	        		}else{
	        			holder.jcbenglish_item_jap_text2.setVisibility(View.GONE);
	        		}
	        		holder.jcbenglish_item_jap_text2.setText(JapList2.get(position));
	        	}
	        	 
	            // An index beyond either list throws, and the catch leaves that row with whatever
	            // text the recycled view held.
	            holder.jcbenglish_item_jap_text.setText(JapList.get(position));
	            holder.jcbenglish_item_eng_text.setText(EngList.get(position));
	        } catch (Exception e) {
	        	e.printStackTrace();
			}
	        return convertView;
	    }
	    
	}
	/**
	 * Caches the three TextViews of one row layout, attached to the row through setTag.
	 */
	static class EnglishPhraseViewHolder {
		public TextView jcbenglish_item_jap_text, jcbenglish_item_jap_text2, jcbenglish_item_eng_text;
	}
	
	
}
