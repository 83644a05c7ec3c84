package com.facebook.login;

import java.util.Set;

/** Stand-in for the Facebook SDK's login result: the permissions granted. */
public class LoginResult {
    private final Set<String> mGrantedPermissions;

    LoginResult(Set<String> grantedPermissions) {
        mGrantedPermissions = grantedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return mGrantedPermissions;
    }
}
