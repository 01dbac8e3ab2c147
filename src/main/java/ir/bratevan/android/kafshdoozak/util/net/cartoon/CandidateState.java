/*
 * Review states a cartoon candidate can be moved to; CartoonStateRequest sends one as newState.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

public enum CandidateState {
    VERIFIED,
    UNVERIFIED,
    NOT_VIEWED,
    SELECTED_CANDIDATE,
    UN_SELECTED_CANDIDATE
}
