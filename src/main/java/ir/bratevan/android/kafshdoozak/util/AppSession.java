/*
 * Holds the application-wide session. The constructor publishes the instance through a static
 * field, opens the database and loads the pack list. The session also owns the text paints,
 * artwork cache, animation library, stage, billing helper and preferences store. Screens register
 * themselves in a map keyed by screen type, and analytics hits go through the tracker taken from
 * the Application object. User data moves between the in-memory User, the SQLite user table and a
 * JSON line in an external file. getInstance works only after a constructor has run, and the
 * static flags and hit counter are shared by every instance.
 */
package ir.bratevan.android.kafshdoozak.util;

import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screen.TextPaints;
import ir.bratevan.android.kafshdoozak.storage.DatabaseHelper;
import ir.bratevan.android.kafshdoozak.storage.PackTable;
import ir.bratevan.android.kafshdoozak.storage.UserTable;
import ir.bratevan.android.kafshdoozak.util.recorder.Stage;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.AnalyticHelper;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.TrackerType;
import ir.bratevan.android.kafshdoozak.util.animation3.AnimationLibrary;
import ir.bratevan.android.kafshdoozak.util.billing.BillingHelper;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;
import ir.bratevan.android.kafshdoozak.util.user.Registration;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.frameroid.app.FrameroidApp;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class AppSession {

    private final static String logTag = AppSession.class.getName();

    /**
     * Set by the constructor, so the most recently constructed session wins; it stays null until
     * the first construction.
     */
    private static AppSession instance = null;

    /**
     * Returns the session singleton; throws if it has not been created yet.
     *
     * @return the session singleton instance.
     */
    public static AppSession getInstance() {
        if (instance == null)
            throw new RuntimeException("KSession is null");
        return instance;
    }

    public final FrameroidApp context;
    public final ArtworkCache itemDao;
    public final TextPaints fileStore;
    public final SQLiteDatabase database;

    private static int sessionCounter = 0;

    /**
     * Keyed by screen type, so registering a second screen of the same type replaces the first
     * one.
     */
    public final Map<Screen, BaseScreen> registry;
    public static boolean isActive = false;
    public static boolean isLoaded = false;
    public static boolean isReady = false;
    /**
     * Static, so the count carries over between sessions until reset or resetHitCount sets it back
     * to zero.
     */
    private static int hitCount = 0;
    public static boolean isDirty = false;
    public static boolean isEnabled = false;
    public boolean soundEnabled = true;

    public AnimationLibrary bridge;// anime animator
    public MediaPlayer mediaPlayer;// sound
    public Stage hub;

    /**
     * Filled by initialize from the pack table; the sorting and filtering methods read it in
     * place.
     */
    private List<Pack> items;
    private User userInfo;
    private boolean registered = false;
    private boolean basicRegistered = false;
    private String versionName = "";
    private List<String> recentNames = new ArrayList<String>();
    /**
     * refreshPending queries pending SKUs when this is null, or when it is empty while in-app
     * billing is supported.
     */
    List<String> pendingQueue = new ArrayList<String>();

    private List<String> pendingIds;
    private BillingHelper billingHelper;
    private PrefsStore settings;

    public AppSession(FrameroidApp context) {
        // Assigned first, so getInstance already returns this session while later steps such as
        // the Stage and AnimationLibrary constructors run.
        instance = this;
        this.context = context;
        fileStore = new TextPaints(context.getApplicationContext());
        registry = new HashMap<Screen, BaseScreen>();
        // The database must be open before ArtworkCache is built and before initialize reads the
        // pack table.
        database = DatabaseHelper.openDatabase(context.getApplicationContext());
        itemDao = new ArtworkCache(database);
        hub = new Stage(this);
        // Runs before billingHelper and settings are assigned, so initialize must not use
        // getSyncStore or getSettings.
        this.initialize();
        billingHelper = new BillingHelper(context);
        settings = new PrefsStore(context.getApplicationContext());
        // If the package lookup fails, versionName keeps its initial value and the failure is only
        // logged.
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "cannot find version of app");
        }
    }


    public static int getHitCount() {
        return hitCount;
    }

    public static int incrementHitCount() {
        // Pre-increment returns the count after adding one, so the first call after a reset
        // returns 1.
        return ++hitCount;
    }

    public static void resetHitCount() {
        hitCount = 0;
    }

    public void trackProductScreen(final Product product, final ProductAction action, final ActionLabel screenLabel) {
        final HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(action);

        // The cast requires the Application to implement AnalyticHelper, and unlike the other
        // tracking methods, any exception here reaches the caller.
        Tracker appTracker = ((AnalyticHelper) context.getApplication()).getTracker(TrackerType.APP_TRACKER);
        // The screen name is set on the shared tracker, so it also applies to later hits sent
        // through that tracker until it is changed.
        appTracker.setScreenName(screenLabel.getLabel());
        appTracker.send(screenViewBuilder.build());
    }

    public void registerScreen(BaseScreen screen) {
        registry.put(screen.getScreenType(), screen);
    }

    public void trackEvent(ScreenLabel screenLabel, EventLabel eventLabel, String action, long value) {
        try {
            // Build and send an Event.
            Tracker appTracker = ((AnalyticHelper) context.getApplication()).getTracker(TrackerType.APP_TRACKER);

            final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(screenLabel.getLabel())
                    .setAction(eventLabel.getLabel());
            // A null action leaves the event without a label. A value of zero leaves it without a
            // value, so a real value of 0 is never sent.
            if (action != null)
                builder.setLabel(action);
            if (value != 0)
                builder.setValue(value);

            appTracker.send(builder.build());
        } catch (Throwable t) {
            Log.e(logTag, "Exception in sending Analytic " + t.getMessage(), t);
        }
    }

    public void trackAppView(ActionLabel screenLabel) {
        try {
            Tracker appTracker = ((AnalyticHelper) context.getApplication()).getTracker(TrackerType.APP_TRACKER);

            appTracker.setScreenName(screenLabel.getLabel());
            appTracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (Throwable t) {
            Log.e(logTag, "Exception in sending Analytic " + t.getMessage(), t);
        }
    }

    public void setUserInfo(User userInfo) {
        // A null argument skips the save and only reloads, so after the call the field matches
        // what is stored in the table.
        if (userInfo != null)
            UserTable.saveUser(userInfo, database);
        this.userInfo = UserTable.loadUser(database);
    }

    public void fetchUserData(Callback<TaskResult> callback) {
        Registration registration = new Registration(this, callback);
        registration.register();
    }

    public void trackPurchase(String itemName, double itemPrice, String currency, ActionLabel screenLabel) {
        // Builds a one-unit product with the given name and price and sends it as a purchase
        // screen view through trackProductScreen.
        trackProductScreen(new Product()
                .setQuantity(1)
                .setName(itemName)
                .setPrice(itemPrice), new ProductAction("purchase")
                .setTransactionId(currency), screenLabel);
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isCurrentVersion(String checkedVersionName) {
        // Exact comparison; throws NullPointerException when the argument is null.
        return checkedVersionName.equals(this.versionName);
    }

    public List<String> getRecentNames() {
        // Returns the live list, so changes made by one caller are seen by every other user of the
        // session.
        return this.recentNames;
    }

    public void setBasicRegistered(boolean basicRegistered) {
        this.basicRegistered = basicRegistered;
    }

    /**
     * All items on store
     */
    public List<Pack> getItems() {
        return items;
    }

    public void reset() {
        // Clears the static hit counter and flags, and the static LanpgScreen message list when it
        // exists; the items and the user are left untouched.
        resetHitCount();
        isDirty = false;
        isReady = false;
        if (LanpgScreen.pendingMessages != null)
            LanpgScreen.pendingMessages.clear();
    }

    public List<Pack> getVisibleItems() {
        // Keeps items that are accessible but not enabled, in store order, and returns them in a
        // new list.
        List<Pack> list = new ArrayList<Pack>();
        for (Pack item : items) {
            if (!item.isEnabled() && item.isAccessible())
                list.add(item);
        }
        return list;
    }

    /**
     * Orders inaccessible tagged packs first in store order, then untagged inaccessible packs in
     * reverse store order, then accessible packs in store order. For a store of A accessible, B
     * untagged, C tagged and D untagged, the result is C, D, B, A.
     */
    public List<Pack> getSortedItems() {
        List<Pack> availableItems = new ArrayList<Pack>();//mokoam
        List<Pack> notAvalibleItems = new ArrayList<Pack>();//jadid
        List<Pack> notAvalibleItemsWithTag = new ArrayList<Pack>();//shegeft

        for (Pack item : items) {
            if (item.isAccessible()) availableItems.add(item);
            else {
                if (TextUtils.isEmpty(item.getTag())) notAvalibleItems.add(item);
                else {
                    if (!TextUtils.isEmpty(item.getTag())) notAvalibleItemsWithTag.add(item);
                }
            }
        }
        List<Pack> sortedItems = new ArrayList<Pack>();
        sortedItems.addAll(notAvalibleItemsWithTag);
        Collections.reverse(notAvalibleItems);
        sortedItems.addAll(notAvalibleItems);
        sortedItems.addAll(availableItems);

        return sortedItems;
    }

    public List<String> getPendingIds() {
        // Created lazily and then shared, so every caller adds to and reads from the same list.
        if (pendingIds == null)
            pendingIds = new ArrayList<String>();
        return pendingIds;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isBasicRegistered() {
        return basicRegistered;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void initialize() {
        // Replaces the item list with a fresh read of the pack table and creates a new
        // AnimationLibrary; calling it again drops the previous list.
        PackTable packtable = new PackTable(database);
        items = packtable.selectAll(database);
        bridge = new AnimationLibrary(this);
    }

    public void clearUser() {
        // Without a cached user, nothing is deleted and the registration preferences stay as they
        // are.
        if (this.userInfo != null) {
            // The stored row is deleted first and then the in-memory object is blanked, so code
            // holding the same User reference sees the cleared values.
            new UserTable().deleteUser(this.userInfo, database);
            this.userInfo.setServerKey("");
            this.userInfo.setVerified(false);
            this.userInfo.setEmail("");
            this.userInfo.setCoinCount(0);
            this.userInfo.setBirthday("");
            this.userInfo.setMale(true);
            this.userInfo.setName("");
            this.userInfo.setPassword("");
            this.userInfo.setRegistered(false);
            this.userInfo.setLevel(0);
            // Only the preference flags are cleared here; this session's registered and
            // basicRegistered fields keep their values.
            getSettings().putBoolean(PrefKey.IS_REGISTERED, false);
            getSettings().putBoolean(PrefKey.IS_BASIC_REGISTERED, false);
        }
    }

    public User getUserInfo() {
        // Loaded from the user table on first access and cached after that.
        if (userInfo == null) {
            userInfo = UserTable.loadUser(database);
        }
        return userInfo;
    }

    public void reloadUserInfo() {
        // Saves in-memory changes, then replaces the field with a new object read back from the
        // table, so references to the old User no longer track the session.
        if (this.userInfo != null)
            UserTable.saveUser(this.userInfo, database);
        this.userInfo = UserTable.loadUser(database);
    }

    public BillingHelper getSyncStore() {
        return billingHelper;
    }


    public PrefsStore getSettings() {
        return settings;
    }

    public void refreshPending() {

        // The null check comes first, so isEmpty is never called on null. A non-empty queue skips
        // the query, and results go to a PendingSkusListener bound to this session.
        if (pendingQueue == null || (pendingQueue.isEmpty() && getSyncStore().isInAppSupported()))
            getSyncStore().querySkus("", new PendingSkusListener(this));

    }

    /**
     * Shared by save, load and delete, which all use external file storage.
     */
    private static final String userFileName = "user/user.dat";

    public void saveUserToFile() {
        PrintWriter out = null;
        try {
            ImageRequest imageRequest = new ImageRequest(userFileName, StorageLocation.EXT_FILE, true);
            OutputStream outputStream = context.getStorage().openOutput(imageRequest);
            out = new PrintWriter(outputStream);
            // loadUserFromFile reads only the first line, so the JSON written here must not span
            // lines.
            out.print(getUserInfo().toJson());
        } catch (IOException e) {
            Log.e(logTag, "error in save user to file");
        } finally {
            // Closing the PrintWriter also closes the stream beneath it. PrintWriter does not
            // throw on write errors, so only a failure to open the output reaches the catch.
            if (out != null)
                out.close();
        }
    }

    public User loadUserFromFile() {
        Scanner scanner = null;
        User user = new User();
        try {
            ImageRequest imageRequest = new ImageRequest(userFileName, StorageLocation.EXT_FILE, true);
            InputStream in = context.getStorage().openInput(imageRequest);
            scanner = new Scanner(in);
            // nextLine throws on an empty file, and the catch below handles that like any other
            // failure.
            String userJson = scanner.nextLine();
            if (TextUtils.isEmpty(userJson))
                throw new RuntimeException("user file is empty");
            user = User.fromJson(new JSONObject(userJson));

        } catch (Exception ex) {
            Log.e(logTag, "error in opening user info file");
            user.setName("");
            user.setServerKey("");
            user.setEmail("");
            user.setBirthday("");
        } finally {
            if (scanner != null)
                scanner.close();
        }
        return user;
    }

    public void deleteUserFile() {
        // Uses the same external-file request as save and load.
        ImageRequest imageRequest = new ImageRequest(userFileName, StorageLocation.EXT_FILE, true);
        context.getStorage().delete(imageRequest);
    }

}
