package com.landicorp.mpos.reader.model;

/**
 * Stand-in for the Landi SDK's MPosEMVProcessResult: the card data of an IC read (track 2 uses '=').
 */
public class MPosEMVProcessResult {
    private String pan;
    private String panSerial;
    private String expireData;
    private String track2;

    public String getPan() {
        return pan;
    }

    public String getPanSerial() {
        return panSerial;
    }

    public String getExpireData() {
        return expireData;
    }

    public String getTrack2() {
        return track2;
    }
}
