/*
 * Collects an optional tour request (date, number of visitors, contact preference and the
 * representative's details) and hands it to an email app through a chooser. init binds the views,
 * labels them in Japanese when the "lan" flag is "001" and in English otherwise, reads the tour
 * name and recipient address from the launching intent, and routes every click to onClick. The
 * date is picked in FlightCalendarActivity and comes back through onActivityResult. The visitor
 * count, contact choice and date live in fields that onClick updates, and the send button checks
 * them in a fixed order before building the subject and body from the same fields.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.SkyscannerUtils;

import jp.co.jaldevik.portal.R;

public class OptionalTourEmailActivity extends BaseActivity {
    private ImageView tour_form_back, visitor_minus_img, visitor_plus_img;
    private TextView tour_form_text, optional_tour_name_text, optional_tour_date_text, visitor_text,
            no_of_visitor_text, contact_preference_text, optional_tour_notes;
    private Button email_btn, telephone_btn, send_email_btn;
    private LinearLayout optional_tour_date_linear;
    private EditText rep_name_text, rep_tel_text, rep_email_text;

    /**
     * Empty defaults let the subject and body still be formatted when the intent has no tour name
     * or no date has been picked. tourDate holds the raw date string from the calendar, not the
     * formatted text shown on screen.
     */
    private String tourName = "", mailAddress = "", tourDate = "";
    /**
     * Starts at 1, and onClick never lets it go below 1. The minus icon is grey at 1 and green
     * above 1.
     */
    private int noOfVisitor = 1;
    /**
     * true means contact by email. It decides whether sending requires a telephone number or a
     * valid email address, and which contact label goes into the mail body.
     */
    private boolean emailSelected = true;

    /**
     * Copied from dataApplication at the end of init and used only as the last argument of the
     * alert calls in onClick.
     */
    private DataApplication da;

    /**
     * Request code used both to start the calendar and to recognise its result in
     * onActivityResult.
     */
    public static final int UPDATE_TOUR_DATE = 12052;

    /**
     * Set once in init from the language flag. It selects the alert texts and the date format,
     * while getMailBody, getMailTitleHead and the chooser title read the flag again instead.
     */
    private boolean isJap = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optional_tour_email);

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void init() {
        tour_form_back = (ImageView) findViewById(R.id.tour_form_back);
        tour_form_text = (TextView) findViewById(R.id.tour_form_text);
        optional_tour_name_text = (TextView) findViewById(R.id.optional_tour_name_text);
        optional_tour_date_text = (TextView) findViewById(R.id.optional_tour_date_text);
        visitor_text = (TextView) findViewById(R.id.visitor_text);
        no_of_visitor_text = (TextView) findViewById(R.id.no_of_visitor_text);
        contact_preference_text = (TextView) findViewById(R.id.contact_preference_text);
        email_btn = (Button) findViewById(R.id.email_btn);
        telephone_btn = (Button) findViewById(R.id.telephone_btn);
        optional_tour_date_linear = (LinearLayout) findViewById(R.id.optional_tour_date_linear);
        visitor_minus_img = (ImageView) findViewById(R.id.visitor_minus_img);
        visitor_plus_img = (ImageView) findViewById(R.id.visitor_plus_img);
        rep_name_text = (EditText) findViewById(R.id.rep_name_text);
        rep_tel_text = (EditText) findViewById(R.id.rep_tel_text);
        rep_email_text = (EditText) findViewById(R.id.rep_email_text);
        optional_tour_notes = (TextView) findViewById(R.id.optional_tour_notes);
        send_email_btn = (Button) findViewById(R.id.send_email_btn);

        if (dataApplication.getFlagLan("lan").equals("001")) {
            // The tour name field first shows the header text as a placeholder; the "tour_name"
            // extra below replaces it when present.
            optional_tour_name_text.setText(getResources().getString(R.string.tour_form_header_jp));
            tour_form_text.setText(getResources().getString(R.string.tour_form_header_jp));
            optional_tour_date_text.setHint(getResources().getString(R.string.tour_form_date_hint_jp));
            visitor_text.setText(getResources().getString(R.string.tour_form_no_of_attendees_jp));
            contact_preference_text.setText(getResources().getString(R.string.tour_form_contact_option_jp));
            email_btn.setText(getResources().getString(R.string.tour_form_via_email_jp));
            telephone_btn.setText(getResources().getString(R.string.tour_form_via_phone_jp));
            rep_name_text.setHint(getResources().getString(R.string.tour_form_rep_name_jp));
            rep_tel_text.setHint(getResources().getString(R.string.tour_form_phone_no_jp));
            rep_email_text.setHint(getResources().getString(R.string.tour_form_email_address_jp));
            optional_tour_notes.setText(getResources().getString(R.string.tour_form_notes_jp));
            send_email_btn.setText(getResources().getString(R.string.tour_form_submit_jp));
            isJap = true;
        } else {
            optional_tour_name_text.setText(getResources().getString(R.string.tour_form_header_en));
            tour_form_text.setText(getResources().getString(R.string.tour_form_header_en));
            optional_tour_date_text.setHint(getResources().getString(R.string.tour_form_date_hint_en));
            visitor_text.setText(getResources().getString(R.string.tour_form_no_of_attendees_en));
            contact_preference_text.setText(getResources().getString(R.string.tour_form_contact_option_en));
            email_btn.setText(getResources().getString(R.string.tour_form_via_email_en));
            telephone_btn.setText(getResources().getString(R.string.tour_form_via_phone_en));
            rep_name_text.setHint(getResources().getString(R.string.tour_form_rep_name_en));
            rep_tel_text.setHint(getResources().getString(R.string.tour_form_phone_no_en));
            rep_email_text.setHint(getResources().getString(R.string.tour_form_email_address_en));
            optional_tour_notes.setText(getResources().getString(R.string.tour_form_notes_en));
            send_email_btn.setText(getResources().getString(R.string.tour_form_submit_en));
            isJap = false;
        }

        // Without this extra the placeholder stays in its original colour and tourName stays
        // empty, so the subject ends with a trailing space.
        if (getIntent().hasExtra("tour_name")) {
            tourName = getIntent().getStringExtra("tour_name");
            optional_tour_name_text.setText(tourName);
            optional_tour_name_text.setTextColor(ContextCompat.getColor(this, R.color.black));
        }

        if (getIntent().hasExtra("mail_address")) {
            // Used as the only EXTRA_EMAIL recipient. If the extra is absent, the recipient list
            // holds one empty string.
            mailAddress = getIntent().getStringExtra("mail_address");
        }

        setVisitorText(noOfVisitor);

        // Each of these views is handled in onClick, which calls super.onClick before switching on
        // the view id.
        tour_form_back.setOnClickListener(this);
        optional_tour_date_linear.setOnClickListener(this);

        visitor_minus_img.setOnClickListener(this);
        visitor_plus_img.setOnClickListener(this);

        email_btn.setOnClickListener(this);
        telephone_btn.setOnClickListener(this);

        send_email_btn.setOnClickListener(this);

        // Set before the user can tap send, because every validation alert passes da.
        da = dataApplication;

        rep_email_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search/done action or an Enter key-down submits the form
                boolean pressed = false;
                // Returning true consumes the IME action or Enter key-down after it has triggered
                // the send button. Any other action returns false, so the keyboard's default
                // handling still runs.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    send_email_btn.performClick();
                    pressed = true;
                }
                return pressed;
            }
        });
    }

    private void setVisitorText(int mNum) {
        no_of_visitor_text.setText(mNum + "");
    }

    /**
     * Fills the language's body format resource with seven positional arguments in this order:
     * tour name, raw date, visitor count, contact-method label, name, telephone and email as
     * typed. The format string must expect this order. Telephone and email are both included
     * whichever contact method is chosen.
     */
    private String getMailBody() {
        int email_body;
        String contact_option;
        if (dataApplication.getFlagLan("lan").equals("001")) {
            email_body = R.string.tour_email_body_jp;
            // The hint strings of the email and telephone fields double as the label for the
            // chosen contact method.
            contact_option = (emailSelected) ? getResources().getString(R.string.tour_form_email_address_jp) : getResources().getString(R.string.tour_form_phone_no_jp);
        } else {
            email_body = R.string.tour_email_body_en;
            contact_option = (emailSelected) ? getResources().getString(R.string.tour_form_email_address_en) : getResources().getString(R.string.tour_form_phone_no_en);
        }

        String email_body_tmp = getResources().getString(email_body, tourName,
                tourDate, noOfVisitor, contact_option,
                rep_name_text.getText().toString(),
                rep_tel_text.getText().toString(),
                rep_email_text.getText().toString());

        return email_body_tmp;
    }

    /**
     * Returns only the subject prefix; the send branch appends a space and the tour name.
     */
    private String getMailTitleHead() {
        String title_head;
        if (dataApplication.getFlagLan("lan").equals("001")) {
            // getText returns a CharSequence, so the cast requires the subject resource to be
            // plain unstyled text.
            title_head = (String) getText(R.string.tour_email_subject_jp);
        } else {
            title_head = (String) getText(R.string.tour_email_subject_en);
        }
        return title_head;
    }

    public boolean notValidEmail(String target) {
        return (TextUtils.isEmpty(target) || !Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UPDATE_TOUR_DATE: {
                // A cancelled calendar leaves the previous date and its text unchanged.
                if (resultCode == RESULT_OK) {
                    // The raw string is kept for the mail body, and only the displayed text is
                    // formatted for the current language.
                    tourDate = data.getStringExtra("date");
                    if (isJap) {
                        optional_tour_date_text.setText(SkyscannerUtils.getFormattedJpDate(tourDate, this));
                    } else {
                        optional_tour_date_text.setText(SkyscannerUtils.getFormattedEnDate(tourDate));
                    }
                    // Black text marks a value that has been chosen, as with the tour name.
                    optional_tour_date_text.setTextColor(ContextCompat.getColor(this, R.color.black));
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Simply closes the form and returns to whichever activity opened it.
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tour_form_back:
                onBackPressed();
                break;

            case R.id.optional_tour_date_linear:
                // The "TourForm" extra tells the calendar it was opened from this form. Its result
                // comes back under "date".
                Intent intent = new Intent(this, FlightCalendarActivity.class);
                intent.putExtra("TourForm", true);
                startActivityForResult(intent, UPDATE_TOUR_DATE);
                break;

            case R.id.visitor_minus_img:
                // At 1 the tap does nothing. Going from 2 to 1 greys the minus icon.
                if (noOfVisitor != 1) {
                    noOfVisitor--;
                    if (noOfVisitor == 1) {
                        visitor_minus_img.setImageDrawable(getResources().getDrawable(R.drawable.hotel_btn_minus_grey));
                    }
                    setVisitorText(noOfVisitor);
                }
                break;

            case R.id.visitor_plus_img:
                // The minus icon turns green on the step from 1 to 2. There is no upper limit.
                if(noOfVisitor == 1) {
                    visitor_minus_img.setImageDrawable(getResources().getDrawable((R.drawable.hotel_btn_minus_green)));
                }
                noOfVisitor++;
                setVisitorText(noOfVisitor);
                break;

            case R.id.email_btn:
                // The two buttons act as a toggle: the chosen one gets the blue background and
                // white text, and the other becomes transparent with black text.
                email_btn.setBackgroundResource(R.drawable.switch_blue_bg);
                email_btn.setTextColor(ContextCompat.getColor(this, R.color.white));
                telephone_btn.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                telephone_btn.setTextColor(ContextCompat.getColor(this, R.color.black));
                emailSelected = true;
                break;

            case R.id.telephone_btn:
                telephone_btn.setBackgroundResource(R.drawable.switch_blue_bg);
                telephone_btn.setTextColor(ContextCompat.getColor(this, R.color.white));
                email_btn.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                email_btn.setTextColor(ContextCompat.getColor(this, R.color.black));
                emailSelected = false;
                break;

            case R.id.send_email_btn:
                // Checks run in this order and stop at the first failure, showing one alert and
                // leaving the form open: date, name, then telephone or email depending on the
                // contact choice. The date check reads the displayed text, which stays empty until
                // a calendar result arrives, because a hint does not count as text.
                if (optional_tour_date_text.getText().toString().length() <= 0) {
                    if (isJap) {
                        SkyscannerUtils.showAlert(getResources().getString(R.string.tour_form_alert_no_date_jp), this, da);
                    } else {
                        SkyscannerUtils.showAlert(getResources().getString(R.string.tour_form_alert_no_date_en), this, da);
                    }
                    break;
                }

                if (rep_name_text.getText().toString().length() <= 0) {
                    if (isJap) {
                        SkyscannerUtils.showAlert(getResources().getString(R.string.tour_form_alert_no_contact_person_jp), this, da);
                    } else {
                        SkyscannerUtils.showAlert(getResources().getString(R.string.tour_form_alert_no_contact_person_en), this, da);
                    }
                    break;
                }

                // The telephone number is required only for phone contact and is checked only for
                // being non-empty, not for its format.
                if (!emailSelected && (rep_tel_text.getText().toString().length() <= 0)) {
                    if (isJap) {
                        SkyscannerUtils.showAlert(getResources().getString(R.string.tour_form_alert_no_telephone_jp), this, da);
                    } else {
                        SkyscannerUtils.showAlert(getResources().getString(R.string.tour_form_alert_no_telephone_en), this, da);
                    }
                    break;
                }

                String email = rep_email_text.getText().toString();
                // The email is checked only when email contact is selected and must match the
                // address pattern in notValidEmail.
                if (emailSelected && (email.length() <= 0 || notValidEmail(email))) {
                    if (isJap) {
                        SkyscannerUtils.showAlert(getResources().getString(R.string.tour_form_alert_incorrect_email_jp), this, da);
                    } else {
                        SkyscannerUtils.showAlert(getResources().getString(R.string.tour_form_alert_incorrect_email_en), this, da);
                    }
                    break;
                }

                String title_head = getMailTitleHead();
                String mail_body = getMailBody();

                // The chooser title follows the language flag. Type "message/rfc822" limits the
                // chooser to apps that accept email-type content.
                Intent mailSend = new Intent(android.content.Intent.ACTION_SEND);
                final String jpChooser = getResources().getString(R.string.tour_form_sending_option_jp);
                String enChooser = getResources().getString(R.string.tour_form_sending_option_en);
                String emailChooser = dataApplication.getFlagLan("lan").equals("001") ? jpChooser : enChooser;

                mailSend.setType("message/rfc822");
                mailSend.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailAddress});
                // Blind copy to the tour desk
                mailSend.putExtra(android.content.Intent.EXTRA_BCC, new String[] {"optionaltour@tours.example"});
                // Subject is the prefix, a space, then the tour name, e.g. "<prefix> " followed by
                // an empty string when no tour name was passed.
                mailSend.putExtra(android.content.Intent.EXTRA_SUBJECT, title_head + " " + tourName);
                mailSend.putExtra(android.content.Intent.EXTRA_TEXT, mail_body);
                startActivity(Intent.createChooser(mailSend, emailChooser));
                break;
        }
    }
}
