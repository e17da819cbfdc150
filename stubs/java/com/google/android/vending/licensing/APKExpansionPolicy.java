// Stand-in for the Google Play Licensing library's
// com.google.android.vending.licensing.APKExpansionPolicy. Not the real library: only the members
// the project calls. The licence server is never reached here, so the policy never learns any
// expansion file.
package com.google.android.vending.licensing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The policy that also learns the APK expansion (OBB) files from the licence answer.
 */
public class APKExpansionPolicy implements Policy {

    private final Context context;
    private final Obfuscator obfuscator;
    private final List<String> expansionURLs = new ArrayList<>();
    private final List<Long> expansionFileSizes = new ArrayList<>();

    public APKExpansionPolicy(Context context, Obfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }

    /**
     * Forgets what an earlier answer taught: no expansion file is known afterwards.
     */
    public void resetPolicy() {
        expansionURLs.clear();
        expansionFileSizes.clear();
    }

    /**
     * @return the number of expansion files known; 0, no licence answer ever comes
     */
    public int getExpansionURLCount() {
        return expansionURLs.size();
    }

    /**
     * @return the download URL of that expansion file, or null if none is known
     */
    public String getExpansionURL(int index) {
        return index < expansionURLs.size() ? expansionURLs.get(index) : null;
    }

    /**
     * @return the size of that expansion file, or -1 if none is known
     */
    public long getExpansionFileSize(int index) {
        return index < expansionFileSizes.size() ? expansionFileSizes.get(index) : -1;
    }
}
