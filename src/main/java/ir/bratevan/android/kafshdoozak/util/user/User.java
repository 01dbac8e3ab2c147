/*
 * Holds one account's profile fields and converts them to and from JSON. The coin balance and the
 * registered and basic-registered flags also live in the app session's settings. Every User
 * reaches those settings through AppSession.getInstance(), so they are shared across instances.
 * The coin setting holds the count multiplied by a fixed factor. The flag getters read their
 * setting, passing the field or a name check as the fallback. UserStatus relies on these getters
 * to choose a RegistrationState.
 */
package ir.bratevan.android.kafshdoozak.util.user;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.frameroid.core.layout.Dimens;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Identifiable {
    private static final String TAG = User.class.getName();

    private String serverKey = "";
    private String birthday = "";
    private boolean male = true;
    private String email = "";
    private String name = "";
    private String password = "";
    private int coinCount = 0;
    private boolean verified = false;
    private boolean registered;
    private boolean basicRegistered;
    private int level;

    /**
     * Keys are read in order, and a missing one throws JSONException, which is only logged. The
     * result then keeps the values read before the failure and the defaults for the rest. The
     * session's coin setting is overwritten only when every earlier key was read.
     */
    public static User fromJson(JSONObject serialized) {
        User result = new User();
        try {
            result.serverKey = serialized.getString("serverKey");
            result.birthday = serialized.getString("birthday");
            result.setMale(serialized.getString("gender").equalsIgnoreCase("male"));
            result.name = serialized.getString("name");
            result.email = serialized.getString("email");
            // Any verified text other than "true", ignoring case, gives false.
            result.verified = Boolean.valueOf(serialized.getString("verified"));
            // optLong yields 0 when coinCount is absent, where getString would throw.
            long coins = serialized.optLong("coinCount");
            result.addCoins(Dimens.scaleDown(coins));
        } catch (JSONException e) {
            Log.e(TAG, "Could not initialize user from json" + serialized.toString());
        }
        return result;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The stored value is replaced rather than added to. Counts above about 15 million push the
     * product past the long range, and it wraps.
     */
    public void addCoins(long coinCount) {
        // coins are stored multiplied by a fixed factor
        AppSession.getInstance().getSettings().putLong(PrefKey.COIN, 600851475149L * coinCount);
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setRegistered(boolean isRegistered) {
        this.registered = isRegistered;
        AppSession.getInstance().getSettings().putBoolean(PrefKey.IS_REGISTERED, isRegistered);
    }

    public String getBirthday() {
        return birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBasicRegistered(boolean basicRegistered) {
        this.basicRegistered = basicRegistered;
        AppSession.getInstance().getSettings().putBoolean(PrefKey.IS_BASIC_REGISTERED, basicRegistered);
    }

    public boolean isMale() {
        return male;
    }

    public String getEmail() {
        return email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The field is passed only as the fallback value for the IS_REGISTERED setting.
     */
    public boolean isRegistered() {
        return AppSession.getInstance().getSettings().getBoolean(PrefKey.IS_REGISTERED, registered);
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * The fallback is true only for a name of 1 to 39 characters. The name Registration builds is
     * a 36-character UUID plus a mail suffix, which is longer, so its fallback is false.
     */
    public boolean isBasicRegistered() {
        return AppSession.getInstance().getSettings().getBoolean(
                PrefKey.IS_BASIC_REGISTERED,
                getName().length() < 40 && getName().length() > 0);
    }

    /**
     * Example: a stored value of 3 times the factor divides evenly and returns 3. The default of
     * 1, used when nothing is stored, leaves a remainder and returns 0.
     */
    public long getCoinsEarned() {
        long coins = AppSession.getInstance().getSettings().getLong(PrefKey.COIN, 1L);
        // a stored value that is not a multiple of the factor reads as zero
        if (coins % 600851475149L == 0) {
            return coins / 600851475149L;
        }

        return 0L;
    }

    /**
     * coinCount is written from the session setting through getCoinsEarned, not from the coinCount
     * field. The password is included.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("serverKey", serverKey);
            result.put("birthday", birthday);
            result.put("gender", isMale() ? "MALE" : "FEMALE");
            result.put("name", name);
            result.put("email", email);
            result.put("verified", verified);
            result.put("password", password);
            result.put("coinCount", Dimens.scaleUp(getCoinsEarned()));
        } catch (Exception e) {
            Log.e(TAG, "Could not generate json from user", e);
        }

        return result;
    }

}
