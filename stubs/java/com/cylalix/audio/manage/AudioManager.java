package com.cylalix.audio.manage;

import com.cylalix.comm.inter.UnreachableReader;

/**
 * Stand-in for the cylalix SDK's AudioManager: the audio-jack transport to a reader.
 * No reader can be reached: init succeeds, connect fails, and every command answers an error.
 */
public class AudioManager<T, V, D> extends UnreachableReader<T, V, D> {
}
