package com.dordazo.sharedpefrence;

import android.content.Context;

import com.dordazo.common.StdSessionManager;

/**
 * The session manager as this package names it: the same session as common.StdSessionManager, so
 * logoutUser here clears that session.
 */
public class UserSessionManager extends StdSessionManager {

    public UserSessionManager(Context context) {
        super(context);
    }
}
