/*
 * Shows a hotel's name as the header and its description as scrollable body text, taken from the
 * "hotelName" and "hotelDescription" intent extras. onCreate sets the layout, then init finds the
 * views and reads the extras, and settingText copies them into the views. settingText therefore
 * depends on init having run first.
 */
package com.draledor.traveldoor;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.jaldevik.portal.R;

public class HotelDetailsDescriptionActivity extends BaseActivity {
    
    ImageView backButton;
    TextView headerText, contentText;
    String hotelName, hotelDescription;
    
    private void init() {
        backButton = (ImageView)findViewById(R.id.simpletvlayout_back);
        headerText = (TextView)findViewById(R.id.simpletvlayout_header_text);
        contentText = (TextView)findViewById(R.id.simpletvlayout_text);
        // Lets a long description scroll inside the TextView itself.
        contentText.setMovementMethod(new ScrollingMovementMethod());
        
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        hotelName = getIntent().getStringExtra("hotelName");
        hotelDescription = getIntent().getStringExtra("hotelDescription");
    }
    
    private void settingText() {
        // A missing extra leaves the field null, which TextView shows as empty text.
        this.headerText.setText(hotelName);
        this.contentText.setText(hotelDescription);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_layout_textview);
        
        this.init();
        this.settingText();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    
    
    
}
