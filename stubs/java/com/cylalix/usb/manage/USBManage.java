package com.cylalix.usb.manage;

import com.cylalix.comm.inter.UnreachableReader;

/**
 * Stand-in for the cylalix SDK's USBManage: the USB transport to a reader.
 * No reader can be reached: init succeeds, connect fails, and every command answers an error.
 */
public class USBManage<T, V, D> extends UnreachableReader<T, V, D> {
}
