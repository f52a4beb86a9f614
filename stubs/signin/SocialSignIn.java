/*
 * Stand-in for the social sign-in service that LoginTravelDoorActivity signs in with (a sign-in
 * service: not rebuilt). signIn signs the user of this device in at once and hands over the user's
 * profile as the service gives it (name and place URL-encoded, e-mail, birthday and place only when
 * their permission is asked) with an access token made for this sign-in. The user is the one in
 * the fields below: a sample traveller unless they are set otherwise.
 */
package signin;

import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

public class SocialSignIn {

    public static String id = "100200300";
    public static String name = "Hana Traveller";
    public static String email = "hana@example.com";
    public static String birthday = "05/14/1990";
    public static String place = "Tokyo, Japan";
    public static String gender = "female";
    public static String locale = "ja_JP";

    /** The signed-in user's profile and access token. */
    public static class Profile {
        public String id, name, email, birthday, place, gender, locale, token;
    }

    public static Profile signIn(List<String> permissions) {
        Profile me = new Profile();
        try {
            me.id = id;
            me.name = URLEncoder.encode(name, "UTF-8");
            me.email = permissions.contains("email") ? email : "";
            me.birthday = permissions.contains("user_birthday") ? birthday : "";
            me.place = permissions.contains("user_location") ? URLEncoder.encode(place, "UTF-8") : "";
            me.gender = gender;
            me.locale = locale;
            me.token = UUID.randomUUID().toString();
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
