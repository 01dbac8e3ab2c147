/*
 * Builds the JSON body for user requests, either copied from a User object or filled field by
 * field through setters.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import android.util.Log;

import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.user.User;

public class UserRequest {
    private static final String TAG = UserRequest.class.getName();

    private String email;
    private String name;
    private String oldPassword;
    private String password;
    private String birthday;
    /**
     * Primitive boolean, so it defaults to false and is sent as FEMALE unless set.
     */
    private boolean gender;

    public UserRequest() {
    }

    /**
     * Copies email, name, password, birthday and sex from the User. oldPassword is not taken from
     * it and stays null, and so out of the JSON, unless setOldPassword is called.
     */
    public UserRequest(User user) {
        setEmail(user.getEmail());
        setName(user.getName());
        setPassword(user.getPassword());
        setBirthday(user.getBirthday());
        setGender(user.isMale());
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public boolean getGender() {
        return gender;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("birthday", birthday);
            // true becomes the text MALE and false becomes FEMALE. birthday is sent as the stored
            // string without reformatting.
            object.put("gender", getGender() ? "MALE" : "FEMALE");
            object.put("name", name);
            object.put("email", email);
            object.put("password", password);
            object.put("oldPassword", oldPassword);
        } catch (Exception ex) {
            Log.e(TAG, "Could not generate json from user", ex);
        }
        return object;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
