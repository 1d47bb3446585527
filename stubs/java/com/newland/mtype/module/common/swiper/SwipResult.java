package com.newland.mtype.module.common.swiper;

/**
 * Stand-in for the Newland SDK's SwipResult: the account, expiry and tracks of a magstripe read.
 */
public class SwipResult {
    private Account account;
    private String validDate;
    private byte[] secondTrackData;
    private byte[] thirdTrackData;

    public Account getAccount() {
        return account;
    }

    public String getValidDate() {
        return validDate;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }

    /** The card account. */
    public static class Account {
        private String acctNo;

        public String getAcctNo() {
            return acctNo;
        }
    }
}
