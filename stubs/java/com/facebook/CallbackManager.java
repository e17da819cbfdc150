// Stand-in for the Facebook SDK's com.facebook.CallbackManager. The stand-in's login, share and game
// request dialogs answer their registered callbacks themselves, so no activity result is ever
// meant for this manager.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
