package com.cylalix.audio.manage;

import android.content.Context;

import com.cylalix.comm.inter.UnreachableReader;

/**
 * Stand-in for the cylalix SDK's AudioManager_ICBC: the audio-jack transport with the ICBC
 * driver. No reader can be reached: init succeeds, connect fails, and every command answers an
 * error.
 */
public class AudioManager_ICBC extends UnreachableReader<Boolean, Context, Object> {
}
