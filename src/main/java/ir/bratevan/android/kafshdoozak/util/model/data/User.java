/*
 * Builds a user profile from JSON through the static fromJson factory. The factory catches
 * JSONException and always returns a User. A missing required key stops parsing at that point and
 * is logged, so the returned user can be only partly filled.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import android.util.Log;

import java.util.Date;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Identifiable {
    private static final String LOG_TAG = User.class.getName();

    /**
     * Primitive, so it stays false if the verified key is missing: that key is read first, and its
     * failure stops the parse.
     */
    private boolean verified;
    private String name;
    private String email;
    private String birthday;
    private Boolean gender;
    private Long coinCount;
    private Date lastDailyRewardDate;

    /**
     * Fields are read in a fixed order: verified, lastDailyRewardDate, name, coinCount, email,
     * gender, birthday. If email is missing, for example, name and coinCount keep their parsed
     * values while gender and birthday stay null.
     */
    public static User fromJson(JSONObject json) {
        User user = new User();

        try {
            user.setVerified(json.getBoolean("verified"));
            // A missing or zero lastDailyRewardDate maps to null rather than the epoch.
            long dailyRewardTime = json.optLong("lastDailyRewardDate");
            user.setLastDailyRewardDate(dailyRewardTime == 0l ? null : new Date(dailyRewardTime));
            user.setName(json.getString("name"));
            user.setCoinCount(json.getLong("coinCount"));
            user.setEmail(json.getString("email"));
            // gender is true only for the string male in any letter case, such as Male or MALE;
            // every other string gives false.
            user.setGender(json.getString("gender").equalsIgnoreCase("male"));
            user.setBirthday(json.getString("birthday"));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Could not initialize user from json" + json.toString());
        }

        return user;
    }

    public void setGender(Boolean gender) {
        this.gender = gender;
    }

    public void setCoinCount(Long coinCount) {
        this.coinCount = coinCount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLastDailyRewardDate(Date lastDailyRewardDate) {
        this.lastDailyRewardDate = lastDailyRewardDate;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Boolean getGender() {
        return gender;
    }

    public Long getCoinCount() {
        return coinCount;
    }

    public Date getLastDailyRewardDate() {
        return lastDailyRewardDate;
    }
}
