// Stand-in for the ad service's AdRequest: a plain holder for the test-device set, sends nothing.
package com.google.ads;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdRequest {

    private Set<String> testDevices = Collections.emptySet();

    public AdRequest() {
    }

    /** Keeps (a copy of) the set of test-device ids; null means none. */
    public void setTestDevices(Set<String> testDevices) {
        this.testDevices = testDevices == null
                ? Collections.<String>emptySet()
                : new HashSet<String>(testDevices);
    }
}
