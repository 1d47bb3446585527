package com.cylalix.qhjl.mposlib;

/**
 * 蓝牙操作接口
 *
 */
public interface BluetoothCommmanager
{


    /**
     * 连接设备
     *
     * @param macAddress 设备MAC地址
     * @return true/false
     */
    boolean connect(String macAddress);

    /**
     * 断开设备
     */
    boolean disConnect();

    /**
     * 写工作密钥 请先WriteMainKey 写主密钥再调用本接口
     * @param index 密钥索引
     * @param MacPindesKey 工作密钥密文
     * @return
     */
    int WriteWorkKey(int index, byte[] MacPindesKey);
    /**
     * 更新主密钥
     * @param index 密钥索引
     * @param mainKey 密文主密钥
     * @return
     */
    int WriteMainKey(int index, byte[] mainKey);

    /**
     * 刷卡 带密码方式
     * @param bigAmount 金额
     * @return
     */
    int MagnAmountPasswordCard(long bigAmount);

    /**
     * 刷卡 带密码方式
     * @param cardSeq 交易流水号
     * @param bigAmount 金额
     * @return
     */
    int MagnNoAmountPasswordCard(String cardSeq,long bigAmount);

    /**
     * 刷卡 非密码方式
     * @param amount 金额 交易金额
     * @return
     */
    int MagnAmountNoPasswordCard(long amount);

    /**
     * 刷卡 非密码方式
     * @param cardSeq 交易流水号
     * @param amount 金额 交易金额
     * @return
     */
    int MagnNoAmountNoPasswordCard(String cardSeq,long amount);

    /**
     * IC卡上电
     * @return
     */
    int IC_Open();

    /**
     * IC卡传 APDU
     * @param ApduCommand 指令长度
     * @param apducmd  指令
     * @return
     */
    int IC_WriteApdu(int ApduCommand,byte[] apducmd);

    /**
     * 查看IC卡状态
     */
    int IC_GetStatus();

    /**
     * IC卡下电
     * @return
     */
    int IC_Close();

    /**
     * 取证操作
     * @param heightLength 数据长度
     * @param ICBbody 数据
     * @return
     */
    int ProofIcData(int heightLength, byte[] ICBbody);
    /** 清除公钥参数
     * @return
     */
    int ClearCapkParm();

    /**
     * 清除AID参数
     * @return
     */
    int ClearEmvAidParm();

    /**
     * 下载EMV应用参数
     * @param emvapplen emvapp 长度
     * @param emvApplist emvapp 列表
     * @return
     */
    int WriteEmvAidParm(int emvapplen, byte[] emvApplist);

    /**
     * 下载CA公钥
     * @param caplen caplist 长度
     * @param emvCapKeyList caplist 列表
     * @return
     */
    int WriteEmvCapkParm(int caplen, byte[] emvCapKeyList);

    /**
     * 获取SN、Version 
     * @return
     */
    int GetSnVersion();

    /**
     * 读取电池电量
     * @return
     */
    int ReadBattery();

    /**
     * 写终端号
     * @param Ternumber 终端号
     * @return
     */
    int WriteTernumber(byte[] Ternumber);

    /**
     * 读取当前终端号
     * @return
     */
    int ReadTernumber();

    /**
     * MAC运算
     * @param type
     * @param data
     * @return
     */
    public int GetMac(int type, byte[] data);

    /**
     * 判断设备是否连接
     * @return true/false
     */
    public boolean isConnected();
}
