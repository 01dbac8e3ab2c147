/*
 * Holds a sign-up request built from a User and turns it into a JSON object, with the gender
 * written as MALE or FEMALE.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.util.Log;

import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.user.User;

public class SignUpRequest {

    private static final String tag = SignUpRequest.class.getName();
    private String password;
    private String name;
    private String email;
    private String birthday;
    private boolean male;
    private User profile;
    private String previousEmail;
    private boolean resendEmailIfExist = false;

    /**
     * Copies the profile's values at construction, so later changes to the profile do not reach
     * toJson.
     */
    public SignUpRequest(User profile) {
        this.profile = profile;
        this.password = profile.getPassword();
        this.name = profile.getName();
        this.email = profile.getEmail();
        this.birthday = profile.getBirthday();
        this.male = profile.isMale();
    }

    /**
     * resendEmailIfExist is unboxed into a boolean field, so passing null throws a
     * NullPointerException. The same holds for the setter.
     */
    public SignUpRequest(User profile, String previousEmail, Boolean resendEmailIfExist) {
        this(profile);
        this.previousEmail = previousEmail;
        this.resendEmailIfExist = resendEmailIfExist;
    }

    public User getProfile() {
        return profile;
    }

    public void setResendEmailIfExist(Boolean resendEmailIfExist) {
        this.resendEmailIfExist = resendEmailIfExist;
    }

    public Boolean getResendEmailIfExist() {
        return resendEmailIfExist;
    }

    public JSONObject toJson() {

        JSONObject result = new JSONObject();
        try {
            result.put("birthday", birthday);
            result.put("gender", this.male ? "MALE" : "FEMALE");
            result.put("name", name);
            result.put("email", this.email);
            result.put("password", this.password);
            // org.json removes a key whose value is null. previousEmail, like any other null
            // string field, is therefore left out of the JSON rather than sent as null.
            result.put("previousEmail", this.previousEmail);
            result.put("resendEmailIfExist", this.resendEmailIfExist);
        } catch (Exception e) {
            // A failing put is only logged. The returned object then holds just the keys added
            // before the failure.
            Log.e(tag, "Could not generate json from user", e);
        }

        return result;
    }
}
