/*
 * Pairs a task's ResultCode with an optional Identifiable payload. On success, the tasks fill the
 * payload with a RawData, a CartoonList or a registration profile.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

public class TaskResult {
    private Identifiable user;
    private ResultCode status;

    public Identifiable getUser() {
        return user;
    }

    public void setUser(Identifiable user) {
        this.user = user;
    }

    public void setStatus(ResultCode resultCode) {
        this.status = resultCode;
    }

    public ResultCode getStatus() {
        return status;
    }


}
