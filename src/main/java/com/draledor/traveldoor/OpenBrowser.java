/*
 * Opens the "url" extra, or a built-in default when the extra is absent, in an external viewer; it
 * logs the URL, swallows any launch failure and finishes at once either way.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class OpenBrowser extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = getIntent();

        String url = "http://www.appmaker.example/ja/";

        if(data.hasExtra("url"))
            url=data.getStringExtra("url");

        Log.i("OpenBrowser", "URL: "+url);

        Uri urlNavigate = Uri.parse(url);

        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, urlNavigate));
        }
        catch(Exception e){
            e.printStackTrace();
        }

        finish();
    }
}
