/*
 * Turns bytes into a full-scale square-wave audio signal and back, sending through an AudioTrack
 * and decoding microphone samples from an AudioRecord. For sending, setPendingData stores bytes,
 * and PlayThread, started by startSending, encodes them with encodeData and writes them out. For
 * receiving, ReceiveThread, started by startReceiving, feeds every recorded sample to
 * processSample. processSample rebuilds bits and bytes, stores the bytes of a frame that begins
 * with 2 or 3 in frameBuffer, and calls decodeFrame after each one. A checked frame is posted
 * through handler to the DataListener on the thread that created the modem, and VolumeThread can
 * step the device volume up.
 */
package smit.sdk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import smit.app.lib.TypeConvert;

public class AudioModem {
    /**
     * Decoder state is static, so every AudioModem instance shares the same bit counters and the
     * byte being built.
     */
    private static byte currentByte;
    private static short lastSample;
    private static int lowCount;
    private static int highCount;
    private static int bitValue;
    private static int state;
    private static int toggled;
    private static int silenceCount;
    private static int bitIndex;
    private ReceiveThread receiveThread;
    private PlayThread playThread;
    private DataListener listener;
    private VolumeThread volumeThread;
    /**
     * Bytes waiting to be sent; PlayThread takes a snapshot of them on each pass and clears this
     * field only if nothing replaced it in the meantime.
     */
    private byte[] pendingData;
    private int bitStatus;
    private int byteCount;
    /**
     * Output swings between the extreme 16-bit values, so each half of a bit period is a
     * full-scale square-wave level.
     */
    private short highLevel = Short.MAX_VALUE;
    private short lowLevel = Short.MIN_VALUE;
    private short currentLevel;
    private int samplesPerBit;
    private int sampleRate;
    private int channelConfig;
    private int audioFormat;
    private Context context;
    private short[] outputSamples;
    private AudioTrack audioTrack;
    private boolean transmitting;
    private boolean receiving;
    short[] recordBuffer;
    private int recordBufferSize;
    private AudioRecord audioRecord;
    private final int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * Received bytes of the frame being assembled; with 1024 entries, decodeFrame limits the
     * declared payload to 1018.
     */
    private byte[] frameBuffer;
    private boolean volumeBoost;


    public AudioModem(Context context) {

        currentLevel=lowLevel;
        // 20 samples per bit at 44100 Hz gives 2205 bits per second; an 11-period byte is 220
        // samples, about 5 ms.
        samplesPerBit = 20;
        sampleRate = 44100;
        channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        outputSamples = null;
        transmitting = false;
        receiving = false;
        frameBuffer = new byte[1024];
        volumeBoost = false;
        this.context = context;
        int outputBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, outputBufferSize, AudioTrack.MODE_STREAM);
        // Left channel gain 0, right channel gain 0.75.
        audioTrack.setStereoVolume(0.0f, 0.75f);
        this.recordBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, recordBufferSize);
        // getMinBufferSize returns a size in bytes, and the same number is used here as a count of
        // shorts, so a read of recordBufferSize samples fits.
        recordBuffer = new short[recordBufferSize];
        resetState();
    }

    /**
     * Same as startVolumeBoost.
     */
    public void enableVolumeBoost() {
        startVolumeBoost();
    }

    public void startVolumeBoost() {
        // Interrupts any earlier volume thread before starting a new one.
        stopVolumeBoost();
        volumeBoost = true;
        volumeThread = new VolumeThread();
        volumeThread.start();
    }

    public void stopVolumeBoost() {
        volumeBoost = false;
        if (volumeThread != null) {
            volumeThread.interrupt();
            volumeThread = null;
        }
    }

    public void startSending() {
        // Stopping first ends and joins any running PlayThread, so only one thread writes to
        // audioTrack.
        stopSending();
        transmitting = true;
        playThread = new PlayThread();
        playThread.start();
    }

    public void stopSending() {
        // Cleared before the interrupt so PlayThread's loop ends after its current pass; join then
        // waits for that pass, including a blocking write, before the track is stopped.
        transmitting = false;
        if (playThread != null) {
            playThread.interrupt();
            try {
                playThread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag, which catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            playThread = null;
        }
        audioTrack.stop();
    }

    public void setPendingData(byte[] data) {
        // Picked up by PlayThread on its next pass.
        pendingData = data;
    }

    // One lead-in period, eight data bits (LSB first), a parity bit and a stop bit
    private short[] encodeByte(byte b) {
        String bits = byteToBits(b);
        int bitCount = bits.length();

        // Eleven periods (lead-in, eight data bits, parity and stop) make 220 samples at 20
        // samples per bit.
        short[] samples = new short[(3 + bitCount) * samplesPerBit];
        int index = 0;
        // Each byte restarts from the low level, whatever level the previous byte ended on, so the
        // lead-in is a steady low period.
        currentLevel = lowLevel;

        int sampleCount;
        for (sampleCount = samplesPerBit; sampleCount >0; sampleCount--) {
            samples[index++] = currentLevel;
        }

        // Every bit period starts with a level change. A '1' changes level again once sampleCount
        // reaches samplesPerBit/2 - 1 = 9, so its first 10 samples sit at one level and its last
        // 10 at the other. A '0' holds one level for all 20 samples.
        for (int i = 0; i < bitCount; i++) {
            sampleCount = samplesPerBit;
            if (bits.charAt(i) == '1') {
                toggleLevel();
                do {
                    sampleCount--;
                    if (sampleCount>=0) {
                        if (sampleCount == (samplesPerBit / 2) - 1) {
                            toggleLevel();
                        }

                        samples[index++] = currentLevel;
                    } else {
                        break;
                    }
                } while(true);
            } else {
                toggleLevel();
                do {
                    sampleCount--;
                    if (sampleCount>=0) {
                        samples[index++] = currentLevel;
                    } else {
                        break;
                    }
                } while(true);
            }
        }
        // Counts the ones to choose the parity bit.
        sampleCount = 0;

        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                sampleCount++;
            }
        }
        int value = samplesPerBit;
        // An even count sends a '0' parity period and an odd count sends a '1', so data plus
        // parity always holds an even number of ones; for 0x07, three ones give parity '1'.
        if (sampleCount % 2 == 0) {
            toggleLevel();
            do {
                value--;
                if (value>=0) {
                    samples[index++] = currentLevel;
                } else {
                    break;
                }
            } while(true);
        } else {
            toggleLevel();
            do {
                value--;
                if (value>=0) {
                    if (value == (samplesPerBit / 2) - 1) {
                        toggleLevel();
                    }
                    samples[index++] = currentLevel;
                } else {
                    break;
                }
            } while(true);
        }
        // The stop period is always coded as a '1', with a change of level in the middle.
        value = samplesPerBit;
        toggleLevel();
        do {
            value--;
            if (value>=0) {
                if (value == (samplesPerBit / 2) - 1) {
                    toggleLevel();
                }
                samples[index++] = currentLevel;
            } else {
                break;
            }
        } while(true);
        return samples;
    }

    public short[] encodeData(byte[] data) {
        short[] samples = null;
        if (data != null) {
            // Each encoded byte is exactly 11 * samplesPerBit samples, so byte i lands at offset i
            // * 220; null input returns null.
            samples = new short[data.length * 11 * samplesPerBit];
            for (int i = 0; i < data.length; i++) {
                short[] encoded = encodeByte(data[i]);
                System.arraycopy(encoded, 0, samples, i * encoded.length, encoded.length);
            }
        }
        return samples;
    }

    private void toggleLevel() {
        if (currentLevel == highLevel) {
            currentLevel = lowLevel;
        } else {
            currentLevel = highLevel;
        }
    }

    /**
     * Returns the eight bits least significant first: 0x06 is zero-padded to 00000110 and reversed
     * to 01100000.
     */
    private String byteToBits(byte b) {
        StringBuffer sb = new StringBuffer(8);
        String bits = Integer.toBinaryString(b & 0xFF);
        while (bits.length() < 8) {
            bits = "0" + bits;
        }
        char[] chars = new char[8];
        for (int i = 0; i < 8; i++) {
            chars[i] = bits.charAt(8 - i - 1);
        }
        return sb.append(chars).toString();
    }

    private void playSamples(short[] samples) {
        if (samples != null) {
            // Also rewinds the receive frame position to 0, so the next received byte is stored as
            // a frame start.
            byteCount = 0;
            // In streaming mode this write blocks until the samples are queued to the track.
            audioTrack.write(samples, 0, samples.length);
        }
    }

    private void resetState() {
        lowCount = 0;
        highCount = 0;
        toggled = 0;
        bitValue = 0;
        state = 0;
        // A bitIndex of 20 means no byte is being collected, and processSample waits for a 0 bit
        // before starting one.
        bitIndex = 20;
        bitStatus = 0;
        byteCount = 0;
    }

    /**
     * Decodes one sample at a time: it measures how long the signal stays past a threshold, turns
     * each level change into a bit, and collects bits into bytes and bytes into frameBuffer. state
     * is 1 during a low run, 2 during a high run and 0 after quiet, while lowCount and highCount
     * measure the current run.
     */
    public void processSample(short sample) {
        lastSample = sample;
        short lastsample=lastSample;
        // Samples below -1650 count as low, samples above 1650 count as high, and anything between
        // counts as quiet.
        if(lastsample<-1650)
        {
            this.lowCount++;
            this.silenceCount = 0;
            // No change of level yet, so the low run is extended and the high count dropped.
            if (this.state != 2) {
                this.state = 1;
                this.highCount = 0;
                return;
            }
            // This is a level change. The counter was zeroed on the run's first sample, so a full
            // 20-sample period counts 19 and a half period counts 9; a count above 11 means the
            // high run filled a whole period, which is a 0.
            this.lowCount = 0;
            this.state = 1;
            if (this.highCount > 11) {
                this.highCount = 0;
                this.bitValue = 0;
            } else {
                this.highCount = 0;
                // Half-length runs come in pairs for a 1: the first records the bit and sets
                // toggled, and the second only clears toggled and records nothing.
                if (this.toggled != 0) {
                    this.toggled = 0;
                    return;
                }
                this.toggled = 1;
                this.bitValue = 1;
            }
        }
        else if(lastsample>1650)
        {
            // Mirror of the low branch, with the roles of the two counters swapped.
            this.highCount++;
            this.silenceCount = 0;
            if (this.state != 1) {
                this.state = 2;
                this.lowCount = 0;
                return;
            }
            this.highCount = 0;
            this.state = 2;
            if (this.lowCount > 11) {
                this.lowCount = 0;
                this.bitValue = 0;
            } else {
                this.lowCount = 0;
                if (this.toggled != 0) {
                    this.toggled = 0;
                    return;
                }
                this.toggled = 1;
                this.bitValue = 1;
            }
        }

        else {
            this.silenceCount++;
            // Five quiet samples in a row clear the run and pair tracking, so the next strong
            // sample starts a fresh run.
            if (this.silenceCount>4) {
                this.silenceCount = 0;
                this.lowCount = 0;
                this.highCount = 0;
                this.state = 0;
                this.toggled = 0;
            }
            return;
        }
        // A byte is being collected, so the bit is ORed in at bitIndex, least significant first.
        if (this.bitIndex < 20) {
            this.currentByte = (byte) (this.currentByte | (this.bitValue << this.bitIndex));
            this.bitIndex++;
            // Nine bits are taken, eight data bits and the parity bit; the parity bit's shift by 8
            // falls outside the byte and is lost in the cast. The stop bit then arrives while idle
            // and, being a 1, is ignored.
            if (this.bitIndex < 9) {
                return;
            }
            this.bitStatus = 13;
            // Wraps so the store stays inside the 1024-byte buffer.
            if (this.byteCount >= 1024) {
                this.byteCount = 0;
            }
            this.frameBuffer[this.byteCount] = this.currentByte;
            // A byte at position 0 is kept only if it is 2 or 3; any other byte stays in slot 0
            // without advancing the position, so the next byte overwrites it.
            if ((this.byteCount == 0 && (this.frameBuffer[0] == (byte) 2 || this.frameBuffer[0] == (byte) 3)) || this.byteCount > 0) {
                this.byteCount++;
                decodeFrame();
            }
            this.bitIndex = 20;
        } else if (this.bitValue == 0) {
            this.currentByte = (byte) 0;
            this.bitIndex = 0;
        }
    }

    /**
     * Zeroes the whole frame buffer and moves the write position back to the start.
     */
    private void clearFrameBuffer() {
        byte zeroByte = TypeConvert.intToByte(0);
        Arrays.fill(frameBuffer, zeroByte);
        byteCount = 0;
    }

    /**
     * Bytes 2 and 3 hold the payload length, big-endian. The payload starts at index 4 and is
     * followed by a check (one XOR byte for type 2, two CRC bytes for type 3) and then the
     * terminator 0x40. Example: type 2 with length 3 puts the payload at 4..6, the XOR at 7 and
     * 0x40 at 8, nine bytes in all.
     */
    private void decodeFrame() {
        if (byteCount >= 6) {
            int length = ((frameBuffer[2] & 0xFF) << 8) + (frameBuffer[3] & 0xFF);
            // The largest length that still fits in 1024 bytes with six bytes of framing.
            if (length <= 1018) {
                int endIndex = length + 4;
                int fullLength = endIndex + 2;
                byte xorChar = frameBuffer[fullLength - 1];
                int type = TypeConvert.byteToInt(frameBuffer[0]);
                if (type == 2) {
                    int startIndex = 4+length+1;

                    // Waits until the terminator position has been received and holds 0x40; until
                    // then each new byte repeats this check.
                    if(startIndex < byteCount && TypeConvert.byteToInt(frameBuffer[startIndex])==64){
                    // XOR of the two length bytes and the payload, compared with the byte right
                    // after the payload.
                    byte xorResult = xorRange(frameBuffer, 2, length + 2);
                    if (xorResult == frameBuffer[endIndex]) {
                        int fullDataLength = length + 6;
                        byte[] fullData = new byte[fullDataLength];
                        System.arraycopy(frameBuffer, 0, fullData, 0, fullDataLength);
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        message.obj = fullData;
                        handler.sendMessage(message);
                        clearFrameBuffer();
                    }
                    }
                } else if (type == 3) {

                    // Type 3 carries a two-byte CRC, so its terminator sits one byte later than
                    // for type 2.
                    int startIndex = 4+length+2;
                    if (startIndex < byteCount && TypeConvert.byteToInt(this.frameBuffer[startIndex]) == 64){
                    int dataLength = length + 2;
                    byte[] data = new byte[dataLength];
                    System.arraycopy(frameBuffer, 2, data, 0, dataLength);
                    // CRC over the length bytes and the payload, rendered as hex text and compared
                    // with the two received bytes as hex.
                    String crc16Result = Crc16.crc16Hex(TypeConvert.bytesToHexString(data));
                    byte[] receivedCrc = new byte[2];
                    receivedCrc[0] = frameBuffer[endIndex];
                    receivedCrc[1] = frameBuffer[endIndex + 1];
                    String receivedCrcHex = TypeConvert.bytesToHexString(receivedCrc);
                    // On a mismatch the bytes stay in place and collection goes on until byteCount
                    // wraps.
                    if (crc16Result == null || !crc16Result.toUpperCase().equals(receivedCrcHex)) {
                    } else {
                        int fullDataLength = length + 7;
                        byte[] fullData = new byte[fullDataLength];
                        System.arraycopy(frameBuffer, 0, fullData, 0, fullDataLength);
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        message.obj = fullData;
                        handler.sendMessage(message);
                        clearFrameBuffer();
                    }
                }
                }
            } else {
                // A declared length over 1018 cannot fit, so the frame is dropped.
                clearFrameBuffer();
            }
        }
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    /**
     * XORs count bytes, beginning at index start.
     */
    private byte xorRange(byte[] data, int start, int count) {
        byte result = 0;
        for (int i = start; i < count + start; i++) {
            result = (byte) (result ^ data[i]);
        }
        return result;
    }

    /**
     * Created with the looper of the thread that constructs AudioModem, so DataListener.onFrame
     * runs there rather than on ReceiveThread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                byte[] packet = (byte[]) msg.obj;
                if (listener != null && packet != null) {
                    listener.onFrame(packet);
                }
            }
        }
    };

    public void startReceiving() {
        stopReceiving();
        receiving = true;
        receiveThread = new ReceiveThread();
        receiveThread.start();
    }

    public void stopReceiving() {
        receiving = false;
        if (receiveThread != null) {
            receiveThread.interrupt();
            try {
                receiveThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            receiveThread = null;
        }
        audioRecord.stop();
    }

    class ReceiveThread extends Thread {
        private ReceiveThread() {
        }

        public void run() {
            try {
                AudioModem.this.audioRecord.startRecording();
                List<Short> buffer = new ArrayList<>();
                while (AudioModem.this.receiving) {
                    int errorBadValue = AudioRecord.ERROR_BAD_VALUE;
                    int numAudioSamples = AudioModem.this.audioRecord.read(AudioModem.this.recordBuffer, 0, AudioModem.this.recordBufferSize);
                    // ERROR_BAD_VALUE ends the loop; any other negative result skips the sample
                    // loop, and the read is tried again.
                    if (numAudioSamples == errorBadValue) {
                        AudioModem.this.receiving = false;
                    }
                    else
                    {
                        for (int i = 0; i < numAudioSamples; i++) {

                            AudioModem.this.processSample(AudioModem.this.recordBuffer[i]);
                        }
                    }
                }
                AudioModem.this.audioRecord.stop();
            } catch (Exception e) {
                Log.e("Receive message E",e.toString());
            }
        }
    }

    public interface DataListener {
        void onFrame(byte[] p0);
    }


    class PlayThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Each pass starts the track, sends whatever is pending once, stops the track and
            // waits 100 ms.
            while (transmitting) {
                audioTrack.play();
                // A snapshot, so data set by setPendingData during encoding is not lost.
                byte[] data = pendingData;
                if (data != null) {
                    outputSamples = encodeData(data);

                    playSamples(outputSamples);
                    // Cleared only if no newer data arrived during the write; newer data is sent
                    // on the next pass.
                    if (pendingData == data) {
                        pendingData = null;
                    }
                }
                audioTrack.stop();
                try {
                    Thread.sleep(100);
                } catch (Exception ignored) {

                }
            }
        }
    }

    class VolumeThread extends Thread {
        private VolumeThread() {
        }

        public void run() {
            // Raises the volume once before the loop and then once per step, 50 ms apart, while
            // the local count is below the music stream's maximum. With a maximum of 15 and a
            // current level of 12, that is four raise calls, and the stream level is not read
            // again.
            if (volumeBoost) {
                    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    for(audio.adjustVolume(1, AudioManager.FLAG_PLAY_SOUND); current < max; current++) {
                        audio.adjustVolume(1, AudioManager.FLAG_PLAY_SOUND);
                        try {
                            sleep(50);
                        } catch (Exception ignored) {
                        }
                    }

                volumeBoost = false;
            }
        }
    }
}
