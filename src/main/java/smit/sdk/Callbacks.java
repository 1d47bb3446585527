/*
 * Holds Callback2, an empty interface with no methods.
 */
package smit.sdk;

public class Callbacks {

    public interface Callback2 {

    }
}
