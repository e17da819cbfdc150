// Stand-in for the Facebook SDK's com.facebook.Profile: the signed-in user's profile (null before a login).
package com.facebook;

/**
 * Profile of the signed-in Facebook user.
 */
public final class Profile {

    private static Profile currentProfile = null;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
