package com.landicorp.android.mpos.reader.model;

/**
 * Stand-in for the Landi SDK's StartPBOCParam: the parameters of LandiMPos.startPBOC.
 */
public class StartPBOCParam {
    private byte transactionType;
    private String authorizedAmount;
    private String otherAmount;
    private String date;
    private String time;
    private boolean forbidContactCard;
    private boolean forceOnline;
    private boolean forbidMagicCard;
    private boolean forbidContactlessCard;

    public void setTransactionType(byte transactionType) {
        this.transactionType = transactionType;
    }

    public void setAuthorizedAmount(String authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    /** yyMMdd */
    public void setDate(String date) {
        this.date = date;
    }

    /** HHmmss */
    public void setTime(String time) {
        this.time = time;
    }

    public void setForbidContactCard(boolean forbidContactCard) {
        this.forbidContactCard = forbidContactCard;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    public void setForbidMagicCard(boolean forbidMagicCard) {
        this.forbidMagicCard = forbidMagicCard;
    }

    public void setForbidContactlessCard(boolean forbidContactlessCard) {
        this.forbidContactlessCard = forbidContactlessCard;
    }
}
