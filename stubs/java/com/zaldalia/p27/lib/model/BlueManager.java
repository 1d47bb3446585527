package com.zaldalia.p27.lib.model;

import android.content.Context;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.BlueStateListener;
import com.zaldalia.p27.lib.util.DCCharUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the reader SDK's BlueManager (DeviceType 30): a simulated card reader behind
 * CDCSwiperController. It finds one reader, connects to it, reports its SN and KSN, and on each
 * swipe presents the test card, IC or magstripe, from stubs/reader.properties. The PIN block is
 * ISO 9564 format 0 under the PIN key and the MAC is computed under the MAC key of that file.
 *
 * The file is the system property "reader.properties", default "stubs/reader.properties"
 * (relative to the working directory). It is read again at every scan and swipe. The card type
 * is the system property "reader.card" if set, else the key card.type ("ic" or "mag").
 *
 * Result maps: key "0000" holds the status ("0000" ok, "0001" error, "0003" wrong card kind); the
 * other keys are the tags CDCSwiperController reads.
 */
public class BlueManager {
    private static final String TAG = "BlueManager";

    private final BlueStateListener listener;
    private List<String> nameFilter;
    private final List<DcBleDevice> devices = new ArrayList<DcBleDevice>();
    private DcBleDevice reader;
    private volatile boolean connected;
    /** The card of the last swipe; null until a card is presented. */
    private volatile Properties card;

    private BlueManager(BlueStateListener listener) {
        this.listener = listener;
    }

    public static BlueManager creatBlueManager(Context context, BlueStateListener listener) {
        return new BlueManager(listener);
    }

    public void setNameFilter(List<String> filter) {
        nameFilter = filter;
    }

    /** Reports the one reader (unless the name filter leaves it out), then the end of the scan. */
    public void startDiscovery(long timeoutMs) {
        devices.clear();
        Properties p = load();
        if (p != null) {
            DcBleDevice dev = new DcBleDevice(p.getProperty("reader.name"), p.getProperty("reader.address"));
            if (nameFilter == null || nameFilter.contains(dev.getName())) {
                devices.add(dev);
                listener.scanDeviceState(1, dev);
            }
        }
        listener.scanDeviceState(0, null);
    }

    public void stopDiscovery() {
    }

    public List<DcBleDevice> getDeviceList() {
        return new ArrayList<DcBleDevice>(devices);
    }

    /** Connects if the address is the reader found by the last scan. */
    public void startConnect(String address, long timeoutMs) {
        for (DcBleDevice dev : devices) {
            if (dev.getAddress() != null && dev.getAddress().equals(address)) {
                reader = dev;
                connected = true;
                listener.conDeviceState(1, dev);
                return;
            }
        }
        listener.conDeviceState(0, null);
    }

    public boolean isConnected() {
        return connected;
    }

    public void cancleTrans() {
    }

    public void disconnectDevice() {
        if (connected) {
            connected = false;
            listener.conDeviceState(2, reader);
        }
    }

    public void onDestroy() {
        connected = false;
        devices.clear();
        card = null;
    }

    /** "01" terminal SN, "06" KSN. */
    public Map<String, String> getDeviceInfo() {
        Properties p = load();
        if (p == null) {
            return status("0001");
        }
        Map<String, String> map = status("0000");
        map.put("01", p.getProperty("reader.sn"));
        map.put("06", p.getProperty("reader.ksn"));
        return map;
    }

    /** Presents the test card: "01" starts with char 2 for IC, char 1 for magstripe. */
    public Map<String, String> startCSwiper(int cardType, int timeoutSec) {
        card = load();
        if (card == null) {
            return status("0001");
        }
        Map<String, String> map = status("0000");
        map.put("01", isIc() ? "\u0002" : "\u0001");
        return map;
    }

    /** The magstripe read of the presented card. */
    public Map<String, String> getCardNumber() {
        if (card == null || isIc()) {
            return status("0003");
        }
        String track2 = card.getProperty("card.track2", "");
        String track3 = card.getProperty("card.track3", "");
        Map<String, String> map = status("0000");
        map.put("01", "00");
        map.put("05", card.getProperty("card.pan"));
        map.put("06", card.getProperty("card.expiry"));
        map.put("08", String.format("%02X", track2.length()));
        map.put("09", String.format("%02X", track3.length()));
        map.put("0A", track2);
        map.put("0B", track3);
        return map;
    }

    /** The IC (PBOC) read of the presented card; DF75 "09" means go online with a PIN. */
    public Map<String, String> dealPBOCStandTrans(int transType, String amount) {
        if (card == null || !isIc()) {
            return status("0003");
        }
        String pan = card.getProperty("card.pan");
        String track2 = card.getProperty("card.track2");
        Map<String, String> map = status("0000");
        map.put("57", track2.length() % 2 == 0 ? track2 : track2 + "F");
        map.put("5A", pan.length() % 2 == 0 ? pan : pan + "F");
        map.put("5F34", card.getProperty("card.seq"));
        map.put("5F24", card.getProperty("card.expiry") + "31");
        map.put("DF75", "09");
        map.put("55", card.getProperty("card.icdata"));
        return map;
    }

    /**
     * ISO 9564 format 0: the PIN field XOR "0000" + the 12 rightmost PAN digits before the check
     * digit, encrypted under key.pin. "01" is the block as upper-case hex.
     */
    public Map<String, String> getPinBlock(byte[] pinField, int isMagCard) {
        if (card == null) {
            return status("0001");
        }
        try {
            String pan = card.getProperty("card.pan");
            byte[] panField = DCCharUtils.hexString2ByteArray("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
            byte[] block = new byte[8];
            for (int i = 0; i < 8; i++) {
                block[i] = (byte) (pinField[i] ^ panField[i]);
            }
            Map<String, String> map = status("0000");
            map.put("01", DCCharUtils.showResult16Str(encrypt(card.getProperty("key.pin"), block)));
            return map;
        } catch (Exception e) {
            DCCharUtils.showLogE(TAG, "PIN block: " + e);
            return status("0001");
        }
    }

    /**
     * The MAC under key.mac, "01" being 8 characters: XOR the data in 8-byte blocks (the last
     * one padded with zeros), write the result as 16 upper-case hex characters, encrypt the ASCII
     * of the first 8, XOR with the ASCII of the last 8, encrypt again, and keep the first 8
     * upper-case hex characters.
     */
    public Map<String, String> calcMac(int keyIndex, byte[] data, boolean flag) {
        Properties p = card != null ? card : load();
        if (p == null) {
            return status("0001");
        }
        try {
            byte[] x = new byte[8];
            for (int i = 0; i < data.length; i++) {
                x[i % 8] ^= data[i];
            }
            byte[] h = DCCharUtils.showResult16Str(x).getBytes("US-ASCII");
            String key = p.getProperty("key.mac");
            byte[] e = encrypt(key, Arrays.copyOfRange(h, 0, 8));
            for (int i = 0; i < 8; i++) {
                e[i] ^= h[8 + i];
            }
            Map<String, String> map = status("0000");
            map.put("01", DCCharUtils.showResult16Str(encrypt(key, e)).substring(0, 8));
            return map;
        } catch (Exception e) {
            DCCharUtils.showLogE(TAG, "MAC: " + e);
            return status("0001");
        }
    }

    /** Keys are held in stubs/reader.properties; loading accepts the key and keeps those. */
    public boolean loadMainKey(int index, byte[] key, Object extra) {
        return connected;
    }

    public boolean loadWorkKey(int index, byte[] keys, Object extra) {
        return connected;
    }

    private boolean isIc() {
        return !"mag".equalsIgnoreCase(System.getProperty("reader.card", card.getProperty("card.type", "ic")).trim());
    }

    private static Map<String, String> status(String code) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("0000", code);
        return map;
    }

    private static Properties load() {
        String path = System.getProperty("reader.properties", "stubs/reader.properties");
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            p.load(in);
            return p;
        } catch (Exception e) {
            DCCharUtils.showLogE(TAG, "cannot read " + path + ": " + e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** ECB, no padding: single DES for an 8-byte key, 3DES (K1K2K1) for 16 bytes, 3DES for 24. */
    private static byte[] encrypt(String keyHex, byte[] data) throws Exception {
        byte[] key = DCCharUtils.hexString2ByteArray(keyHex.trim());
        Cipher cipher;
        if (key.length == 8) {
            cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        } else {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, key.length == 16 ? 0 : 16, k, 16, 8);
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
        }
        return cipher.doFinal(data);
    }
}
