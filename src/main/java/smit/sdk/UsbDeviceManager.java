/*
 * Finds a USB device by vendor and product id, gets permission to use it, claims its first
 * interface and picks its bulk in and out endpoints, then calls the subclass hook onDeviceReady.
 * start makes the first attempt. The broadcast receiver carries on when a permission answer
 * arrives or the device is plugged in, and disconnects when it is unplugged. The device,
 * connection, interface and endpoint fields are shared by both paths and cleared together by
 * disconnect. stop also unregisters the receiver.
 */
package smit.sdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * USB设备管理
 */
public abstract class UsbDeviceManager {

    protected final String logTag = getClass().getSimpleName();
    protected Context context;
    private int vendorId;
    private int productId;
    protected UsbDevice device;
    protected UsbManager usbManager;
    protected UsbEventListener callback;
    protected UsbDeviceConnection connection;
    protected PendingIntent permissionIntent;
    protected UsbInterface usbInterface;
    protected UsbEndpoint inEndpoint;
    protected UsbEndpoint outEndpoint;
    protected static boolean registered;
    /**
     * Registered without a handler, so it runs on the main thread for the four actions added in
     * registerReceiver.
     */
    protected final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "intent=" + intent);
            String action = intent.getAction();
            // On a grant, stores the device from the intent and opens it. openConnection relies on
            // usbInterface, which was already set by the hasDeviceAccess call that sent the
            // request.
            if ("com.android.example.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    //判断是否获取到权限
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            UsbDeviceManager.this.device = device;
                            openConnection();
                        }
                    } else {
                        Log.d(logTag, "permission denied for device " + device);
                    }
                }
            } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                Bundle bundle = intent.getExtras();
                // The state is only logged here.
                boolean connected = bundle.getBoolean("connected");
                Log.d(logTag, "connected= " + connected);
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Log.i(logTag, "USB已连接:" + device);
                //判断是否为目标设备
                if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                    UsbDeviceManager.this.device = device;
                    Log.d(logTag, "找到设备");
                    if (hasDeviceAccess()) {
                        openConnection();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Log.i(logTag, "USB断开连接:" + device);
                // Only the target device triggers disconnect.
                if (device != null && device.getVendorId() == vendorId && device.getProductId() == productId) {
                    disconnect();
                }
            }
        }
    };

    /**
     * Only stores the arguments; nothing touches USB until start.
     */
    public UsbDeviceManager(int vendorId, int productId, Context context, UsbEventListener callback) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.context = context;
        this.callback = callback;
    }

    /**
     * The receiver is registered even when the first search fails, so a device plugged in later is
     * still picked up by the attach branch.
     */
    public void start() {
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        // USB管理类
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Returns before registering the receiver. A later stop() then ignores the failed unregister.
        if (usbManager == null) {
            if (callback != null) {
                Resources.NotFoundException e = new Resources.NotFoundException();
                callback.onError(e, "not find UsbManger");
            }
            return;
        }
        // 注册USB连接或断开的广播
        registerReceiver();
        // 查找设备
        findDevice();
        // 判断是否有获取权限
        if (hasDeviceAccess()) {
            // 连接接口
            openConnection();
        }
    }

    /**
     * 检测设备类型
     *
     * @return -1 未找到设备，1 设备类为2，2 原始描述符第7字节不为64且设备类为0或255，其余为0
     */
    public int detectDeviceType() {
        if (device == null) {
            return -1;
        }
        try {
            if (device.getDeviceClass() == 2) {
                return 1;
            }
            // 利用反射调用getRawDescriptors读取原始描述符
            Method getRawDescriptors = connection.getClass().getMethod("getRawDescriptors");
            if (getRawDescriptors != null) {
                byte[] interfaceAltSetting = (byte[]) (byte[]) getRawDescriptors.invoke(connection);
                // For example, a class 0 device whose byte 7 is 8 gives 2, while byte 7 equal to
                // 64 gives 0. A too-short array throws and is caught, giving 0.
                if (interfaceAltSetting[7] != 64) {
                    if (device.getDeviceClass() == 0 || device.getDeviceClass() == 255) {
                        return 2;
                    }
                }
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 查找设备
     *
     * @return 是否找到设备
     */
    public boolean findDevice() {
        // 获取usb设备
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Log.d(logTag, "deviceList=" + deviceList);
        // Takes the first device with both ids matching. HashMap order is not defined, so with two
        // such devices either may be chosen.
        for (UsbDevice device : deviceList.values()) {
            //判断是否为目标设备
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                this.device = device;
                Log.d(logTag, "找到设备");
                return true;
            }
        }
        // A miss is reported through onError and leaves the device field unchanged.
        if (callback != null) {
            Resources.NotFoundException e = new Resources.NotFoundException();
            callback.onError(e, "not find device");
        }
        return false;
    }

    /**
     * 判断是否有获取权限
     *
     * @return boolean
     */
    protected boolean hasDeviceAccess() {
        if (device == null) {
            Log.i(logTag, "没有找到设备");
            return false;
        }
        // Always uses interface 0. With no interfaces, usbInterface keeps its previous value,
        // which is null after disconnect.
        if (device.getInterfaceCount() > 0) {
            // 取第0号接口
            UsbInterface intf = device.getInterface(0);
            Log.d(logTag, "0intf=" + intf);
            usbInterface = intf;
        }
        //判断是否有获取到接口
        if (usbInterface == null) {
            if (callback != null) {
                Resources.NotFoundException e = new Resources.NotFoundException();
                callback.onError(e, "not find Interface");
            }
            Log.d(logTag, "没有找到接口");
            return false;
        }
        //判断UsbManager(Usb管理类)是否获取该设备的使用权限
        if (!usbManager.hasPermission(device)) {
            //没有获取权限，先申请权限
            permissionIntent = PendingIntent.getBroadcast(
                    context, 0,
                    new Intent("com.android.example.USB_PERMISSION"),
                    0);
            //申请权限
            usbManager.requestPermission(device, permissionIntent);
            // False here means a request is pending. The receiver's permission branch opens the
            // device once it is granted.
            return false;
        }
        return true;
    }

    /**
     * 连接接口
     * 根据用户权限获取授权连接
     */
    protected void openConnection() {
        //连接设备
        UsbDeviceConnection connection = usbManager.openDevice(device);
        // openDevice gives null when the device can't be opened. The connection field is replaced
        // only after the interface is claimed.
        if (connection == null) {
            if (callback != null) {
                Resources.NotFoundException e = new Resources.NotFoundException();
                callback.onError(e, "open connection fail");
            }
            return;
        }
        //设备打开成功，声明接口
        if (connection.claimInterface(usbInterface, true)) {
            Log.d(logTag, "找到接口");
            this.connection = connection;
            findEndpoints(this.connection, usbInterface);
        } else {
            if (callback != null) {
                UnsupportedOperationException e = new UnsupportedOperationException();
                callback.onError(e, "connection fail");
            }
            // A connection whose claim failed is closed here and never stored, so disconnect won't
            // see it.
            connection.close();
        }
    }

    /**
     * 查找端点
     *
     * @param connection 设备连接
     * @param usbIntf    接口
     */
    protected void findEndpoints(UsbDeviceConnection connection, UsbInterface usbIntf) {
        // Only an interface with no endpoints fails here. One without a bulk pair still reaches
        // onDeviceReady, with the missing endpoint fields left as they were.
        if (usbIntf.getEndpointCount() < 1) {
            if (callback != null) {
                UnsupportedOperationException e = new UnsupportedOperationException();
                callback.onError(e, "get EndPoint fail");
            }
            return;
        }
        UsbEndpoint ep;
        // If several bulk endpoints share a direction, the last one found is kept.
        for (int i = 0; i < usbIntf.getEndpointCount(); i++) {
            //获取接口中的端点
            ep = usbIntf.getEndpoint(i);
            //判断是是批量传输和输出端点
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                outEndpoint = ep;
                this.usbInterface = usbIntf;
                Log.i(logTag, "epOut open");
            }
            //判断是否是批量传输和输入端点
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                inEndpoint = ep;
                this.usbInterface = usbIntf;
                Log.i(logTag, "epIn open");
            }
        }
        // The subclass is set up before the listener hears onDeviceAttached.
        onDeviceReady();
        if (callback != null) {
            callback.onDeviceAttached(device);
        }
    }

    public abstract void onDeviceReady();

    /**
     * 注册广播
     */
    protected void registerReceiver() {
        // This action must match the Intent built in hasDeviceAccess, or permission replies never
        // reach the receiver.
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
        filter.addAction("android.hardware.usb.action.USB_STATE");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(usbReceiver, filter);
    }

    /**
     * 停止服务，断开连接
     */
    public void stop() {
        // Runs even when nothing is connected, in which case it just clears the fields.
        disconnect();
        try {
            context.unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(logTag, "receiver not registered");
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        Log.i(logTag, "diconnected");
        // onDeviceDetached fires only if a connection was open. The fields are cleared in every
        // case, so the next attach starts fresh.
        if (connection != null) {
            if (usbInterface != null) {
                // Releases the claim made in openConnection before the connection is closed.
                connection.releaseInterface(usbInterface);
            }
            connection.close();
            if (callback != null) {
                callback.onDeviceDetached(device);
            }
        }
        connection = null;
        usbInterface = null;
        device = null;
        inEndpoint = null;
        outEndpoint = null;
    }
}
