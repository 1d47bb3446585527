package com.bf.magdecode;

/**
 * Stand-in for the native magstripe decoder MagdecodeManager (used by smit.sdk.MagCardDecoder).
 * There is no decoder: every track decodes to nothing (an empty array), which the caller takes
 * as a failed decode.
 */
public class MagdecodeManager {
    private static final MagdecodeManager instance = new MagdecodeManager();

    public static MagdecodeManager getInstance() {
        return instance;
    }

    public byte[] getMagCardData(byte track, char[] source) {
        return new byte[0];
    }
}
