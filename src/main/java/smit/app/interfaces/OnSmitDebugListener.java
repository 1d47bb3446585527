/*
 * Callback interface taking a String for sent and for received content.
 */
package smit.app.interfaces;

public interface OnSmitDebugListener {

    void onSend(String content);
    void onRecv(String content);
}
