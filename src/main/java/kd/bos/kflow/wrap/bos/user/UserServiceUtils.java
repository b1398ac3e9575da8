package kd.bos.kflow.wrap.bos.user;

import kd.bos.user.SignedInUser;

/**
 * Reads the signed-in user from the host.
 */
public final class UserServiceUtils {

    public static long getCurrentUserId() {
        return SignedInUser.getId();
    }
}
