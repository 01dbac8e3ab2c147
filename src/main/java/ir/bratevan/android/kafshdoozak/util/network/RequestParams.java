/*
 * Holds the user, id, flag and enabled setting for one request. RequestService fills it in and
 * passes it as the task argument.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import ir.bratevan.android.kafshdoozak.util.user.User;

class RequestParams {
    Long id;

    Boolean flag;
    private User session;
    final RequestService owner;
    boolean enabled;

    RequestParams(RequestService requestService) {
        this.owner = requestService;
        // enabled starts false, and RequestService then overwrites it through setEnabled.
        this.enabled = false;
    }

    public User getSession() {
        return this.session;
    }

    public void setSession(User user) {
        this.session = user;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public Long getId() {
        return id;
    }
}
