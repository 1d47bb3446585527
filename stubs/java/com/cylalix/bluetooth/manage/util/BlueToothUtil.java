package com.cylalix.bluetooth.manage.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cylalix SDK's BlueToothUtil: the ACL link state and the devices found. The
 * stand-in transport finds and links none.
 */
public class BlueToothUtil {
    public static boolean ACL_BT_CONN_STATE = false;
    public static List<BluetoothStruct> items = new ArrayList<BluetoothStruct>();
}
