package com.landicorp.mpos.reader.model;

/**
 * Stand-in for the Landi SDK's EncryptPinData: the card number, PIN and PIN key index of a PIN
 * encryption request.
 */
public class EncryptPinData {
    private String cardNO;
    private String pinData;
    private byte pinKeyIndex;

    public void setCardNO(String cardNO) {
        this.cardNO = cardNO;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    public void setPinKeyIndex(byte pinKeyIndex) {
        this.pinKeyIndex = pinKeyIndex;
    }
}
