/*
 * Builds the flight search form and keeps it in step with the search criteria held in the shared
 * DataApplication object: places, dates, cabin class, passenger counts, and the direct and return
 * flags. onCreate copies the two flags into fields, then init binds every view, makes this
 * activity their click listener and calls updates to render text in Japanese when the "lan" flag
 * is "001" and in English otherwise. Tapping a row opens a picker activity, and onResume re-reads
 * the flags and calls updates again, so values chosen there appear on return. The search button
 * runs checkIsValidCondition, which shows at most one alert, and then checks the network before
 * opening the result screen.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.Calendar;

import jp.co.jaldevik.portal.R;

public class FlightTicketSetConditionActivity extends BaseActivity {

    /**
     * Sent as the "previousActivity" extra with both airport-search launches in onClick.
     */
    private final String CURRENTACTIVITY = "FlightSearch";

    /*
    * 設置UI物件
    * */
    Context context;
    RelativeLayout departureAirportNameLayout;//出発先輸機場名內容(中+3碼)
    RelativeLayout departureAirportImageLayout;//出發機場圖示
    RelativeLayout destinationAirportNameLayout;//目的地名內容(中+3碼)
    RelativeLayout destinationAirportImageLayout;//目的地機場圖示
    RelativeLayout departDateLayout;//出發日期
    RelativeLayout returnDateLayout;//回程日期
    RelativeLayout passengersLayout;//乘客內容
    RelativeLayout cabinClassLayout;//艙號
    //
    TextView passengerAdultText;//乘客種類-大人
    TextView passengerChildText;//乘客種類-孩童
    TextView passengerInfantText;//乘客種類-嬰兒
    TextView cabinClassSelectedText;//所選艙號文字
    //
    TextView titleText;//日文，英文標題
    TextView directText;//日文，英文直達
    TextView departText;//日文，英文出發日期標頭
    TextView departDateText;
    TextView fromText;//日文，英文"從"
    TextView fromLocationNameText;//日文，英文"從哪裡"航廈和地點
    TextView returnText;//日文，英文"回程"
    TextView returnDateText;//日文，英文回程日期
    TextView toText;//日文，英文"到"
    TextView toLocationNameText;//日文，英文"到哪裡"航廈和地點
    TextView passengersText;//日文，英文乘客
    TextView cabinClassText;//日文，英文"艙號"
    TextView searchText;//日文，英文"查找"
    TextView departureAirportNameText;//出發機場名 3
    TextView destinationAirportNameText;//目的地機場名 3
    ImageView ticketBackImage;
    ImageView currencyIcon;
    ImageView swapImage;
    ImageView directCheckImage;
    ImageView returnCheckImage;
    ImageView searchButton;

    /*
    * 變數
    * */
    private boolean isDirect = false;//直接
    private boolean isReturn = false;//回程
    /**
     * Both dates are cached by updates so the calendar intents in onClick pass the values last
     * rendered, in the same year-month-day form that dataApplication stores.
     */
    String departureDate; //出發日期
    String destinationDate; //回程

    //檢查條件:出發先、目的地、出發日期、回家日期、艙號、乘客
    private boolean checkIsValidCondition() {
        // Returns true only when every search field is filled and the outbound date is not before
        // today; the if/else chain below only decides which single alert to show, and the final
        // check repeats the field tests to produce the result.
        boolean returnSearchFlag1;
        // 日期無法解析時視為有效
        boolean isInitialCorrectOutboundDate = true;
        String departurePlaceId;
        String destinationPlaceId;
        String outboundDate;
        String inboundDate;
        String cabinClass;
        int adultNum;
        int childNum;
        int infantNum;
        //取值
        departurePlaceId = dataApplication.getDeparturePlaceId();
        destinationPlaceId = dataApplication.getDestinationPlaceId();
        outboundDate = dataApplication.getDepartureDate();
        inboundDate = dataApplication.getDestinationDate();
        cabinClass = dataApplication.getCabinClass();
        adultNum = dataApplication.getAdultNum();
        childNum = dataApplication.getChildNum();
        infantNum = dataApplication.getInfantNum();
        // The split runs before any emptiness test; an empty date gives a one-element array, but
        // that case is caught by the outbound-date branch and never reaches the indexing below.
        String[] departDateArray = outboundDate.split("-");
        String outboundInitialYear;
        String outboundInitialMonth;
        String outboundInitialDay;

        //若沒有出發點，就顯示彈出訊息
        if (departurePlaceId.length() == 0) {
            // The chain stops at the first missing field, so with both places empty only the
            // origin alert appears.
            showOriginPlaceDialog();
            //若沒有目的地
        } else if (destinationPlaceId.length() == 0) {
            showDestinationPlaceDialog();
            //若沒有設出發日期
        } else if (outboundDate.length() == 0) {
            showOutboundDateDialog();
            //若是來回行程，但沒設回程日期
        } else if (inboundDate.length() == 0 && isReturn) {
            showInboundDateDialog();
        }
        //檢查出發日期是否早於今天
        else {
            try {
                int indexYear = 0;
                int indexMonth = 1;
                int indexDay = 2;
                // Indexes 0, 1 and 2 assume the stored date is "year-month-day"; fewer parts
                // throw, and that exception lands in the catch below.
                outboundInitialYear = departDateArray[indexYear];
                outboundInitialMonth = departDateArray[indexMonth];
                outboundInitialDay = departDateArray[indexDay];
                outboundInitialYear = TravelDoorUtils.removeInitialZero(outboundInitialYear);
                outboundInitialMonth = TravelDoorUtils.removeInitialZero(outboundInitialMonth);
                outboundInitialDay = TravelDoorUtils.removeInitialZero(outboundInitialDay);
                int int_outboundYear = Integer.parseInt(outboundInitialYear);
                int int_outboundMonth = Integer.parseInt(outboundInitialMonth);
                int int_outboundDay = Integer.parseInt(outboundInitialDay);
                Calendar outCalendar = Calendar.getInstance();
                // Calendar months are 0-based, so the stored 1-based month is moved down by one.
                outCalendar.set(int_outboundYear, int_outboundMonth - 1, int_outboundDay, 0, 0, 0);
                outCalendar.set(Calendar.MILLISECOND, 0);
                Calendar nowCalendar = Calendar.getInstance();
                // Today is also cut to midnight so the comparison is by day; for example, at 15:30
                // with an outbound date of today, both calendars hold the same midnight, compareTo
                // gives 0 and the date passes, whereas without the reset today would count as
                // past.
                nowCalendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE), 0, 0, 0);
                nowCalendar.set(Calendar.MILLISECOND, 0);
                isInitialCorrectOutboundDate = outCalendar.compareTo(nowCalendar) >= 0;

                if (!isInitialCorrectOutboundDate) {
                    showPreviousOutboundDateDialog();
                }

            } catch (Exception e) {
                // Any parse failure, such as a non-numeric part, is only logged; the flag keeps
                // its initial true, so the date counts as acceptable.
                e.printStackTrace();
            }
        }
        // 全部都搜尋過、點擊搜尋後request需要一個字串。check其中一項是否沒有
        if (departurePlaceId.length() > 0
                && destinationPlaceId.length() > 0
                && outboundDate.length() > 0
                && cabinClass.length() > 0
                && (adultNum > 0 || childNum > 0 || infantNum > 0)
                && isInitialCorrectOutboundDate) {
            // Cabin class and passenger count are tested only in the condition above, so an empty
            // cabin class or all-zero counts return false without any alert; for a one-way trip
            // the inbound date is ignored.
            if (!isReturn) {
                returnSearchFlag1 = true;
            } else {
                // For a return trip, an empty inbound date makes the result false even though the
                // alert for it was already shown in the chain.
                returnSearchFlag1 = inboundDate.length() > 0;
            }
        } else {
            returnSearchFlag1 = false;
        }
        return returnSearchFlag1;
    }
    /*
    *  初始化
    * */
    private void init() {
        //新建UI物件與監聽器
        departureAirportNameLayout = (RelativeLayout) findViewById(R.id.departure_airport_name_relative);
        // Each name layout shows the chosen airport and each image layout is the empty-state
        // placeholder; both open the same airport search.
        departureAirportImageLayout = (RelativeLayout) findViewById(R.id.departure_airport_name_image_relative);
        destinationAirportNameLayout = (RelativeLayout) findViewById(R.id.destination_airport_name_relative);
        destinationAirportImageLayout = (RelativeLayout) findViewById(R.id.destination_airport_name_image_relative);
        departDateLayout = (RelativeLayout) findViewById(R.id.depart_date_relative);
        returnDateLayout = (RelativeLayout) findViewById(R.id.return_date_relative);
        passengersLayout = (RelativeLayout) findViewById(R.id.passengers_relative);
        cabinClassLayout = (RelativeLayout) findViewById(R.id.cabin_class_relative);
        // setOnClickListener also makes each view clickable, so the return row's
        // setClickable(false) below must stay after these calls or it would be undone.
        departureAirportNameLayout.setOnClickListener(this);
        departureAirportImageLayout.setOnClickListener(this);
        destinationAirportNameLayout.setOnClickListener(this);
        destinationAirportImageLayout.setOnClickListener(this);
        departDateLayout.setOnClickListener(this);
        returnDateLayout.setOnClickListener(this);
        passengersLayout.setOnClickListener(this);
        cabinClassLayout.setOnClickListener(this);
        //
        departureAirportNameLayout.setVisibility(View.GONE);
        destinationAirportNameLayout.setVisibility(View.GONE);
        //回程鎖住，直到打勾return選項才解鎖
        returnDateLayout.setClickable(false);

        //
        ticketBackImage = (ImageView) findViewById(R.id.ticket_back);
        currencyIcon = (ImageView) findViewById(R.id.currency_icon);
        swapImage = (ImageView) findViewById(R.id.swap_image);
        directCheckImage = (ImageView) findViewById(R.id.direct_check_image);
        returnCheckImage = (ImageView) findViewById(R.id.return_check_image);
        searchButton = (ImageView) findViewById(R.id.search_btn);
        // All of these clicks, and the layout clicks above, are handled by the id switch in
        // onClick.
        ticketBackImage.setOnClickListener(this);
        currencyIcon.setOnClickListener(this);
        swapImage.setOnClickListener(this);
        directCheckImage.setOnClickListener(this);
        returnCheckImage.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        //
        titleText = (TextView) findViewById(R.id.title_text);
        directText = (TextView) findViewById(R.id.direct_text);
        departText = (TextView) findViewById(R.id.depart_text);
        departureAirportNameText = (TextView) findViewById(R.id.departure_airport_name_text);
        departDateText = (TextView) findViewById(R.id.depart_date_text);
        fromText = (TextView) findViewById(R.id.from_text);
        fromLocationNameText = (TextView) findViewById(R.id.from_location_name_text);
        returnText = (TextView) findViewById(R.id.return_text);
        destinationAirportNameText = (TextView) findViewById(R.id.destination_airport_name_text);
        returnDateText = (TextView) findViewById(R.id.return_date_text);
        toText = (TextView) findViewById(R.id.to_text);
        toLocationNameText = (TextView) findViewById(R.id.to_location_name_text);
        passengersText = (TextView) findViewById(R.id.passengers_text);
        passengerAdultText = (TextView) findViewById(R.id.passenger_adult_text);
        passengerChildText = (TextView) findViewById(R.id.passenger_child_text);
        passengerInfantText = (TextView) findViewById(R.id.passenger_infant_text);
        cabinClassText = (TextView) findViewById(R.id.cabin_class_text);
        cabinClassSelectedText = (TextView) findViewById(R.id.cabin_class_selected_text);
        searchText = (TextView) findViewById(R.id.search_text);
        //
        returnDateText.setVisibility(View.GONE);
        //
        if (!TravelDoorUtils.isTdThemeColor(getResources())) {
            currencyIcon.setImageDrawable(getResources().getDrawable(R.drawable.flight_ticket_set_condition_currency_oem));
        }
        //刷新UI
        updates();
    }
    /*
    * 確認已選擇的日期
    * */
    //設置英文的出發日期，例如:26 May 2017
    private void setEnDate(TextView dateText, String date) {
        // Expects a "year-month-day" string with at least three parts; callers pass only non-empty
        // dates. The output order is day, English month, year, for example "2017-05-26" giving 26
        // May 2017 as the existing comment shows.
        String[] dateArray = date.split("-");
        String enMonth = TravelDoorUtils.getEnglishMonthByNumber(dateArray[1]);
        String day = TravelDoorUtils.removeInitialZero(dateArray[2]);
        dateText.setText(
                day + " " + enMonth + " " + dateArray[0]
        );
    }

    //設置日文出發日期 2017年12月6日
    private void setJpDate(TextView dateText, String date) {
        // Same split as setEnDate, but the parts keep year, month, day order with the year, month
        // and day resource strings appended after each part.
        String[] dateArray = date.split("-");
        String jpMonth = TravelDoorUtils.removeInitialZero(dateArray[1]);
        String jpDay = TravelDoorUtils.removeInitialZero(dateArray[2]);
        dateText.setText(
                dateArray[0] + getText(R.string.year) + jpMonth + getText(R.string.month) + jpDay + getText(R.string.day)
        );
    }

    /*
    * 刷新UI
    * */
    private void updates() {
        // Every piece of form text is rebuilt from dataApplication on each call, so this method
        // can be run again at any time, and onResume relies on that.
        departureDate = dataApplication.getDepartureDate();
        destinationDate = dataApplication.getDestinationDate();
        //判斷語系
        String lanValue = dataApplication.getFlagLan("lan");
        // "001" selects the _jp strings; any other value, including an unknown one, falls to the
        // _en branch.
        if (lanValue.equals("001")) {
            titleText.setText(getText(R.string.flight_ticket_set_condition_title_jp));
            directText.setText(getText(R.string.flight_ticket_set_condition_direct_jp));
            departText.setText(getText(R.string.flight_ticket_set_condition_depart_jp));
            fromText.setText(getText(R.string.flight_ticket_set_condition_from_jp));
            fromLocationNameText.setText(getText(R.string.flight_ticket_set_condition_add_depart_jp));
            returnText.setText(getText(R.string.flight_ticket_set_condition_return_jp));
            toText.setText(getText(R.string.flight_ticket_set_condition_to_jp));
            toLocationNameText.setText(getText(R.string.flight_ticket_set_condition_add_destination_jp));
            passengersText.setText(getText(R.string.flight_ticket_set_condition_passengers_jp));
            cabinClassText.setText(getText(R.string.flight_ticket_set_condition_cabin_class_jp));
            searchText.setText(getText(R.string.flight_ticket_set_condition_search_jp));
            // The null and length guards keep setJpDate from indexing an empty split when no date
            // has been chosen yet.
            if (departureDate != null) {
                if (departureDate.length() > 0) {
                    setJpDate(departDateText, departureDate);
                }
            }

            if (destinationDate != null) {
                if (destinationDate.length() > 0) {
                    setJpDate(returnDateText, destinationDate);
                }
            }

        } else {
            titleText.setText(getText(R.string.flight_ticket_set_condition_title_en));
            directText.setText(getText(R.string.flight_ticket_set_condition_direct_en));
            departText.setText(getText(R.string.flight_ticket_set_condition_depart_en));
            fromText.setText(getText(R.string.flight_ticket_set_condition_from_en));
            fromLocationNameText.setText(getText(R.string.flight_ticket_set_condition_add_depart_en));
            returnText.setText(getText(R.string.flight_ticket_set_condition_return_en));
            toText.setText(getText(R.string.flight_ticket_set_condition_to_en));
            toLocationNameText.setText(getText(R.string.flight_ticket_set_condition_add_destination_en));
            passengersText.setText(getText(R.string.flight_ticket_set_condition_passengers_en));
            cabinClassText.setText(getText(R.string.flight_ticket_set_condition_cabin_class_en));
            searchText.setText(getText(R.string.flight_ticket_set_condition_search_en));
            // 出發日期與回程日期文字
            if (departureDate != null) {
                if (departureDate.length() > 0) {
                    setEnDate(departDateText, departureDate);
                }
            }
            if (destinationDate != null) {
                if (destinationDate.length() > 0) {
                    setEnDate(returnDateText, destinationDate);
                }
            }
        }
        // 直接與回程打勾
        if (isDirect) {
            directCheckImage.setBackgroundResource(R.drawable.flight_ticket_set_condition_check);
        } else {
            directCheckImage.setBackgroundResource(R.drawable.flight_ticket_set_condition_uncheck);
        }
        // Only the checked state is applied here; in the unchecked state the return views keep
        // whatever init or the return toggle last set.
        if (isReturn) {
            returnCheckImage.setBackgroundResource(R.drawable.flight_ticket_set_condition_check);
            returnDateText.setVisibility(View.VISIBLE);
            returnDateLayout.setClickable(true);
        }

        //出發機場
        String departureAirportName = dataApplication.getDepartureAirportName();
        // Place ids are split on "-" and only the first part is displayed as the airport code; an
        // empty id splits to a single empty string, so index 0 is always present.
        String[] departurePlaceId = dataApplication.getDeparturePlaceId().split("-");
        // The switch to the name layout happens only when a name exists; this method never
        // switches back to the placeholder.
        if (departureAirportName.length() > 0) {
            departureAirportImageLayout.setVisibility(View.GONE);
            departureAirportNameLayout.setVisibility(View.VISIBLE);
            departureAirportNameText.setText(departurePlaceId[0]);
            fromLocationNameText.setText(departureAirportName);
        }
        //目的機場
        String destinationAirportName = dataApplication.getDestinationAirportName();
        String[] destinationPlaceId = dataApplication.getDestinationPlaceId().split("-");
        if (destinationAirportName.length() > 0) {
            destinationAirportImageLayout.setVisibility(View.GONE);
            destinationAirportNameLayout.setVisibility(View.VISIBLE);
            destinationAirportNameText.setText(destinationPlaceId[0]);
            toLocationNameText.setText(destinationAirportName);
        }

        //若出發機場或目的機場都有，swap按鈕會解鎖
        if (departureAirportName.length() > 0 && destinationAirportName.length() > 0) {
            // unlock
            swapImage.setBackground(getResources().getDrawable(R.drawable.flight_ticket_set_condition_swap_btn));
        } else {
            // lock
            swapImage.setBackground(getResources().getDrawable(R.drawable.flight_ticket_set_condition_swap_disabled));
        }
        // 乘客種類整理
        int adultNum = dataApplication.getAdultNum();
        int childNum = dataApplication.getChildNum();
        int infantNum = dataApplication.getInfantNum();
        String passengerAdultString = "";
        String passengerChildString = "";
        String passengerInfantString = "";
        String human = "";

        if (dataApplication.getFlagLan("lan").equals("001")) {
            passengerAdultString = (String) getText(R.string.flight_passenger_adult_jp);
            passengerChildString = (String) getText(R.string.flight_passenger_child_jp);
            passengerInfantString = (String) getText(R.string.flight_passenger_infant_jp);
        } else {
            passengerAdultString = (String) getText(R.string.flight_passenger_adult_en);
            passengerChildString = (String) getText(R.string.flight_passenger_child_en);
            passengerInfantString = (String) getText(R.string.flight_passenger_infant_en);
        }
        // The same multi string is used for both languages; only the type labels switch.
        human = (String) getText(R.string.flight_ticket_result_multi);
        if (adultNum == 0) {
            passengerAdultText.setVisibility(View.GONE);
        } else {
            passengerAdultText.setVisibility(View.VISIBLE);
            passengerAdultText.setText(passengerAdultString + " " + human + " " + adultNum);
        }
        if (childNum == 0) {
            passengerChildText.setVisibility(View.GONE);
        } else {
            passengerChildText.setVisibility(View.VISIBLE);
            passengerChildText.setText(passengerChildString + " " + human + " " + childNum);
        }
        if (infantNum == 0) {
            passengerInfantText.setVisibility(View.GONE);
        } else {
            passengerInfantText.setVisibility(View.VISIBLE);
            passengerInfantText.setText(passengerInfantString + " " + human + " " + infantNum);
        }

        //艙號
        String cabinClassString = "";
        String cabinClass = dataApplication.getCabinClass();
        String economy = "";
        String premiumEconomy = "";
        String business = "";
        String first = "";
        // The stored cabin class is matched against the four fixed keys; any other value,
        // including empty, leaves the selected text blank.
        if (cabinClass.equals("Economy")) {
            if (dataApplication.getFlagLan("lan").equals("001")) {//日文
                economy = (String) getText(R.string.flight_cabin_class_economy_jp);
            } else {//英文
                economy = (String) getText(R.string.flight_cabin_class_economy_en);
            }
            cabinClassString = economy;
        } else if (cabinClass.equals("PremiumEconomy")) {
            if (dataApplication.getFlagLan("lan").equals("001")) {//日文
                premiumEconomy = (String) getText(R.string.flight_cabin_class_premium_economy_jp);
            } else {//英文
                premiumEconomy = (String) getText(R.string.flight_cabin_class_premium_economy_en);
            }
            cabinClassString = premiumEconomy;
        } else if (cabinClass.equals("Business")) {
            if (dataApplication.getFlagLan("lan").equals("001")) {//日文
                business = (String) getText(R.string.flight_cabin_class_business_jp);
            } else {//英文
                business = (String) getText(R.string.flight_cabin_class_business_en);
            }
            cabinClassString = business;
        } else if (cabinClass.equals("First")) {
            if (dataApplication.getFlagLan("lan").equals("001")) {//日文
                first = (String) getText(R.string.flight_cabin_class_first_class_jp);
            } else {//英文
                first = (String) getText(R.string.flight_cabin_class_first_class_en);
            }
            cabinClassString = first;
        }
        cabinClassSelectedText.setText(cabinClassString);

    }
    /*
    * Override
    * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before init, because every findViewById call in init looks up
        // views in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_ticket_set_condition);
        //
        context = this;
        //dataApplication
        dataApplication = (DataApplication) getApplication();
        dataApplication.setHomeActivity(false);
        //是否選擇是直接或回程
        isDirect = dataApplication.getIsDirect();
        // The flags must be in the fields before init, because init ends by calling updates, which
        // draws the check images from them.
        isReturn = dataApplication.getIsReturn();
        //init
        init();
    }

    //詳列頁等其他頁回來時，重新更新目前內容
    @Override
    public void onResume() {
        // After a picker screen finishes, this reloads the flags and redraws; on first launch
        // updates therefore runs twice, once from init and once here.
        super.onResume();
        dataApplication = (DataApplication) getApplication();
        dataApplication.setHomeActivity(false);
        //是否選擇是直接或回程
        isDirect = dataApplication.getIsDirect();
        isReturn = dataApplication.getIsReturn();
        //
        updates();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //實體返回鍵
    @Override
    public void onBackPressed() {
        // When this screen is the only one in its task, TopActivity is started before finishing,
        // so going back lands there instead of closing the task.
        if (isTaskRoot()) {
            Intent home = new Intent(this, TopActivity.class);
            startActivity(home);
        }
        finish();
    }

    /*
    * OnClickListener
    * */
    @Override
    public void onClick(View view) {
        // The base class sees every click first; the switch then handles only the ids bound in
        // init.
        super.onClick(view);
        switch (view.getId()) {
            //回出發頁
            case R.id.ticket_back:
                onBackPressed();
                break;

            //幣別開關點選
            case R.id.currency_icon:

                Intent currencyIntent = new Intent();
                currencyIntent.setClass(getApplicationContext(), FlightCurrencyActivity.class);
                startActivity(currencyIntent);

                break;

            //出發機場點選
            case R.id.departure_airport_name_relative:
            case R.id.departure_airport_name_image_relative: {

                Intent departureIntent = new Intent();
                // The two airport launches differ only in the flag key: "isFromDepart" here and
                // "isFromDestination" in the next case, both with the value 1.
                departureIntent.putExtra("previousActivity", CURRENTACTIVITY);
                departureIntent.putExtra("isFromDepart", 1);
                departureIntent.setClass(getApplicationContext(), FlightSearchAirportActivity.class);
                startActivity(departureIntent);

                break;
            }
            //目的機場點選
            case R.id.destination_airport_name_relative:
            case R.id.destination_airport_name_image_relative: {
                Intent destinationIntent = new Intent();
                destinationIntent.putExtra("previousActivity", CURRENTACTIVITY);
                destinationIntent.putExtra("isFromDestination", 1);
                destinationIntent.setClass(getApplicationContext(), FlightSearchAirportActivity.class);
                startActivity(destinationIntent);

                break;
            }
            //機場交換⇅
            case R.id.swap_image: {

                // All four values are read before anything is written, so neither side is
                // overwritten before it has been copied to the other.
                String departureAirportName = dataApplication.getDepartureAirportName();
                String[] departurePlaceId = dataApplication.getDeparturePlaceId().split("-");
                String destinationAirportName = dataApplication.getDestinationAirportName();
                String[] destinationPlaceId = dataApplication.getDestinationPlaceId().split("-");
                //判斷第一條件1
                if (departureAirportName.length() > 0  //出發機場有選
                        && destinationAirportName.length() > 0 // 目的機場有選
                        ) {
                    //
                    departureAirportNameText.setText(destinationPlaceId[0]);
                    fromLocationNameText.setText(destinationAirportName);
                    destinationAirportNameText.setText(departurePlaceId[0]);
                    toLocationNameText.setText(departureAirportName);
                    //全域變數
                    dataApplication.setDepartureAirportName(destinationAirportName);
                    // Stored ids are rebuilt from the first two parts only; for example, "AAA-x"
                    // and "BBB-y" become the destination and departure ids. Each id must contain a
                    // "-" or index 1 throws.
                    dataApplication.setDeparturePlaceId(destinationPlaceId[0] + "-" + destinationPlaceId[1]);//目的地拿出來存為出發地
                    dataApplication.setDestinationAirportName(departureAirportName);
                    dataApplication.setDestinationPlaceId(departurePlaceId[0] + "-" + departurePlaceId[1]);//出發地拿出來存為目的地
                }
                break;
            }
            //直接
            case R.id.direct_check_image:
                // The new state is drawn at once and then saved to dataApplication, so onResume
                // reloads the same value.
                if (!isDirect) {
                    //要是打叉，打勾
                    directCheckImage.setBackgroundResource(R.drawable.flight_ticket_set_condition_check);
                    isDirect = true;
                } else {
                    directCheckImage.setBackgroundResource(R.drawable.flight_ticket_set_condition_uncheck);
                    isDirect = false;
                }
                dataApplication.setIsDirect(isDirect);
                break;
            //進入日期選擇
            case R.id.depart_date_relative: {
                // The end date is sent only for a return trip, so a one-way trip opens the
                // calendar with just the start date.
                Intent dateIntent = new Intent();
                dateIntent.setClass(getApplicationContext(), FlightCalendarActivity.class);
                dateIntent.putExtra("startDate", departureDate);
                if (isReturn) {
                    dateIntent.putExtra("endDate", destinationDate);
                }
                startActivity(dateIntent);

                break;
            }
            case R.id.return_date_relative: {
                // This row is clickable only while the return box is checked, so both dates are
                // always sent here.
                Intent dateIntent = new Intent();
                dateIntent.setClass(getApplicationContext(), FlightCalendarActivity.class);
                dateIntent.putExtra("startDate", departureDate);
                dateIntent.putExtra("endDate", destinationDate);
                startActivity(dateIntent);
                break;
            }

            //回程
            case R.id.return_check_image:
                // Checking the box only unlocks the return row; unchecking it also clears the
                // stored return date, so a later search cannot pick up an old inbound date.
                if (!isReturn) {
                    //要是打叉，打勾
                    returnCheckImage.setBackgroundResource(R.drawable.flight_ticket_set_condition_check);
                    returnDateText.setVisibility(View.VISIBLE);
                    returnDateLayout.setClickable(true);
                    isReturn = true;
                } else {
                    //
                    dataApplication.setDestinationDate("");//若沒check，則存空白日期
                    returnCheckImage.setBackgroundResource(R.drawable.flight_ticket_set_condition_uncheck);
                    //返回鎖住
                    returnDateText.setVisibility(View.GONE);
                    returnDateLayout.setClickable(false);
                    isReturn = false;
                }
                dataApplication.setIsReturn(isReturn);
                break;
            //乘客
            case R.id.passengers_relative: {
                // The passenger and cabin pickers get no extras; the chosen values are shown after
                // return, when onResume calls updates.
                Intent passengerIntent = new Intent();
                passengerIntent.setClass(getApplicationContext(), FlightPassengerActivity.class);
                startActivity(passengerIntent);

                break;
            }
            //艙號
            case R.id.cabin_class_relative: {
                Intent cabinClassIntent = new Intent();
                cabinClassIntent.setClass(getApplicationContext(), FlightCabinClassActivity.class);
                startActivity(cabinClassIntent);
                break;
            }
            //搜尋，進入搜尋回傳
            case R.id.search_btn: {
                // Validation runs first and shows its own alert on failure; only after it passes
                // is the connection checked, and the result screen is started with no extras.
                boolean checkIsApproveToResult = checkIsValidCondition();
                if (checkIsApproveToResult) {
                    if (TravelDoorUtils.checkInternetStatus(context)) {
                        Intent searchIntent = new Intent();
                        searchIntent.setClass(getApplicationContext(), FlightTicketResultActivity.class);
                        startActivity(searchIntent);
                    } else {
                        showNetworkDialog();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /*
    * 彈出視窗相關
    * */
    private void showDestinationPlaceDialog() {
        // Each alert helper below picks the _jp string when "lan" is "001" and the _en string
        // otherwise, then hands it to showDialog.
        String message = "";
        if (dataApplication.getFlagLan("lan").equals("001")) {
            message = (String) getText(R.string.flight_ticket_set_condition_destination_place_alert_jp);
        } else {
            message = (String) getText(R.string.flight_ticket_set_condition_destination_place_alert_en);
        }
        showDialog(message);
    }

    /**
     * Shown by checkIsValidCondition when the departure place id is empty.
     */
    private void showOriginPlaceDialog() {
        String message = "";
        if (dataApplication.getFlagLan("lan").equals("001")) {
            message = (String) getText(R.string.flight_ticket_set_condition_origin_place_alert_jp);
        } else {
            message = (String) getText(R.string.flight_ticket_set_condition_origin_place_alert_en);
        }
        showDialog(message);
    }

    /**
     * Shown when the outbound date string is empty.
     */
    private void showOutboundDateDialog() {
        String message = "";
        if (dataApplication.getFlagLan("lan").equals("001")) {
            message = (String) getText(R.string.flight_ticket_set_condition_outbound_date_alert_jp);
        } else {
            message = (String) getText(R.string.flight_ticket_set_condition_outbound_date_alert_en);
        }
        showDialog(message);
    }

    /**
     * Shown only for a return trip whose inbound date is empty.
     */
    private void showInboundDateDialog() {
        String message = "";
        if (dataApplication.getFlagLan("lan").equals("001")) {
            message = (String) getText(R.string.flight_ticket_set_condition_inbound_date_alert_jp);
        } else {
            message = (String) getText(R.string.flight_ticket_set_condition_inbound_date_alert_en);
        }
        showDialog(message);
    }

    /**
     * Shown when the parsed outbound day falls before today's midnight.
     */
    private void showPreviousOutboundDateDialog() {
        String message = "";
        if (dataApplication.getFlagLan("lan").equals("001")) {
            message = (String) getText(R.string.flight_ticket_set_condition_outbound_previous_date_alert_jp);
        } else {
            message = (String) getText(R.string.flight_ticket_set_condition_outbound_previous_date_alert_en);
        }
        showDialog(message);
    }

    /**
     * Message for a passenger-count alert, built the same way as the others.
     */
    private void showPassengerDialog() {
        String message = "";
        if (dataApplication.getFlagLan("lan").equals("001")) {
            message = (String) getText(R.string.flight_ticket_set_condition_passenger_alert_jp);
        } else {
            message = (String) getText(R.string.flight_ticket_set_condition_passenger_alert_en);
        }
        showDialog(message);
    }

    /**
     * Shown from the search click when checkInternetStatus returns false.
     */
    private void showNetworkDialog() {
        String message = "";
        if (dataApplication.getFlagLan("lan").equals("001")) {
            message = (String) getText(R.string.slide_network_alert_jp);
        } else {
            message = (String) getText(R.string.slide_network_alert_en);
        }
        showDialog(message);
    }

    private void showDialog(String message) {
        // Builds the dialog on the context field set in onCreate; the single OK button cancels it
        // and takes no other action.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
