/*
 * Returns the SDK version as a fixed string.
 */
package smit.sdk;

public class Version {

    public static String getVersion() {
        return "1.2.9";
    }

}
