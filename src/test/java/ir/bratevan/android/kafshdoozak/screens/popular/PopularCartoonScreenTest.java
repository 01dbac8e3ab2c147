/*
 * Checks that one verified cartoon given three likes heads each popular row and can be played from
 * there, with back stepping out through the screens in order. The data is set up through backend
 * Clients before the showcase opens, and the rows are read by reflection.
 */
package ir.bratevan.android.kafshdoozak.screens.popular;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import backend.Client;
import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.player.ShowcasePlayerScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.ImageShowcase;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowCaseScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.Showcase;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowcaseSource;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListType;
import ir.bratevan.frameroid.sprite.NestedList;

import static ir.bratevan.android.kafshdoozak.AppDriver.field;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The popular cartoons: this week's, the last seven days' and the month's most liked, each played on a tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class PopularCartoonScreenTest {

    @Test
    public void popularRowsListTheMostLikedCartoonAndPlayIt() throws Exception {
        // Setup: a new uploader's contest cartoon is verified by the moderator, then liked by
        // three further new users so that it ranks first.
        LauncherActivity activity = AppDriver.startAtMainMenu();
        Client uploader = Client.signUp(Showcase.word());
        String name = Showcase.word();
        long id = uploader.upload(name, Showcase.CONTEST, 3);
        Client.logIn(Showcase.MODERATOR, "moderator").review(id, "VERIFIED");
        for (int i = 0; i < 3; i++)
            Client.signUp(Showcase.word()).like(id);

        ShowCaseScreen showcase = Showcase.open(activity);
        ImageShowcase<?> today = Showcase.row(showcase, ShowcaseSource.SELECTION, CartoonListType.POPULAR_DAY);
        Showcase.scrollTo(activity, today);
        // The day row's more button is what opens PopularCartoonScreen.
        Showcase.tapOn(activity, today.getMoreButton());
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof PopularCartoonScreen));
        PopularCartoonScreen popular = (PopularCartoonScreen) activity.getLifecycle();
        // categoryList is read by reflection; item 1 is the description, so the cartoon rows
        // checked are 0, 2 and 3.
        NestedList rows = (NestedList) field(popular, "categoryList");
        // this week's row, the description, the last seven days' and the month's
        assertTrue(runFrames(10, () -> ((ImageShowcase<?>) rows.getItems().get(3)).getItems().get(0).isShowImage()));
        for (int row : new int[]{0, 2, 3})
            assertEquals(name, Showcase.names((ImageShowcase<?>) rows.getItems().get(row)).get(0));

        // Plays from this week's row, then presses back twice: the first returns to this same
        // popular screen, the second to the same showcase, so both stay in place under the player.
        Showcase.tapOn(activity, ((ImageShowcase<?>) rows.getItems().get(0)).getItems().get(0));
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof ShowcasePlayerScreen));
        activity.onBackPressed();
        assertTrue(runFrames(5, () -> activity.getLifecycle() == popular));
        activity.onBackPressed();
        assertTrue(runFrames(5, () -> activity.getLifecycle() == showcase));
    }
}
