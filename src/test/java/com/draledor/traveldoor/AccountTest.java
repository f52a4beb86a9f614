/*
 * Robolectric tests that drive the app through the Screens helpers against a stub server, checking
 * sign-in state and the feedback survey. The first test signs in with the social button and checks
 * the stored account id, the profile, and the points text. It then adds points through the
 * add-point API, signs out, and signs in again to the same account. The second test answers six
 * survey questions with the feedback endpoint unreachable, then restores it and submits again.
 * Both tests change static fields, SocialSignIn.id and ApiTravelDoor.FEED_BACK, that other tests
 * share.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Accounts;
import server.Points;
import server.StubServer;
import signin.SocialSignIn;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Signing in from the app top opens or finds the account, with its avatar, and shows its points; signing out clears them. */
    @Test
    public void signInShowsThePointsAndSignOutClearsThem() throws Exception {
        // A fixed sign-in id; the expected avatar URL below is built from it.
        SocialSignIn.id = "100200300";
        Activity top = Screens.launch();
        DataApplication data = (DataApplication) top.getApplication();
        Screens.tap(top.findViewById(R.id.facebook_btn));
        // The sign-in screen runs as an activity for result: up to 2 s for it to start and 10 s
        // for it to finish.
        Screens.runForResult(top, Screens.nextActivity(2000), 10000);
        int account = data.getAccount_ID("Account_ID");
        Map<String, String> profile = Accounts.account(account);
        assertEquals("Hana Traveller", profile.get("name"));
        assertEquals("Tokyo, Japan", profile.get("place"));
        assertEquals(StubServer.start().url() + "/data/avatars/100200300.png", profile.get("avatar"));
        // The expected text is built from the stub's own balance, so the check holds whatever
        // points the account starts with.
        assertEquals("Points: " + Points.balance(account) + " pt", ((TextView) top.findViewById(R.id.facebook_text)).getText().toString());
        // Points the account earns elsewhere come with the next sign-in.
        TravelDoorUtils.getDataFromInternet(ApiTravelDoor.ADD_POINT + "?coupon_id=811&user_id=" + account);
        // After coupon 811 is applied, the balance must be at least 30.
        assertTrue(Points.balance(account) >= 30);

        Screens.tap(top.findViewById(R.id.facebook_btn));
        // A tap while signed in asks for confirmation; the positive button signs out, and the
        // stored account id becomes 0.
        Screens.answerDialog(Dialog.BUTTON_POSITIVE);
        assertEquals(0, data.getAccount_ID("Account_ID"));
        assertEquals("Sign in", ((TextView) top.findViewById(R.id.facebook_text)).getText().toString());
        // Signing out then opens the login screen.
        assertEquals(LoginTravelDoorActivity.class.getName(), Screens.nextActivity(1000).getComponent().getClassName());

        // Signing in again finds the same account.
        Screens.tap(top.findViewById(R.id.facebook_btn));
        Screens.runForResult(top, Screens.nextActivity(2000), 10000);
        // The same id as before: a second sign-in does not create a new account.
        assertEquals(account, data.getAccount_ID("Account_ID"));
        assertEquals("Points: " + Points.balance(account) + " pt", ((TextView) top.findViewById(R.id.facebook_text)).getText().toString());
    }

    /** The survey asks for a sign-in, then posts the six answers chosen with the account. */
    @Test
    public void feedbackSurveyPostsTheSixAnswers() throws Exception {
        Activity city = Screens.cityTop();
        DataApplication data = (DataApplication) city.getApplication();
        Screens.tapMenuRow(city, R.id.slide_feedback);
        Activity survey = Screens.open(Screens.nextActivity(2000));
        // The survey needs an account, so the positive answer leads to sign-in.
        Screens.answerDialog(Dialog.BUTTON_POSITIVE); // sign in
        Screens.runForResult(survey, Screens.nextActivity(2000), 10000);
        int[][] answers = {{R.id.answer_relative1, R.id.answer1}, {R.id.answer_relative2, R.id.answer2}, {R.id.answer_relative3, R.id.answer3},
                {R.id.answer_relative2, R.id.answer2}, {R.id.answer_relative1, R.id.answer1}, {R.id.answer_relative4, R.id.answer4}};
        List<String> chosen = new ArrayList<>();
        // The server out of reach at the end: the survey says so and stays, and Submit sends it again.
        String server = ApiTravelDoor.FEED_BACK;
        // Binds a free port and closes it when the block ends, so nothing listens there for the
        // first submission.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiTravelDoor.FEED_BACK = "http://localhost:" + closed.getLocalPort() + "/web/api/feedback.php";
        }
        for (int[] answer : answers) {
            Screens.tap(survey.findViewById(answer[0]));
            chosen.add(((TextView) survey.findViewById(answer[1])).getText().toString());
            // Each Submit tap moves to the next question; the sixth sends all the answers.
            Screens.tap(survey.findViewById(R.id.submit_text));
        }
        try {
            assertTrue(Screens.until(Screens::alertShown, 10000));
            assertEquals("No internet connection.", Screens.answerDialog());
            assertFalse(survey.isFinishing());
        } finally {
            // Restored in finally, so later steps and tests use the stub endpoint even if an
            // assertion fails.
            ApiTravelDoor.FEED_BACK = server;
        }
        // The count is taken before the resend, so the wait ends only when a new entry arrives.
        final int count = Accounts.feedback().size();
        Screens.tap(survey.findViewById(R.id.submit_text));
        Screens.until(() -> Accounts.feedback().size() > count, 10000);
        Map<String, String> sent = Accounts.feedback().get(Accounts.feedback().size() - 1);
        assertEquals("" + data.getAccount_ID("Account_ID"), sent.get("user_id"));
        // The answer field must be the chosen texts as a JSON array, in the order they were
        // picked.
        assertEquals(new JSONArray(chosen).toString(), sent.get("answer"));
        // The survey closes only after a send succeeds.
        assertTrue(survey.isFinishing());
    }
}
