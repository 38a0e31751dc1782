/*
 * Callback interface reporting a video list, a lock/unlock outcome, and a final event.
 */
package interf;

import java.util.ArrayList;

public interface G2DrivingVideoOperationListener {
    void onGetVideoList(ArrayList videoList);

    void onLockOrUnlockResult(boolean success);

    void onLast();
}
