package com.landicorp.android.mpos.reader.model;

/**
 * Stand-in for the Landi SDK's StartPBOCResult: the IC card data (field 55) of a PBOC start.
 */
public class StartPBOCResult {
    private byte[] icCardData;

    public byte[] getICCardData() {
        return icCardData;
    }
}
