package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.util.List;

/**
 * Stand-in for the Newland SDK's EmvTransInfo: the card data and results of an EMV transaction.
 */
public class EmvTransInfo {
    private String cardNo;
    private String cardSequenceNumber;
    private String cardExpirationDate;
    private byte[] track2EqvData;
    private TLVPackage tlvPackage;
    private int executeRslt;
    private byte[] scriptExecuteRslt;

    public String getCardNo() {
        return cardNo;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public byte[] getTrack_2_eqv_data() {
        return track2EqvData;
    }

    /** The transaction's data for the given tags, as a TLV package. */
    public TLVPackage setExternalInfoPackage(List<Integer> tags) {
        return tlvPackage;
    }

    public int getExecuteRslt() {
        return executeRslt;
    }

    public byte[] getScriptExecuteRslt() {
        return scriptExecuteRslt;
    }
}
