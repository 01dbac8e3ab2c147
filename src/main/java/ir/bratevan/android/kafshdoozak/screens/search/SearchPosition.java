package ir.bratevan.android.kafshdoozak.screens.search;

/**
 * Search position contains the position values for ui elements displayed on the search screen.
 *
 */
enum SearchPosition {

    /**
     * x then y. SearchScreen passes these to WidgetFactory.setPosition for the matching widget.
     */
    BACK(12, 508), TEXT_BOX(220, 68), DONE(435,200);

    private float x;
    private float y;

    SearchPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }



    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

}
