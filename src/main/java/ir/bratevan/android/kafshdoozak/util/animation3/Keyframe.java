package ir.bratevan.android.kafshdoozak.util.animation3;

/**
 * One keyframe of a segment: its time from the segment start, the draw order of the layer slots
 * (order[0] is drawn on top) and one x, y row per non-dummy layer.
 */
public class Keyframe {
    public final long time;
    public final int[] order;
    public final float[][] scale;

    public Keyframe(long time, int[] order, float[][] scale) {
        this.time = time;
        this.order = order;
        this.scale = scale;
    }

    /**
     * The order comes as the slot numbers of one "o0@o1@..." line of the animation file.
     */
    public Keyframe(long time, String[] order, float[][] scale) {
        this(time, parseOrder(order), scale);
    }

    private static int[] parseOrder(String[] order) {
        int[] result = new int[order.length];
        for (int i = 0; i < order.length; i++)
            result[i] = Integer.parseInt(order[i].trim());
        return result;
    }
}
