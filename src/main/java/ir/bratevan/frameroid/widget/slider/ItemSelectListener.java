package ir.bratevan.frameroid.widget.slider;

/**
 * Interface definition for a callback to be invoked when an item in this
 * slider has been selected
 */
public interface ItemSelectListener<T> {

    /**
     * Callback method to be invoked when an item in the parent has been
     * selected.
     *
     * @param item the selected item
     */
    public void onItemSelected(T item);

}
