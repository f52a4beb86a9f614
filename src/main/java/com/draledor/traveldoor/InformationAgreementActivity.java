/*
 * Shows the user agreement title and text, both from _jp resources when the language flag is "001"
 * and from _en resources otherwise.
 */
package com.draledor.traveldoor;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;

import jp.co.jaldevik.portal.R;

public class InformationAgreementActivity extends BaseActivity {
    private DataApplication dataApplication;

    /**
     * Needs dataApplication to be set first, which onCreate does just before calling it.
     */
    private void init() {
        ImageView backButton = findViewById(R.id.information_agreement_back);
        backButton.setOnClickListener(this);

        TextView titleText = findViewById(R.id.information_agreement_title);
        TextView contentText = findViewById(R.id.information_agreement_content);

        if (dataApplication.getFlagLan("lan").equals("001")) {
            titleText.setText(getText(R.string.infomation_about_agreement_jp));
            contentText.setText(getText(R.string.info_content_agreement_jp));
        } else {
            titleText.setText(getText(R.string.infomation_about_agreement_en));
            contentText.setText(getText(R.string.info_content_agreement_en));
        }
    }

    /**
     * Calls finish, then the default back handling. The header back button reaches onClick and
     * calls finish directly instead.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.information_agreement_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information_agreement);
        dataApplication = (DataApplication) getApplication();
        init();
    }

    @Override
    protected void onStart() {
        trackFirebaseAnalyticsEvent("pages_others", "pages_others", "Precautions");
        super.onStart();
    }
}
