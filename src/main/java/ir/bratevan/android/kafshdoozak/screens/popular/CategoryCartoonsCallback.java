/*
 * Receives the result of one category's cartoon list request and fills the matching row on the
 * popular screen. A successful, non-empty list is shuffled if requested and then written into the
 * row through fillSnapshots, which also starts each thumbnail fetch. An empty list puts the
 * no-cartoon image on the row. Any other status is logged.
 */
package ir.bratevan.android.kafshdoozak.screens.popular;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.screens.showcase.ImageInfo;
import ir.bratevan.android.kafshdoozak.screens.showcase.ImageShowcase;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowcaseSource;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListRequest;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListType;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;

import java.util.Collections;
import java.util.List;

class CategoryCartoonsCallback implements Callback<TaskResult> {

    final PopularCartoonScreen screen;
    final CartoonListRequest request;
    final boolean shuffle;
    final ImageShowcase categoryRow;
    final CartoonListType category;

    CategoryCartoonsCallback(PopularCartoonScreen populartoonscreen, CartoonListRequest cartoonlistrequest, boolean flag, ImageShowcase imageshowcase, CartoonListType cartoonlisttype)
    {
        screen = populartoonscreen;
        request = cartoonlistrequest;
        shuffle = flag;
        categoryRow = imageshowcase;
        category = cartoonlisttype;
    }

    @Override
    public void accept(TaskResult taskresult)
    {
        switch (taskresult.getStatus()) {
            case SUCCESS:
            {
                Log.i(PopularCartoonScreen.TAG, request.toString());
                List list = ((ItemGroup) taskresult.getUser()).getItems();
                // An empty result is not treated as a success. After the no-cartoon image is set,
                // control falls through into default, which also logs the error message.
                if (list.size() > 0)
                {
                    // Shuffles the returned list in place before display. All three current
                    // callers in PopularCartoonScreen pass false.
                    if (shuffle)
                        Collections.shuffle(list);
                    // The count of 3 matches the placeholders added in loadCategory. The first
                    // three cartoons reuse those views, and any later cartoons are appended.
                    screen.fillSnapshots(ShowcaseSource.SELECTION, list, categoryRow, 3);
                    Log.i(PopularCartoonScreen.TAG, category + "cartoons downloaded successfully");
                    break;
                }
                categoryRow.setImage(new ImageInfo(PopularCartoonStrings.EVENT_NO_CARTOON, ScaleHelper.toPixels(349F), ScaleHelper.toPixels(50F)), null);
            }
            default:
            {
                Log.e(PopularCartoonScreen.TAG, "error in getting " + category + " cartoons");
                break;
            }
        }
    }
}
