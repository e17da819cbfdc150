package com.norlavex.support.facebook;

/**
 * A friend of the signed-in Facebook user, as listed by FacebookHelper.getUserFriends.
 */
public class FacebookUserFriend extends FacebookUser {
}
