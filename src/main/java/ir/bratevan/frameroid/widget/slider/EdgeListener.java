package ir.bratevan.frameroid.widget.slider;

/**
 * Interface definition for a callback to be invoked when reach an edge
 */
public interface EdgeListener<T> {

    /**
     * method called when slider reach the beginning of the list
     *
     * @param t the head item
     */
    public void onEdgeStart(T t);

    /**
     * method called when slider reach the end of the list
     *
     * @param t the end item
     */
    public void onEdgeEnd(T t);
}
