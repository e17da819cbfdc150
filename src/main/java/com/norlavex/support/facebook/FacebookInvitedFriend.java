package com.norlavex.support.facebook;

/**
 * A friend who received a game invitation, as fetched by FacebookHelper.requestFriendInfo.
 */
public class FacebookInvitedFriend extends FacebookUser {
}
