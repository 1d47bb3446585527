/*
 * Sends a prebuilt 8583 message over a new TCP socket, reads one length-prefixed reply and turns
 * it into a Response8583. The caller's bytes are written unchanged. The reply's two length bytes
 * are read first and decide how many bytes follow; the buffered reply is then trimmed and parsed
 * by ISO8583Utils. Failures come back through the returned object's success flag and message
 * rather than as exceptions.
 */
package com.evdeto.jlpay.iso8583.soketbest;

import com.evdeto.jlpay.entity.Construction;
import com.evdeto.jlpay.iso8583.entity.ISO8583Utils;
import com.evdeto.jlpay.iso8583.utils.ByteUtils;
import com.evdeto.jltpay.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Socket连接类
 */

public class SocketConnectionUtil {
    /**
     * Read timeout in milliseconds (60 s), applied to each blocking read on the socket.
     */
    private static final int SOCKET_TIME_OUT = 60 * 1000;

    public static ISO8583Utils.Response8583 soketconnection(byte[] message, int type) {

        ISO8583Utils iso8583 = new ISO8583Utils();
        ISO8583Utils.Response8583 response8583 = new ISO8583Utils.Response8583();

        Socket socket = null;
        OutputStream outputStream;
        InputStream inputStream;

        try {
            // Both branches connect to port 28090, so type does not change where the message goes.
            if (type >= 10) {
                socket = new Socket(Construction.HOST, 28090);
                Utils.LogShow("报文端口", "28090");
            } else {
                socket = new Socket(Construction.HOST, 28090);
                Utils.LogShow("报文端口", "28090");
            }
            //当前socket 超时时间
            socket.setSoTimeout(SOCKET_TIME_OUT);


            //发送8583报文
            outputStream = socket.getOutputStream();
            outputStream.write(message);
            outputStream.flush();

            //读取长度
            inputStream = socket.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();


            // The two prefix bytes are also kept in baos, so offsets into the buffer count from
            // the prefix.
            byte[] lengthByte = new byte[2];
            lengthByte[0] = readByte(inputStream);
            baos.write(lengthByte[0]);

            lengthByte[1] = readByte(inputStream);
            baos.write(lengthByte[1]);

            // 拼装返回长度
            int lengthInt = ByteUtils.bytesToInt2B(lengthByte);
            Utils.LogShow("长度", lengthInt + "");
            for (int i = 0; i < lengthInt; i++) {
                byte b = readByte(inputStream);
                baos.write(b);
                ByteUtils.printHexStr(baos.toByteArray());

            }
            // 关闭socket
            socket.close();

            byte[] recvBuf = baos.toByteArray();
            String s = ByteUtils.getHexStr(recvBuf);

            Utils.LogShow("收到数据", "数据:" + s);

            byte[] utf8Bytes;

            // Offset 13 is counted from the start of baos, including the 2 length bytes.
            utf8Bytes = ByteUtils.subArray(baos.toByteArray(), 13, -1);

            response8583.setResponse(iso8583.fromISO8583(utf8Bytes));
            response8583.setIsSuccess(true);

        } catch (UnknownHostException e) {
            response8583.setIsSuccess(false);
            response8583.setMessage("地址无法解析");
            Utils.LogShow("异常", "地址无法解析");

        } catch (SocketTimeoutException e) {
            response8583.setIsSuccess(false);
            response8583.setMessage("Socket通信超时");
            Utils.LogShow("异常", "Socket通信超时");
        } catch (IOException e) {
            response8583.setIsSuccess(false);
            response8583.setMessage("IO写入错误");
            Utils.LogShow("异常", "IO写入错误");
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        return response8583;
    }

    /**
     * Turns end of stream into EOFException, so a peer that hangs up mid-reply ends the read with
     * an error.
     */
    private static byte readByte(InputStream in) throws IOException {
        int v = in.read();
        if (v == -1) {
            throw new EOFException();
        }
        return (byte) v;
    }
}
