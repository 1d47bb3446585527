/*
 * Declares one callback that receives a block of bytes.
 */
package smit.sdk;

public interface DataCallback {

    void onData(byte[] data);
}
