package ir.bratevan.android.kafshdoozak.screens.showcase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.morecartoon.CartoonRow;
import ir.bratevan.android.kafshdoozak.screens.morecartoon.MoreCartoonScreen;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListType;
import ir.bratevan.frameroid.sprite.Widget;
import ir.bratevan.frameroid.widget.slider.BasicSlider;
import ir.bratevan.frameroid.ui.keyboard.PersianLetter;

import static ir.bratevan.android.kafshdoozak.AppDriver.drag;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;

/**
 * Drives the showcase as a user does, for the job tests of the showcase screens: opens it from the main menu,
 * finds its category rows and cards, scrolls a row into sight and taps at a card's place.
 */
public final class Showcase {
    /** The catalogue's contest event and its moderator. */
    public static final long CONTEST = 2;
    public static final String MODERATOR = "moderator@users.example";
    private static final Random random = new Random();

    private Showcase() {
    }

    /** A new word of five Persian letters (a cartoon's or a user's name that the in-app keyboard can type). */
    public static String word() {
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < 5; i++)
            word.append((char) PersianLetter.values()[random.nextInt(PersianLetter.values().length)].getCharCode());
        return word.toString();
    }

    /** Taps the main menu's showcase button and waits until every category row has its cartoons or its notice. */
    public static ShowCaseScreen open(LauncherActivity activity) throws Exception {
        tap(activity, 505, 425);
        if (!runFrames(20, () -> activity.getLifecycle() instanceof ShowCaseScreen && loaded((ShowCaseScreen) activity.getLifecycle())))
            throw new AssertionError("showcase not loaded: " + activity.getLifecycle() + " " + waiting(activity));
        return (ShowCaseScreen) activity.getLifecycle();
    }

    private static String waiting(LauncherActivity activity) {
        if (!(activity.getLifecycle() instanceof ShowCaseScreen))
            return "";
        StringBuilder rows = new StringBuilder(((ShowCaseScreen) activity.getLifecycle()).statusView.getState().toString());
        for (ImageShowcase<?> row : ((ShowCaseScreen) activity.getLifecycle()).categories)
            for (ShowcaseView card : row.getItems())
                if (!card.isShowImage())
                    rows.append(", ").append(row.getPanel().getSource()).append(row.getPanel().getSelection())
                            .append(" '").append(card.getData().getInfo().getName()).append("'");
        return rows.toString();
    }

    private static boolean loaded(ShowCaseScreen screen) {
        if (screen.statusView.getState() != DownloadState.DOWNLOADED)
            return false;
        for (ImageShowcase<?> row : screen.categories)
            for (ShowcaseView card : row.getItems())
                if (!card.isShowImage())
                    return false;
        return true;
    }

    /** The row of the showcase that lists this source's cartoons (for SELECTION, of this selection). */
    public static ImageShowcase<?> row(ShowCaseScreen screen, ShowcaseSource source, CartoonListType selection) {
        for (ImageShowcase<?> row : screen.categories)
            if (row.getPanel().getSource() == source && (selection == null || row.getPanel().getSelection() == selection))
                return row;
        throw new AssertionError("no row " + source + " " + selection);
    }

    /** The row of one event. */
    public static ImageShowcase<?> eventRow(ShowCaseScreen screen, long eventId) {
        for (ImageShowcase<?> row : screen.categories)
            if (row.getPanel().getEvent() != null && row.getPanel().getEvent().getId() == eventId)
                return row;
        throw new AssertionError("no row of event " + eventId);
    }

    /** Scrolls to the row that shows a banner (a ShowcaseKey's name: POPULAR, STAGE, SEND_CARTOON...) and taps it. */
    public static void tapBanner(LauncherActivity activity, ShowCaseScreen screen, String banner) throws Exception {
        for (ImageShowcase<?> row : screen.categories)
            if (row instanceof InteractiveFrame && ((InteractiveFrame<?>) row).offset != null
                    && ((InteractiveFrame<?>) row).offset.getSource() == ShowcaseKey.valueOf(banner)) {
                scrollTo(activity, row);
                tapOn(activity, ((InteractiveFrame<?>) row).imageSprite);
                return;
            }
        throw new AssertionError("no banner " + banner);
    }

    /** The names of the cartoons a row shows, in order. */
    public static List<String> names(ImageShowcase<?> row) {
        List<String> names = new ArrayList<>();
        for (ShowcaseView card : row.getItems())
            names.add(card.getData().getInfo().getName());
        return names;
    }

    /** The cards of a list screen (MoreCartoonScreen), row by row. */
    public static List<ShowcaseView> cards(MoreCartoonScreen screen) throws ReflectiveOperationException {
        Field carousel = MoreCartoonScreen.class.getDeclaredField("carousel");
        carousel.setAccessible(true);
        List<ShowcaseView> cards = new ArrayList<>();
        for (CartoonRow row : ((BasicSlider<CartoonRow>) carousel.get(screen)).getItems())
            cards.addAll(row.getItems());
        return cards;
    }

    /** The names of the cartoons a list screen holds, row by row. */
    public static List<String> listed(MoreCartoonScreen screen) throws ReflectiveOperationException {
        List<String> names = new ArrayList<>();
        for (ShowcaseView card : cards(screen))
            names.add(card.getData().getInfo().getName());
        return names;
    }

    /** Slides the category list up or down until the row's top is in the upper half of the screen. */
    public static void scrollTo(LauncherActivity activity, ImageShowcase<?> row) throws Exception {
        for (int i = 0; i < 12 && (row.getY() < 96 || row.getY() > 300); i++) {
            float by = Math.max(-400, Math.min(400, 150 - row.getY()));
            drag(activity, 500, by < 0 ? 550 : 150, 500, by < 0 ? 550 + by : 150 + by);
            // until the list comes to rest
            float[] last = {Float.NaN};
            runFrames(3, () -> last[0] == (last[0] = row.getY()));
        }
        if (row.getY() < 96 || row.getY() > 300)
            throw new AssertionError("row not reached: " + row.getY());
    }

    /** Taps the middle of a widget's place. */
    public static void tapOn(LauncherActivity activity, Widget widget) {
        tap(activity, widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2);
    }
}
