package smit.sdk;

/**
 * 与硬件通讯类型
 */
public enum TransferType {

    /**
     * 批量传输
     */
    BULK,

    /**
     * 批量读写数据
     */
    BULK_DATA,

    /**
     * 控制传输
     */
    CONTROL
}
