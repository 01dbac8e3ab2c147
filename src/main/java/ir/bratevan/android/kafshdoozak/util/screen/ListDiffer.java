/*
 * Returns the elements of list2 not found in list1 by equals, in list2's order and keeping
 * duplicates: [1,2] against [2,3,3] gives [3,3].
 */
package ir.bratevan.android.kafshdoozak.util.screen;

import java.util.ArrayList;
import java.util.List;

public class ListDiffer<E> {
    public List<E> difference(List<E> list1, List<E> list2) {
	List<E> result = new ArrayList<>();
	for (E x : list2) {
	    if (!list1.contains(x)) {
		result.add(x);
	    }
	}
	return result;
    }
}
