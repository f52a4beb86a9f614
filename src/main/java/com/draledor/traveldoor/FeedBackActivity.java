/*
 * Runs a six-page, single-choice survey in Japanese or English and posts the chosen answers to the
 * feedback endpoint. refreshView draws each page from the shared pageNum, and the tapped row is
 * held in lastSelectedAns. Submit appends that answer's display text to the colon-joined
 * answerString, and Previous removes the last one. On the last page, addAnswer splits the string
 * into answerArr, and a FeedBack task sends it through postFeedbackToServer off the UI thread;
 * once the server answers, the activity finishes. Submitting needs a logged-in account, so a login
 * screen is opened for a result, and on return ShowPoint fetches the user's points for the header.
 */
package com.draledor.traveldoor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import jp.co.jaldevik.portal.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code whose RESULT_OK makes onActivityResult split answerString into answerArr and
	 * post it at once.
	 */
	private final int REQUEST_CODE_LOGIN_ACTIVITY = 1;
	/**
	 * Request code used by each login screen this activity opens. Its RESULT_OK hides the notice
	 * and reloads the points header, but it does not submit any answer.
	 */
	private final int REQUEST_CODE_LOGIN_ACTIVITY_2 = 2;
	/**
	 * Number of survey pages. It is also the number of answers addAnswer reads, and the page on
	 * which Submit posts instead of advancing.
	 */
	private final int MAX_PAGE = 6;
	/**
	 * The activity itself, set in onCreate before init. Dialogs and progress dialogs are built on
	 * it.
	 */
	private Context context;
	private ImageView feedback_btnlogin, back;
	private TextView feedback_text_login, question, answer1, answer2, answer3,
			answer4, answer5, answer6, answer7, answer8, previousText,
			submitText, pageNumText, title, header;
	private ScrollView feedback_scroll;
	private RelativeLayout answerRelative1, answerRelative2, answerRelative3,
			answerRelative4, answerRelative5, answerRelative6, answerRelative7,
			answerRelative8, noticeRelative;
	/**
	 * Shared by FeedBack and ShowPoint. Each onPreExecute replaces it and the matching
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog prog;
	/**
	 * Answers for the pages already passed, as their display texts joined by ":". For example,
	 * after pages 1 and 2 it holds "text1:text2". It is empty before the first Submit.
	 */
	private String answerString = "";
	/**
	 * Sentinel returned by postFeedbackToServer when the request throws. onPostExecute detects it
	 * with equals, so a response body with exactly this text takes the same path.
	 */
	private static final String POST_FAILED = "you must check internet or server again";
	private DataApplication dataApplication;
	/**
	 * Points shown in the login header, filled by setPoint. It is 0 when DataApplication holds no
	 * value.
	 */
	private int point;
	/**
	 * The answers addAnswer splits from answerString and FeedBack sends. addAnswer only appends,
	 * so the list is cleared after a failed post.
	 */
	private ArrayList<String> answerArr;
	/**
	 * pageNum is the 1-based page on screen (1..MAX_PAGE). lastSelectedAns is the chosen row, 1 to
	 * 8, or 0 when none is chosen; 0 also hides Submit.
	 */
	private int pageNum = 1, lastSelectedAns = 0;

	/**
	 * Posts the collected answers off the UI thread, then, once the server has them, thanks the user
	 * and closes the activity.
	 */
	private class FeedBack extends AsyncTask<String, Void, String> {
		private String app_id, user_id;
		private ArrayList<String> answer;

		/**
		 * The answer list is held by reference, so this task sends the activity's answerArr
		 * itself.
		 */
		public FeedBack(String app_id, String user_id, ArrayList<String> answer) {
			this.app_id = app_id;
			this.user_id = user_id;
			this.answer = answer;
		}

		/**
		 * Runs the blocking HTTP post on the worker thread. The result is the response body, ""
		 * when the response has no entity, or POST_FAILED.
		 */
		@Override
		protected String doInBackground(String... params) {
			return postFeedbackToServer(app_id, TravelDoorConstant.UA_ID,
					user_id, answer);
		}

		@Override
		protected void onPostExecute(String result) {
			// A post that did not reach the server keeps the survey on its last page, without
			// that page's answer, so Submit sends the six answers again.
			if (result.equals(POST_FAILED)) {
				prog.dismiss();
				TravelDoorUtils.showDialog(TravelDoorUtils.getStringWithLan(context,
						"slide_network_alert_", dataApplication.getFlagLan("lan")), context);
				// Emptied so that a retry's addAnswer starts from an empty list rather than adding
				// six more entries after the old six.
				answerArr.clear();
				// Cuts everything from the last colon onward; for example, "a:b:c:d:e:f" becomes
				// "a:b:c:d:e". pageNum was never advanced on the last page, so the sixth page is
				// still shown with its row selected.
				answerString = answerString.substring(0, answerString.lastIndexOf(":"));
				return;
			}
			// Flag "001" selects the Japanese thanks text; any other value gets the English one.
			if (dataApplication.getFlagLan("lan").equals("001")) {
				Toast.makeText(
						FeedBackActivity.this,
						getResources().getString(
								R.string.info_content_feedback_thanks_jp),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						FeedBackActivity.this,
						getResources().getString(
								R.string.info_content_feedback_thanks_en),
						Toast.LENGTH_SHORT).show();
			}
			// The activity is finished once the server has answered, whatever it returned.
			prog.dismiss();
			finish();
		}

		/**
		 * Shows a localized "loading..." dialog on the UI thread before the post starts, and
		 * stores it in prog so onPostExecute can dismiss it on either outcome.
		 */
		@Override
		protected void onPreExecute() {
			prog = new ProgressDialog(context);
			prog.setMessage(TravelDoorUtils.getStringWithLan(context,
					"general_loading_",
					dataApplication.getFlagLan("lan"))
					+ "...");
			prog.show();
		}
	}

	/**
	 * Fetches the points of the logged-in account in the background, stores them in
	 * DataApplication, then redraws the login header. It runs after a successful return from
	 * login.
	 */
	private class ShowPoint extends AsyncTask<String, Void, String> {
		/**
		 * The account id goes to the server as its decimal string, built by concatenating it with
		 * "".
		 */
		@Override
		protected String doInBackground(String... params) {
			return TravelDoorUtils.getPointFromServer(dataApplication
					.getAccount_ID("Account_ID") + "");
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("page = " + result);
			// This local point shadows the field. The field is filled from the stored value inside
			// setLoginView through setPoint.
			int point = TravelDoorUtils.getPoint(result);
			// Stored before setLoginView runs, because setPoint reads the value back from
			// DataApplication rather than taking it from here.
			dataApplication.setPointAfterLogin("PointAfterLogin", point);
			setLoginView();
			prog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			prog = new ProgressDialog(context);
			prog.setMessage(TravelDoorUtils.getStringWithLan(context,
					"general_loading_", dataApplication.getFlagLan("lan"))
					+ "...");
			prog.show();
		}
	}

	/**
	 * Keeps a page from being passed without a choice: Submit is shown only while lastSelectedAns
	 * is non-zero.
	 */
	private void checkDisplayNext() {
		if (lastSelectedAns == 0) {
			submitText.setVisibility(View.GONE);
		} else {
			submitText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the resource name of the chosen answer and returns its text. For example, page 3,
	 * answer 7 in English gives info_content_feedback_survey_3_7_en. The display rows are filled
	 * from the same names, so the stored value equals the text the row showed. It is only called
	 * from Submit, where lastSelectedAns is non-zero.
	 */
	private String getAnswerString() {
		String nameKey = "";
		if (dataApplication.getFlagLan("lan").equals("001")) {
			nameKey = "info_content_feedback_survey_" + pageNum + "_"
					+ lastSelectedAns + "_jp";
			return (String) getText(
					getResources().getIdentifier(nameKey, "string",
							getPackageName()));
		} else {
			nameKey = "info_content_feedback_survey_" + pageNum + "_"
					+ lastSelectedAns + "_en";
			return (String) getText(
					getResources().getIdentifier(nameKey, "string",
							getPackageName()));
		}
	}

	/**
	 * Binds the views and their click handlers and sets the language-dependent title, header and
	 * Previous label. It reads dataApplication, so onCreate must set that first.
	 */
	private void init() {
		feedback_btnlogin = (ImageView) findViewById(R.id.feedback_btnlogin);
		feedback_btnlogin.setOnClickListener(this);
		feedback_text_login = (TextView) findViewById(R.id.feedback_text_login);
		// A non-zero account id means a user is logged in. setLoginView can run before the other
		// views are bound because it only touches the two login views bound above.
		if (dataApplication.getAccount_ID("Account_ID") != 0) {
			setLoginView();
		}
		feedback_scroll = (ScrollView) findViewById(R.id.feedback_scroll);
		noticeRelative = (RelativeLayout) findViewById(R.id.notice);
		answerRelative1 = (RelativeLayout) findViewById(R.id.answer_relative1);
		answerRelative2 = (RelativeLayout) findViewById(R.id.answer_relative2);
		answerRelative3 = (RelativeLayout) findViewById(R.id.answer_relative3);
		answerRelative4 = (RelativeLayout) findViewById(R.id.answer_relative4);
		answerRelative5 = (RelativeLayout) findViewById(R.id.answer_relative5);
		answerRelative6 = (RelativeLayout) findViewById(R.id.answer_relative6);
		answerRelative7 = (RelativeLayout) findViewById(R.id.answer_relative7);
		answerRelative8 = (RelativeLayout) findViewById(R.id.answer_relative8);
		back = (ImageView) findViewById(R.id.feedback_back);
		title = (TextView) findViewById(R.id.feedback_text);
		header = (TextView) findViewById(R.id.feedback_title);
		question = (TextView) findViewById(R.id.question_text);
		answer1 = (TextView) findViewById(R.id.answer1);
		answer2 = (TextView) findViewById(R.id.answer2);
		answer3 = (TextView) findViewById(R.id.answer3);
		answer4 = (TextView) findViewById(R.id.answer4);
		answer5 = (TextView) findViewById(R.id.answer5);
		answer6 = (TextView) findViewById(R.id.answer6);
		answer7 = (TextView) findViewById(R.id.answer7);
		answer8 = (TextView) findViewById(R.id.answer8);
		pageNumText = (TextView) findViewById(R.id.page_num_text);
		previousText = (TextView) findViewById(R.id.previous_text);
		submitText = (TextView) findViewById(R.id.submit_text);
		answerRelative1.setOnClickListener(this);
		answerRelative2.setOnClickListener(this);
		answerRelative3.setOnClickListener(this);
		answerRelative4.setOnClickListener(this);
		answerRelative5.setOnClickListener(this);
		answerRelative6.setOnClickListener(this);
		answerRelative7.setOnClickListener(this);
		answerRelative8.setOnClickListener(this);
		previousText.setOnClickListener(this);
		submitText.setOnClickListener(this);
		back.setOnClickListener(this);
		if (dataApplication.getFlagLan("lan").equals("001")) {
			title.setText(getText(R.string.info_content_feedback_title_jp));
			header.setText(getText(R.string.info_content_feedback_header_jp));
			previousText.setText(getText(R.string.info_content_feedback_submit_previous_jp));
		} else {
			title.setText(getText(R.string.info_content_feedback_title_en));
			header.setText(getText(R.string.info_content_feedback_header_en));
			previousText.setText(getText(R.string.info_content_feedback_submit_previous_en));
		}
	}

	/**
	 * Redraws the page for pageNum: it fills the texts, sets the Submit and Previous buttons and
	 * the page counter, clears any selection, and scrolls to the top.
	 */
	private void refreshView() {
		// All rows are shown first because the QnA setters only hide the rows a page does not use.
		// Without this, rows hidden on a shorter page would stay hidden on a longer one.
		resetAnswerVisibility();
		resetAnswerColor();
		// Each page starts with nothing chosen, including a page reached by Previous, so
		// checkDisplayNext below hides Submit.
		lastSelectedAns = 0;
		if (dataApplication.getFlagLan("lan").equals("001")) {
			// On the last page the button reads Submit, and on earlier pages it reads Next;
			// onClick posts on the same condition.
			if (pageNum == MAX_PAGE) {
				submitText
						.setText(getText(R.string.info_content_feedback_submit_jp));
			} else {
				submitText
						.setText(getText(R.string.info_content_feedback_submit_next_jp));
			}
			setJpQnA();
		} else {
			if (pageNum == MAX_PAGE) {
				submitText
						.setText(getText(R.string.info_content_feedback_submit_en));
			} else {
				submitText
						.setText(getText(R.string.info_content_feedback_submit_next_en));
			}
			setEnQnA();
		}
		// Previous appears only from page 2 on, which keeps pageNum from dropping below 1 through
		// it.
		if (pageNum > 1) {
			previousText.setVisibility(View.VISIBLE);
		} else {
			previousText.setVisibility(View.GONE);
		}
		checkDisplayNext();
		// For example, "3 / 6" on the third page.
		String numString = pageNum + " / " + MAX_PAGE;
		pageNumText.setText(numString);
		feedback_scroll.smoothScrollTo(0, 0);
		Log.i("FeedbackAcitivty", "Page:" + pageNum
				+ " \nCurrent Feedback: " + answerString);
	}

	/**
	 * Gives every one of the eight rows the unselected look, a white background with grey text,
	 * whether or not the row is visible.
	 */
	private void resetAnswerColor() {
		answerRelative1.setBackgroundColor(ContextCompat.getColor(this,
				R.color.white));
		answer1.setTextColor(ContextCompat
				.getColor(this, R.color.text_grey));
		answerRelative2.setBackgroundColor(ContextCompat.getColor(this,
				R.color.white));
		answer2.setTextColor(ContextCompat
				.getColor(this, R.color.text_grey));
		answerRelative3.setBackgroundColor(ContextCompat.getColor(this,
				R.color.white));
		answer3.setTextColor(ContextCompat
				.getColor(this, R.color.text_grey));
		answerRelative4.setBackgroundColor(ContextCompat.getColor(this,
				R.color.white));
		answer4.setTextColor(ContextCompat
				.getColor(this, R.color.text_grey));
		answerRelative5.setBackgroundColor(ContextCompat.getColor(this,
				R.color.white));
		answer5.setTextColor(ContextCompat
				.getColor(this, R.color.text_grey));
		answerRelative6.setBackgroundColor(ContextCompat.getColor(this,
				R.color.white));
		answer6.setTextColor(ContextCompat
				.getColor(this, R.color.text_grey));
		answerRelative7.setBackgroundColor(ContextCompat.getColor(this,
				R.color.white));
		answer7.setTextColor(ContextCompat
				.getColor(this, R.color.text_grey));
		answerRelative8.setBackgroundColor(ContextCompat.getColor(this,
				R.color.white));
		answer8.setTextColor(ContextCompat
				.getColor(this, R.color.text_grey));
	}

	private void resetAnswerVisibility() {
		answerRelative1.setVisibility(View.VISIBLE);
		answerRelative2.setVisibility(View.VISIBLE);
		answerRelative3.setVisibility(View.VISIBLE);
		answerRelative4.setVisibility(View.VISIBLE);
		answerRelative5.setVisibility(View.VISIBLE);
		answerRelative6.setVisibility(View.VISIBLE);
		answerRelative7.setVisibility(View.VISIBLE);
		answerRelative8.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the question and answer rows for pageNum in English and hides the rows a page does not
	 * use. Pages 1 to 6 use 5, 6, 8, 5, 5 and 7 answers. Any other pageNum is reset to 1, and page
	 * 1 is drawn; this happens before refreshView computes the Previous button and counter.
	 */
	private void setEnQnA() {
		switch (pageNum) {
		case 1:
			question.setText(getText(R.string.info_content_feedback_question1_en));
			answer1.setText(getText(R.string.info_content_feedback_survey_1_1_en));
			answer2.setText(getText(R.string.info_content_feedback_survey_1_2_en));
			answer3.setText(getText(R.string.info_content_feedback_survey_1_3_en));
			answer4.setText(getText(R.string.info_content_feedback_survey_1_4_en));
			answer5.setText(getText(R.string.info_content_feedback_survey_1_5_en));
			answerRelative6.setVisibility(View.GONE);
			answerRelative7.setVisibility(View.GONE);
			answerRelative8.setVisibility(View.GONE);
			break;
		case 2:
			question.setText(getText(R.string.info_content_feedback_question2_en));
			answer1.setText(getText(R.string.info_content_feedback_survey_2_1_en));
			answer2.setText(getText(R.string.info_content_feedback_survey_2_2_en));
			answer3.setText(getText(R.string.info_content_feedback_survey_2_3_en));
			answer4.setText(getText(R.string.info_content_feedback_survey_2_4_en));
			answer5.setText(getText(R.string.info_content_feedback_survey_2_5_en));
			answer6.setText(getText(R.string.info_content_feedback_survey_2_6_en));
			answerRelative7.setVisibility(View.GONE);
			answerRelative8.setVisibility(View.GONE);
			break;
		case 3:
			question.setText(getText(R.string.info_content_feedback_question3_en));
			answer1.setText(getText(R.string.info_content_feedback_survey_3_1_en));
			answer2.setText(getText(R.string.info_content_feedback_survey_3_2_en));
			answer3.setText(getText(R.string.info_content_feedback_survey_3_3_en));
			answer4.setText(getText(R.string.info_content_feedback_survey_3_4_en));
			answer5.setText(getText(R.string.info_content_feedback_survey_3_5_en));
			answer6.setText(getText(R.string.info_content_feedback_survey_3_6_en));
			answer7.setText(getText(R.string.info_content_feedback_survey_3_7_en));
			answer8.setText(getText(R.string.info_content_feedback_survey_3_8_en));
			break;
		case 4:
			question.setText(getText(R.string.info_content_feedback_question4_en));
			answer1.setText(getText(R.string.info_content_feedback_survey_4_1_en));
			answer2.setText(getText(R.string.info_content_feedback_survey_4_2_en));
			answer3.setText(getText(R.string.info_content_feedback_survey_4_3_en));
			answer4.setText(getText(R.string.info_content_feedback_survey_4_4_en));
			answer5.setText(getText(R.string.info_content_feedback_survey_4_5_en));
			answerRelative6.setVisibility(View.GONE);
			answerRelative7.setVisibility(View.GONE);
			answerRelative8.setVisibility(View.GONE);
			break;
		case 5:
			question.setText(getText(R.string.info_content_feedback_question5_en));
			answer1.setText(getText(R.string.info_content_feedback_survey_5_1_en));
			answer2.setText(getText(R.string.info_content_feedback_survey_5_2_en));
			answer3.setText(getText(R.string.info_content_feedback_survey_5_3_en));
			answer4.setText(getText(R.string.info_content_feedback_survey_5_4_en));
			answer5.setText(getText(R.string.info_content_feedback_survey_5_5_en));
			answerRelative6.setVisibility(View.GONE);
			answerRelative7.setVisibility(View.GONE);
			answerRelative8.setVisibility(View.GONE);
			break;
		case 6:
			question.setText(getText(R.string.info_content_feedback_question6_en));
			answer1.setText(getText(R.string.info_content_feedback_survey_6_1_en));
			answer2.setText(getText(R.string.info_content_feedback_survey_6_2_en));
			answer3.setText(getText(R.string.info_content_feedback_survey_6_3_en));
			answer4.setText(getText(R.string.info_content_feedback_survey_6_4_en));
			answer5.setText(getText(R.string.info_content_feedback_survey_6_5_en));
			answer6.setText(getText(R.string.info_content_feedback_survey_6_6_en));
			answer7.setText(getText(R.string.info_content_feedback_survey_6_7_en));
			answerRelative8.setVisibility(View.GONE);
			break;
		default:
			pageNum = 1;
			setEnQnA();
			break;
		}
	}

	/**
	 * Same layout as setEnQnA except on page 5, which has four Japanese answers, so the fifth row
	 * is hidden there too. An out-of-range pageNum likewise falls back to page 1.
	 */
	private void setJpQnA() {
		switch (pageNum) {
		case 1:
			question.setText(getText(R.string.info_content_feedback_question1_jp));
			answer1.setText(getText(R.string.info_content_feedback_survey_1_1_jp));
			answer2.setText(getText(R.string.info_content_feedback_survey_1_2_jp));
			answer3.setText(getText(R.string.info_content_feedback_survey_1_3_jp));
			answer4.setText(getText(R.string.info_content_feedback_survey_1_4_jp));
			answer5.setText(getText(R.string.info_content_feedback_survey_1_5_jp));
			answerRelative6.setVisibility(View.GONE);
			answerRelative7.setVisibility(View.GONE);
			answerRelative8.setVisibility(View.GONE);
			break;
		case 2:
			question.setText(getText(R.string.info_content_feedback_question2_jp));
			answer1.setText(getText(R.string.info_content_feedback_survey_2_1_jp));
			answer2.setText(getText(R.string.info_content_feedback_survey_2_2_jp));
			answer3.setText(getText(R.string.info_content_feedback_survey_2_3_jp));
			answer4.setText(getText(R.string.info_content_feedback_survey_2_4_jp));
			answer5.setText(getText(R.string.info_content_feedback_survey_2_5_jp));
			answer6.setText(getText(R.string.info_content_feedback_survey_2_6_jp));
			answerRelative7.setVisibility(View.GONE);
			answerRelative8.setVisibility(View.GONE);
			break;
		case 3:
			question.setText(getText(R.string.info_content_feedback_question3_jp));
			answer1.setText(getText(R.string.info_content_feedback_survey_3_1_jp));
			answer2.setText(getText(R.string.info_content_feedback_survey_3_2_jp));
			answer3.setText(getText(R.string.info_content_feedback_survey_3_3_jp));
			answer4.setText(getText(R.string.info_content_feedback_survey_3_4_jp));
			answer5.setText(getText(R.string.info_content_feedback_survey_3_5_jp));
			answer6.setText(getText(R.string.info_content_feedback_survey_3_6_jp));
			answer7.setText(getText(R.string.info_content_feedback_survey_3_7_jp));
			answer8.setText(getText(R.string.info_content_feedback_survey_3_8_jp));
			break;
		case 4:
			question.setText(getText(R.string.info_content_feedback_question4_jp));
			answer1.setText(getText(R.string.info_content_feedback_survey_4_1_jp));
			answer2.setText(getText(R.string.info_content_feedback_survey_4_2_jp));
			answer3.setText(getText(R.string.info_content_feedback_survey_4_3_jp));
			answer4.setText(getText(R.string.info_content_feedback_survey_4_4_jp));
			answer5.setText(getText(R.string.info_content_feedback_survey_4_5_jp));
			answerRelative6.setVisibility(View.GONE);
			answerRelative7.setVisibility(View.GONE);
			answerRelative8.setVisibility(View.GONE);
			break;
		case 5:
			question.setText(getText(R.string.info_content_feedback_question5_jp));
			answer1.setText(getText(R.string.info_content_feedback_survey_5_1_jp));
			answer2.setText(getText(R.string.info_content_feedback_survey_5_2_jp));
			answer3.setText(getText(R.string.info_content_feedback_survey_5_3_jp));
			answer4.setText(getText(R.string.info_content_feedback_survey_5_4_jp));
			answerRelative5.setVisibility(View.GONE);
			answerRelative6.setVisibility(View.GONE);
			answerRelative7.setVisibility(View.GONE);
			answerRelative8.setVisibility(View.GONE);
			break;
		case 6:
			question.setText(getText(R.string.info_content_feedback_question6_jp));
			answer1.setText(getText(R.string.info_content_feedback_survey_6_1_jp));
			answer2.setText(getText(R.string.info_content_feedback_survey_6_2_jp));
			answer3.setText(getText(R.string.info_content_feedback_survey_6_3_jp));
			answer4.setText(getText(R.string.info_content_feedback_survey_6_4_jp));
			answer5.setText(getText(R.string.info_content_feedback_survey_6_5_jp));
			answer6.setText(getText(R.string.info_content_feedback_survey_6_6_jp));
			answer7.setText(getText(R.string.info_content_feedback_survey_6_7_jp));
			answerRelative8.setVisibility(View.GONE);
			break;
		default:
			pageNum = 1;
			setJpQnA();
			break;
		}
	}

	/**
	 * Counts this visit in DataApplication and shows a prompt to log in. Accepting sets the review
	 * flag to 1 and opens login under REQUEST_CODE_LOGIN_ACTIVITY_2; declining finishes the
	 * activity. setCancelable(false) means the dialog closes only through one of its two buttons.
	 */
	private void showFBAlert() {
		int visitFrequency = dataApplication.getVisitFrequency();
		dataApplication.setVisitFrequency(++visitFrequency);
		String messageStr = "";
		String okStr = "";
		String cancelStr = "";
		if (dataApplication.getFlagLan("lan").equals("001")) {
			messageStr = (String) getText(R.string.info_content_feedback_facebook_alert_jp);
			okStr = (String) getText(R.string.add_comment_alert_positive_jp);
			cancelStr = (String) getText(R.string.add_comment_alert_negative_jp);
		} else {
			messageStr = (String) getText(R.string.info_content_feedback_facebook_alert_en);
			okStr = (String) getText(R.string.add_comment_alert_positive_en);
			cancelStr = (String) getText(R.string.add_comment_alert_negative_en);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				FeedBackActivity.this);
		builder.setMessage(messageStr);
		builder.setPositiveButton(okStr,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dataApplication.setReviewFlg(1);
						// If the login screen cannot be started, the exception is caught and a
						// plain error dialog is shown, and the survey stays open.
						try {
							Intent in = new Intent();
							in.setClass(getApplication(),
									LoginTravelDoorActivity.class);
							startActivityForResult(in,
									REQUEST_CODE_LOGIN_ACTIVITY_2);
						} catch (Exception ex) {
							ex.printStackTrace();
							AlertDialog.Builder errorBuilder = new AlertDialog.Builder(
									context);
							errorBuilder.setMessage("Cannot load page!")
									.setPositiveButton(
											getResources().getString(
													R.string.general_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
							errorBuilder.show();
						}
					}
				});
		builder.setNegativeButton(cancelStr,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Splits answerString on ":" and appends the first six pieces to answerArr. It needs at least
	 * six pieces or the indexing throws ArrayIndexOutOfBoundsException, and any pieces after the
	 * sixth are not sent.
	 */
	public void addAnswer() {
		String[] list = answerString.split(":");
		answerArr.add(list[0]);
		answerArr.add(list[1]);
		answerArr.add(list[2]);
		answerArr.add(list[3]);
		answerArr.add(list[4]);
		answerArr.add(list[5]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// REQUEST_CODE_LOGIN_ACTIVITY posts at once. REQUEST_CODE_LOGIN_ACTIVITY_2 only refreshes
		// the header, so the user presses Submit again after logging in. Other codes and non-OK
		// results are ignored.
		switch (requestCode) {
		case REQUEST_CODE_LOGIN_ACTIVITY:
			if (resultCode == Activity.RESULT_OK) {
				addAnswer();
				new FeedBack(Integer.toString(dataApplication
						.getCurrentAppId("CurrentAppId")), Integer
						.toString(dataApplication.getAccount_ID("Account_ID")),
						answerArr).execute("");
			}
			break;
		case REQUEST_CODE_LOGIN_ACTIVITY_2:
			if (resultCode == Activity.RESULT_OK) {
				noticeRelative.setVisibility(View.GONE);
				new ShowPoint().execute("");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Finishes at once without confirmation, discarding any answers gathered so far.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the chosen row again clears the choice. Tapping another row resets all colours,
		// then marks that row red with white text, so at most one row looks selected and
		// lastSelectedAns names it.
		case R.id.answer_relative1:
			if (lastSelectedAns == 1) {
				lastSelectedAns = 0;
				answerRelative1.setBackgroundColor(ContextCompat.getColor(this,
						R.color.white));
				answer1.setTextColor(ContextCompat
						.getColor(this, R.color.text_grey));
			} else {
				lastSelectedAns = 1;
				resetAnswerColor();
				answerRelative1.setBackgroundColor(ContextCompat.getColor(this,
						R.color.default_red));
				answer1.setTextColor(ContextCompat
						.getColor(this, R.color.white));
			}
			checkDisplayNext();
			break;
		case R.id.answer_relative2:
			if (lastSelectedAns == 2) {
				lastSelectedAns = 0;
				answerRelative2.setBackgroundColor(ContextCompat.getColor(this,
						R.color.white));
				answer2.setTextColor(ContextCompat
						.getColor(this, R.color.text_grey));
			} else {
				lastSelectedAns = 2;
				resetAnswerColor();
				answerRelative2.setBackgroundColor(ContextCompat.getColor(this,
						R.color.default_red));
				answer2.setTextColor(ContextCompat
						.getColor(this, R.color.white));
			}
			checkDisplayNext();
			break;
		case R.id.answer_relative3:
			if (lastSelectedAns == 3) {
				lastSelectedAns = 0;
				answerRelative3.setBackgroundColor(ContextCompat.getColor(this,
						R.color.white));
				answer3.setTextColor(ContextCompat
						.getColor(this, R.color.text_grey));
			} else {
				lastSelectedAns = 3;
				resetAnswerColor();
				answerRelative3.setBackgroundColor(ContextCompat.getColor(this,
						R.color.default_red));
				answer3.setTextColor(ContextCompat
						.getColor(this, R.color.white));
			}
			checkDisplayNext();
			break;
		case R.id.answer_relative4:
			if (lastSelectedAns == 4) {
				lastSelectedAns = 0;
				answerRelative4.setBackgroundColor(ContextCompat.getColor(this,
						R.color.white));
				answer4.setTextColor(ContextCompat
						.getColor(this, R.color.text_grey));
			} else {
				lastSelectedAns = 4;
				resetAnswerColor();
				answerRelative4.setBackgroundColor(ContextCompat.getColor(this,
						R.color.default_red));
				answer4.setTextColor(ContextCompat
						.getColor(this, R.color.white));
			}
			checkDisplayNext();
			break;
		case R.id.answer_relative5:
			if (lastSelectedAns == 5) {
				lastSelectedAns = 0;
				answerRelative5.setBackgroundColor(ContextCompat.getColor(this,
						R.color.white));
				answer5.setTextColor(ContextCompat
						.getColor(this, R.color.text_grey));
			} else {
				lastSelectedAns = 5;
				resetAnswerColor();
				answerRelative5.setBackgroundColor(ContextCompat.getColor(this,
						R.color.default_red));
				answer5.setTextColor(ContextCompat
						.getColor(this, R.color.white));
			}
			checkDisplayNext();
			break;
		case R.id.answer_relative6:
			if (lastSelectedAns == 6) {
				lastSelectedAns = 0;
				answerRelative6.setBackgroundColor(ContextCompat.getColor(this,
						R.color.white));
				answer6.setTextColor(ContextCompat
						.getColor(this, R.color.text_grey));
			} else {
				lastSelectedAns = 6;
				resetAnswerColor();
				answerRelative6.setBackgroundColor(ContextCompat.getColor(this,
						R.color.default_red));
				answer6.setTextColor(ContextCompat
						.getColor(this, R.color.white));
			}
			checkDisplayNext();
			break;
		case R.id.answer_relative7:
			if (lastSelectedAns == 7) {
				lastSelectedAns = 0;
				answerRelative7.setBackgroundColor(ContextCompat.getColor(this,
						R.color.white));
				answer7.setTextColor(ContextCompat
						.getColor(this, R.color.text_grey));
			} else {
				lastSelectedAns = 7;
				resetAnswerColor();
				answerRelative7.setBackgroundColor(ContextCompat.getColor(this,
						R.color.default_red));
				answer7.setTextColor(ContextCompat
						.getColor(this, R.color.white));
			}
			checkDisplayNext();
			break;
		case R.id.answer_relative8:
			if (lastSelectedAns == 8) {
				lastSelectedAns = 0;
				answerRelative8.setBackgroundColor(ContextCompat.getColor(this,
						R.color.white));
				answer8.setTextColor(ContextCompat
						.getColor(this, R.color.text_grey));
			} else {
				lastSelectedAns = 8;
				resetAnswerColor();
				answerRelative8.setBackgroundColor(ContextCompat.getColor(this,
						R.color.default_red));
				answer8.setTextColor(ContextCompat
						.getColor(this, R.color.white));
			}
			checkDisplayNext();
			break;
		case R.id.submit_text:
			// With nothing chosen, Submit does nothing.
			if (lastSelectedAns != 0) {
				// A logged-out user is sent to login first. This page's answer is not stored then,
				// and the page stays as it is.
				if (dataApplication.getAccount_ID("Account_ID") == 0) {
					startActivityForResult(new Intent(this,
							LoginTravelDoorActivity.class),
							REQUEST_CODE_LOGIN_ACTIVITY_2);
				} else {
					// The first answer starts the string; later ones are joined after a ":".
					if (answerString.equals("")) {
						answerString = getAnswerString();
					} else {
						answerString = answerString + ":" + getAnswerString();
					}
					// After page six is appended, answerString holds the six pieces addAnswer
					// reads, so the answers are posted instead of the page advancing.
					if (pageNum == MAX_PAGE) {
						addAnswer();
						new FeedBack(Integer.toString(dataApplication
								.getCurrentAppId("CurrentAppId")), Integer
								.toString(dataApplication
										.getAccount_ID("Account_ID")),
								answerArr).execute("");
					} else {
						pageNum++;
						refreshView();
					}
				}
			}
			break;
		case R.id.previous_text:
			// Removes the last stored answer, which belongs to the page being returned to, by
			// rejoining all pieces but the last. For example, on page 4 "a:b:c" becomes "a:b", and
			// page 3 is shown again with no selection.
			String[] list = answerString.split(":");
			String newAnswerString = "";
			// delete last
			for (int i = 0; i < list.length - 1; i++) {
				if (newAnswerString.equals("")) {
					newAnswerString = list[i];
				} else {
					newAnswerString = newAnswerString + ":" + list[i];
				}
			}
			answerString = newAnswerString;
			pageNum--;
			refreshView();
			break;
		case R.id.feedback_back:
			onBackPressed();
			break;
		// When logged out, this opens login. When logged in, it asks for confirmation before
		// logging out.
		case R.id.feedback_btnlogin:
			if (dataApplication.getAccount_ID("Account_ID") == 0) {
				startActivityForResult(new Intent(this,
						LoginTravelDoorActivity.class),
						REQUEST_CODE_LOGIN_ACTIVITY_2);
			} else {
				String message = "";
				String ok = "";
				String cancel = "";
				if (dataApplication.getFlagLan("lan").equals("001")) {
					message = (String) getText(R.string.facebook_logout_confirm_jp);
					ok = (String) getText(R.string.facebook_logout_ok_jp);
					cancel = (String) getText(R.string.facebook_logout_cancel_jp);
				} else {
					message = (String) getText(R.string.facebook_logout_confirm_en);
					ok = (String) getText(R.string.facebook_logout_ok_en);
					cancel = (String) getText(R.string.facebook_logout_cancel_en);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(message)
						.setPositiveButton(ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Logging out sets the account id to 0 and opens login
										// with the extra "logout" set to 1. It then clears the
										// point text and restores the login image in the header.
										dataApplication.setAccount_ID(
												"Account_ID", 0);
										Intent it = new Intent(
												FeedBackActivity.this,
												LoginTravelDoorActivity.class);
										it.putExtra("logout", 1);
										startActivityForResult(it,
												REQUEST_CODE_LOGIN_ACTIVITY_2);
										feedback_text_login.setText("");
										feedback_btnlogin
												.setBackgroundResource(R.drawable.facebook_small_login);
									}
								})
						.setNegativeButton(cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				builder.show();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup order matters here: dataApplication and context must exist before init, and init
		// binds the views refreshView uses.
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		dataApplication = (DataApplication) getApplication();
		context = this;
		// Created once per activity, before any Submit can call addAnswer.
		answerArr = new ArrayList<String>();
		init();
		refreshView();
		// -1 marks that DataApplication holds no points, so the header text is cleared and the
		// notice row is shown.
		if (dataApplication.getPointAfterLogin("PointAfterLogin") == -1) {
			feedback_text_login.setText("");
			noticeRelative.setVisibility(View.VISIBLE);
		}
		// Logged-out users get the login prompt each time this activity is created, and
		// showFBAlert counts each showing.
		if (dataApplication.getAccount_ID("Account_ID") == 0) {
			showFBAlert();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Sends the feedback as a multipart POST with parts app, user_id, google_analytics_id and
	 * answer, and returns the response body as text. It blocks on the network, so it is called
	 * from FeedBack.doInBackground.
	 */
	public String postFeedbackToServer(String app_id, String UA_id,
			String user_id, ArrayList<String> answer) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost(ApiTravelDoor.FEED_BACK);
		String result = "";
		try {
			MultipartEntity entity = new MultipartEntity();
			
			entity.addPart("app", new StringBody(app_id));
			entity.addPart("user_id", new StringBody(user_id));
			entity.addPart("google_analytics_id", new StringBody(UA_id));

			JSONArray dataArray = null;
			try {
				dataArray = new JSONArray();
				// Each answer becomes one JSON string in page order, for example
				// ["a","b","c","d","e","f"].
				for(int i = 0; i< answer.size(); i++){
					dataArray.put(answer.get(i));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("FeedbackActivity", "DataArray to Server: " + dataArray.toString());
			// The answer part is UTF-8, so Japanese answer texts are sent intact.
			entity.addPart("answer", new StringBody(dataArray.toString(), Charset.forName("UTF-8")));

			postRequest.setEntity(entity);
			HttpResponse response = httpClient.execute(postRequest);
			HttpEntity urlContent = response.getEntity();
			// With no response entity, result stays "", which onPostExecute treats as success.
			if (urlContent != null) {
				InputStream inputStream = urlContent.getContent();
				result = TravelDoorUtils.convertStreamToString(inputStream);
				Log.i("Read from server", result);
			}
		} catch (ClientProtocolException e) {
			result = POST_FAILED;
		} catch (IOException e) {
			result = POST_FAILED;
		} finally {
			// Releases the client's connections on success and on failure alike.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Shows the logged-in header: the login button gets the blank image, and the text is the
	 * localized point label followed by the points and " pt", for example the label then "120 pt".
	 */
	public void setLoginView() {
		feedback_btnlogin.setBackgroundResource(R.drawable.facebook_blank);
		setPoint();
		if (dataApplication.getFlagLan("lan").equals("001")) {
			feedback_text_login.setText(getResources().getString(
					R.string.current_point_jp)
					+ point + " pt");
		} else {
			feedback_text_login.setText(getResources().getString(
					R.string.current_point_en)
					+ point + " pt");
		}
	}

	/**
	 * A stored -1 means no points are known, so the header shows 0.
	 */
	public void setPoint() {
		if (dataApplication.getPointAfterLogin("PointAfterLogin") != -1) {
			point = dataApplication.getPointAfterLogin("PointAfterLogin");
		} else {
			point = 0;
		}
	}
}
