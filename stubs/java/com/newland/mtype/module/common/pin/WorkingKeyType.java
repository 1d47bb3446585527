package com.newland.mtype.module.common.pin;

/**
 * Stand-in for the Newland SDK's WorkingKeyType: the working keys a reader holds.
 */
public enum WorkingKeyType {
    DATAENCRYPT, PININPUT, MAC
}
