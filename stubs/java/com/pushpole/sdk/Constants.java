// Stand-in for the push SDK's com.pushpole.sdk.Constants. In the SDK, a(String) turns a hidden string
// into its value; this stand-in decodes nothing: every call gives the same marker, which no real
// message type, preference key or intent action equals.
package com.pushpole.sdk;

public class Constants {
    private static final String HIDDEN = "stand-in.hidden-value";

    public static String a(String hidden) {
        return HIDDEN;
    }
}
