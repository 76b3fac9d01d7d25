// Stand-in for the push SDK's com.pushpole.sdk.Constants. In the SDK, a(String) turns a hidden string
// into its value; this stand-in decodes nothing and gives the hidden argument back unchanged.
package com.pushpole.sdk;

public class Constants {
    public static String a(String hidden) {
        return hidden;
    }
}
