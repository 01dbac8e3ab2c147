/*
 * Pages cartoons for the more-cartoons screen. The held list is cut into pages of 30, and loadMore
 * hands out one page per call. When the pages run out, it asks the server for 90 more from the
 * source host.dataSource picks, using the held count as the offset. Server results go through
 * appendNewCartoons, which drops cartoons already held, appends and pages the rest, then serves
 * the next page. The exhausted field stops further server requests, while host.exhausted and
 * host.extraItems are state written back to the screen. Results reach the caller only through a
 * callback, with null meaning nothing to show.
 */
package ir.bratevan.android.kafshdoozak.screens.morecartoon;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.screens.showcase.NameType;
import ir.bratevan.android.kafshdoozak.util.network.CartoonService;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.android.kafshdoozak.util.model.data.CartoonList;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListRequest;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserSearchRequest;
import ir.bratevan.frameroid.core.callback.Callback;

import java.util.ArrayList;
import java.util.List;

class CartoonLoader {


    final MoreCartoonScreen host;

    /**
     * Queued pages of at most 30 cartoons. New pages are only appended, so pages are served in the
     * order they were split.
     */
    private List<List<Cartoon>> batches;

    /**
     * Index of the next page loadMore hands out; it only grows, so no page is served twice.
     */
    private int batchIndex;

    /**
     * Running count of pages created, raised by splitIntoBatches.
     */
    private int totalBatches;

    /**
     * Set when a server page came back short or with nothing new; while true, loadMore makes no
     * server request and answers null.
     */
    boolean exhausted;

    /**
     * Every cartoon held so far, kept in the caller's own list rather than a copy. Its size is the
     * offset of the next server page, and new results are checked against it for duplicates.
     */
    List<Cartoon> cartoons;


    /**
     * An empty list queues no pages, so the first loadMore goes straight to the server.
     */
    CartoonLoader(MoreCartoonScreen host, List cartoons) {

        this.host = host;
        totalBatches = 0;
        this.cartoons = cartoons;

        batches = new ArrayList<>();
        if (!cartoons.isEmpty()) {
            splitIntoBatches(cartoons);
        }
    }

    /**
     * Runs a user-name search and adds every returned cartoon to host.extraItems, whose size the
     * USER_NAME branch of fetchFromServer uses as its next offset. The results then go through
     * appendNewCartoons; on failure the callback gets null and no flag changes.
     */
    final void requestUserSearch(final UserSearchRequest request, final Callback<List<Cartoon>> callback) {
        new ir.bratevan.android.kafshdoozak.util.network.CartoonLoader().loadCartoons(request, new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult networkTaskResult) {
                switch (networkTaskResult.getStatus()) {
                    case SUCCESS:
                        CartoonList cartoonList = (CartoonList) networkTaskResult.getUser();
                        host.extraItems.addAll(cartoonList.getCartoons());
                        appendNewCartoons(cartoonList.getCartoons(), callback, request.getLength());
                        // Recomputed after appendNewCartoons, replacing the value it set. It is
                        // true only if the page came back short and host.pool.difference of held
                        // and returned cartoons is also below the requested length; for example,
                        // 40 returned of 90 asked, with a 40-item difference, gives true.
                        exhausted = (cartoonList.getCartoons().size() < request.getLength() && host.pool.difference(cartoons, cartoonList.getCartoons()).size() < request.getLength());
                        host.exhausted = !exhausted;
                        break;
                    default:
                        Log.e(MoreCartoonScreen.LOG_TAG, "Error in getting more animations");
                        callback.accept(null);
                        break;
                }
            }
        });
    }

    /**
     * Shared success path for the USER, EVENT and SELECTION sources. The showcase loader's
     * getCartoonList turns the task result into a list, and length is the requested page size used
     * to judge whether more remain.
     */
    private void loadFromResponse(TaskResult networkTaskResult, Callback<List<Cartoon>> callback, long length) {
        List<Cartoon> cartoons = ir.bratevan.android.kafshdoozak.screens.showcase.CartoonLoader.getCartoonList(networkTaskResult);
        appendNewCartoons(cartoons, callback, length);
    }

    // Splits the cartoons into pages of 30 items.
    private void splitIntoBatches(List<Cartoon> cartoons) {
        // Example: 65 cartoons give 2 full pages and a remainder of 5, so totalBatches grows by 3
        // and the pages hold items 0-29, 30-59 and 60-64. Pages go after any already queued, and
        // batchIndex is left alone.
        long numBatches = cartoons.size() / 30L;
        long lastBatch = cartoons.size() % 30L;
        totalBatches += numBatches + (lastBatch > 0 ? 1 : 0);

        long offset = 0;
        for (int i = 0; i < numBatches; i++) {
            List<Cartoon> batch = new ArrayList<>();
            for (int j = (int) offset; j < offset + 30L; j++) {
                batch.add(cartoons.get(j));
            }
            batches.add(batch);
            offset += 30L;
        }

        // The short last page is built only when the size is not a multiple of 30; an empty list
        // adds no pages at all.
        if (lastBatch > 0) {
            List<Cartoon> batch = new ArrayList<>();
            for (int j = (int) offset; j < offset + lastBatch; j++) {
                batch.add(cartoons.get(j));
            }
            batches.add(batch);
        }
    }

    /**
     * Keeps only cartoons not already held, compared through contains, so a server page
     * overlapping earlier results shows no item twice.
     */
    private void appendNewCartoons(List<Cartoon> cartoons, Callback<List<Cartoon>> callback, long length) {
        List<Cartoon> toBeAdded = new ArrayList<>();

        for (Cartoon cartoon : cartoons) {
            if (!this.cartoons.contains(cartoon)) {
                toBeAdded.add(cartoon);
            }
        }

        if (!toBeAdded.isEmpty()) {
            this.cartoons.addAll(toBeAdded);
            splitIntoBatches(toBeAdded);
            // loadMore runs before exhausted is updated, so it sees the earlier value. With new
            // pages just queued, it serves one and does not reach the server.
            loadMore(callback);
            // Judged on the full response, not on the new items: 40 returned for a length of 90
            // marks the source exhausted even if all 40 were new.
            exhausted = cartoons.size() < length;
            host.exhausted = !exhausted;
        } else {
            // A page with nothing new ends paging: the caller gets null, and later loadMore calls
            // make no request.
            Log.i(MoreCartoonScreen.LOG_TAG, "there are no more Cartoons to get");
            callback.accept(null);
            exhausted = true;
            host.exhausted = false;
        }
    }

    private boolean hasBatchesLeft() {
        return batchIndex < batches.size();
    }

    /**
     * Requests the next 90 cartoons, three pages of 30, from the source host.dataSource names,
     * with the number already held as the offset. Every failure shown logs and answers null. Every
     * success ends in appendNewCartoons, either directly or through loadFromResponse or
     * requestUserSearch.
     */
    private void fetchFromServer(final Callback<List<Cartoon>> callback) {
        switch (host.dataSource.getSource()) {
            case USER:
                new CartoonService().getUserCartoons(this.cartoons.size(), 90L, new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult networkTaskResult) {
                        switch (networkTaskResult.getStatus()) {
                            case SUCCESS:
                                loadFromResponse(networkTaskResult, callback, 90L);
                                break;
                            default:
                                Log.e(MoreCartoonScreen.LOG_TAG, "Error in getting more animations");
                                callback.accept(null);
                                break;
                        }
                    }
                });
                break;
            case KAFSHDOOZAK_USER: {
                // The request object from the data source is changed in place, so its offset and
                // length stay on it for later calls.
                UserSearchRequest request = host.dataSource.getUser();
                request.setOffset(this.cartoons.size());
                request.setLength(90);
                new ir.bratevan.android.kafshdoozak.util.network.CartoonLoader().loadCartoons(request, new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult networkTaskResult) {
                        switch (networkTaskResult.getStatus()) {
                            case SUCCESS:
                                CartoonList cartoonList = (CartoonList) networkTaskResult.getUser();
                                appendNewCartoons(cartoonList.getCartoons(), callback, request.getLength());
                                break;
                            default:
                                Log.e(MoreCartoonScreen.LOG_TAG, "Error in getting more animations");
                                callback.accept(null);
                                break;
                        }
                    }
                });
                break;
            }
            case EVENT:
                new CartoonService().getEventCartoons(
                        host.dataSource.getEvent().getId(),
                        this.cartoons.size(),
                        90L,
                        new Callback<TaskResult>() {
                            @Override
                            public void accept(TaskResult networkTaskResult) {
                                switch (networkTaskResult.getStatus()) {
                                    case SUCCESS:
                                        loadFromResponse(networkTaskResult, callback, 90L);
                                        break;
                                    default:
                                        Log.e(MoreCartoonScreen.LOG_TAG, "Error in getting more animations");
                                        callback.accept(null);
                                        break;
                                }
                            }
                        });
                break;
            case SEARCH:
                UserSearchRequest userSearchRequest = host.dataSource.getUser();
                switch (host.dataSource.getSearchFilter()) {
                    // Searches by cartoon name. A full page of 90 is appended as usual, while a
                    // short page means the name matches ran out and the rest of the page is filled
                    // by a user-name search.
                    case CARTOON_NAME:
                        userSearchRequest.setOffset((int) (long) (this.cartoons.size()));
                        userSearchRequest.setLength(90);
                        new ir.bratevan.android.kafshdoozak.util.network.CartoonLoader().loadCartoons(userSearchRequest, new Callback<TaskResult>() {
                            @Override
                            public void accept(TaskResult networkTaskResult) {
                                switch (networkTaskResult.getStatus()) {
                                    case SUCCESS:
                                        CartoonList noyeCartoonList = (CartoonList) networkTaskResult.getUser();
                                        List<Cartoon> cartoons = noyeCartoonList.getCartoons();
                                        if (cartoons.size() < 90L) {
                                            // Fill the rest of the page by searching user names
                                            int lastBitLength = (int) (90L - host.pool.difference(CartoonLoader.this.cartoons, noyeCartoonList.getCartoons()).size());
                                            List<Cartoon> nameMatches = new ArrayList<>();
                                            for (Cartoon cartoon : cartoons) {
                                                if (!CartoonLoader.this.cartoons.contains(cartoon)) {
                                                    CartoonLoader.this.cartoons.add(cartoon);
                                                    nameMatches.add(cartoon);
                                                }
                                            }
                                            // The name matches are queued here but not served, so
                                            // they sit ahead of the user-search results and the
                                            // next loadMore hands them out first.
                                            splitIntoBatches(nameMatches);
                                            UserSearchRequest request = new UserSearchRequest();
                                            request.setOffset(0);
                                            request.setLength(lastBitLength);
                                            request.setUserName(userSearchRequest.getTokenName());
                                            // Switching the data source to a USER_NAME search
                                            // makes every later fetch take the USER_NAME branch,
                                            // whose offset counts host.extraItems.
                                            host.dataSource.setSearch(request, NameType.USER_NAME);
                                            requestUserSearch(request, new Callback<List<Cartoon>>() {
                                                @Override
                                                public void accept(List<Cartoon> result) {
                                                    // If the user search found nothing new but
                                                    // name-match pages are queued, those are served
                                                    // instead of ending the list with null.
                                                    if (result == null && hasBatchesLeft()) {
                                                        loadMore(callback);
                                                    } else {
                                                        callback.accept(result);
                                                    }
                                                }
                                            });
                                        } else {
                                            appendNewCartoons(cartoons, callback, 90L);
                                        }
                                        break;
                                    default:
                                        Log.e(MoreCartoonScreen.LOG_TAG, "Error in getting more animations");
                                        callback.accept(null);
                                        break;
                                }
                            }
                        });
                        break;
                    case USER_NAME:
                        // Counts only cartoons from user-name searches, which requestUserSearch
                        // collected in host.extraItems, not those held from the cartoon-name
                        // phase. Both arms of the conditional give the same number.
                        long offset = host.extraItems.isEmpty() ? 0 : host.extraItems.size();
                        UserSearchRequest request = host.dataSource.getUser();
                        request.setOffset((int) offset);
                        request.setLength(90);
                        requestUserSearch(request, callback);
                        break;
                }
                break;
            case SELECTION:
                // Final because the callback reads its length back to judge a short page.
                final CartoonListRequest request2 = new CartoonListRequest();
                request2.setCartoonType(host.dataSource.getSelection());
                request2.setOffset((long) this.cartoons.size());
                request2.setLength(90L);
                new CartoonService().getSelectedCartoons(request2, new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult networkTaskResult) {
                        switch (networkTaskResult.getStatus()) {
                            case SUCCESS:
                                loadFromResponse(networkTaskResult, callback, request2.getLength());
                                break;
                            default:
                                Log.e(MoreCartoonScreen.LOG_TAG, "Error in getting more animations");
                                callback.accept(null);
                                break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * Serves the next queued page. When none is left, it fetches from the server if the source is
     * not exhausted, and otherwise answers null.
     */
    protected void loadMore(final Callback<List<Cartoon>> callback) {
        if (hasBatchesLeft()) {
            final List<Cartoon> batch = batches.get(batchIndex);
            batchIndex++;
            // host.exhausted turns true when the page just handed out was the last queued one,
            // before the callback runs.
            host.exhausted = !hasBatchesLeft();
            callback.accept(batch);
        } else {
            if (!exhausted) {
                Log.i(MoreCartoonScreen.LOG_TAG, "Asking Server for More Cartoons");
                host.loading = true;
                fetchFromServer(callback);
            } else {
                // On the exhausted path host.exhausted is cleared, so the debug line is logged
                // only on the first call after it was set.
                if (host.exhausted) {
                    host.exhausted = false;
                    Log.d(MoreCartoonScreen.LOG_TAG, "no request sent because last time there was no item to get from server");
                }
                callback.accept(null);
            }
        }
    }

}
