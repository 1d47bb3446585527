package smit.sdk;

import android.content.Context;

/**
 * Stand-in for the SMIT SDK's AudioManager2: the audio-jack transport. No headset reader is
 * plugged in: the jack reports off and nothing is sent or recorded.
 */
public class AudioManager2 {
    private AudioListener listener;

    public AudioManager2(Context context) {
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    public void send(byte[] data) {
    }

    public void startRecording() {
    }

    public void stopRecording() {
    }

    public boolean isHeadsetConnected() {
        return false;
    }

    public boolean isHeadsetJackOn() {
        return false;
    }

    public interface AudioListener {
        void onData(byte[] data);

        void onHeadsetJackOn();

        void onHeadsetJackOff();
    }
}
