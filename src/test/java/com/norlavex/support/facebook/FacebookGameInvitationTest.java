/*
 * Runs FacebookHelper's game invitation on a started Device and collects what the callback hears
 * into a list: one "uid nickname" entry per invited friend, or "cancel", or "error message".
 * invite waits for any entry, lets the device settle and requires the game's main screen to be in
 * front again. GameRequestDialog.cancelForTest turns the dialog's answer into a cancel and is
 * reset in finally. The last test checks that the signed-in user's uid comes from the access token
 * while no profile is set.
 */
package com.norlavex.support.facebook;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.internal.DeviceAccount;
import com.facebook.share.widget.GameRequestDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** O1: the invitation screen invites, reports the invited friends (or a cancel) and closes. */
@RunWith(RobolectricTestRunner.class)
public class FacebookGameInvitationTest {

    /**
     * JUnit creates a new test instance for each test, so entries never carry over between tests.
     */
    private final List<String> heard = new ArrayList<>();

    private final FacebookHelper.FacebookGameInvitationCallback callback = new FacebookHelper.FacebookGameInvitationCallback() {
        @Override
        public void onSuccess(List<FacebookInvitedFriend> invitedFriends) {
            // An empty friend list adds no entry, so the wait in invite would not end on it.
            for (FacebookInvitedFriend f : invitedFriends) heard.add(f.getUid() + " " + f.getNickName());
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }

        @Override
        public void onError(String message) {
            heard.add("error " + message);
        }
    };

    private void invite(Device device) {
        FacebookHelper.getInstance().requestGameInvitation(device.front(), "Join", "Play with me", callback);
        device.waitFor("the answer", () -> !heard.isEmpty());
        // settle lets the dialog close after the answer, before the front screen is checked.
        device.settle();
        assertTrue(device.front() instanceof tallarex.mob.ggplay.zhanhunru.MainActivity);
    }

    @Test
    public void reportsTheInvitedFriends() {
        invite(new Device().start());
        // The expected order follows device accounts 1 and then 2.
        assertEquals(List.of(DeviceAccount.userId(1) + " " + DeviceAccount.name(1),
                DeviceAccount.userId(2) + " " + DeviceAccount.name(2)), heard);
    }

    @Test
    public void noFriendChosenIsACancel() {
        GameRequestDialog.cancelForTest = true;
        try {
            invite(new Device().start());
            assertEquals(List.of("cancel"), heard);
        } finally {
            GameRequestDialog.cancelForTest = false;
        }
    }

    @Test
    public void signInUserBeforeTheProfileHasLoaded() {
        new Device().start();
        FacebookHelper.getInstance().setAccessToken(new AccessToken("token1", "uid1"));
        // Clearing the profile leaves the access token as the only source of the uid.
        Profile.setCurrentProfile(null);
        assertEquals("uid1", FacebookHelper.getInstance().getSignInUser().getUid());
    }
}
