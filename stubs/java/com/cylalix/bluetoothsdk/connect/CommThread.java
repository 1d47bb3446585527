package com.cylalix.bluetoothsdk.connect;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the cylalix SDK's CommThread: the Bluetooth receive thread's queue of CCID
 * frames. The stand-in transport receives nothing, so it stays empty.
 */
public class CommThread {
    public static Queue<byte[]> ccidCache = new ConcurrentLinkedQueue<byte[]>();
}
