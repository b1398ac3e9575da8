package kd.bos.user;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the host's sign-in, which is not rebuilt: holds the current user's id.
 */
public final class SignedInUser {

    @Getter
    @Setter
    private static long id;
}
