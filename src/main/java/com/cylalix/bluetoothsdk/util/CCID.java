/*
 * Builds and parses frames for a CCID-style transparent protocol over raw byte arrays. fillCmd
 * prefixes a command with a 10-byte header that carries its length. calDataLen reads the payload
 * length back out of a response that starts with 0x80.
 */
package com.cylalix.bluetoothsdk.util;

import android.util.Log;

public class CCID
{
    private static final String TAG = "CCID";
	public static final int TRANS_CMD_HEAD_LEN = 10;
	
	/**
	 * Only recvbuf is read. It needs at least 5 bytes: byte 0 must be 0x80, and bytes 1..4 hold
	 * the length as an unsigned little-endian integer. Any other head byte gives -1.
	 */
	public static int calDataLen(int recvBufLen, byte[] sendBuf, byte[] recvbuf){
		int response_len = 0;
		if(recvbuf[0] != (byte)0x80){
			Log.e(TAG, "Response Data Head is not 0x80!");
			return -1;
		}
		else{
			int c[] = {0, 0, 0, 0};
			for (int i = 0; i < 4; i++){
				// Maps the signed Java byte to 0..255, then shifts it into place. For example,
				// bytes 05 01 00 00 give 5 + 1*256 = 261.
				c[i] = recvbuf[i+1] < 0 ? 256 + recvbuf[i+1] : recvbuf[i+1];
				c[i] = (c[i] * (1 << (i * 8)));
			}
			response_len = c[0] + c[1] + c[2] + c[3];
		}
		
		return response_len;
	}
	
	/**
	 * Returns a full 1024-byte array, not one trimmed to the frame. The header takes the first 10
	 * bytes, so len above 1014 makes arraycopy throw IndexOutOfBoundsException.
	 */
	public static byte[] fillCmd(byte[] cmd, int len){
		byte[] filledCmd = new byte[1024];
		
		//bit0~3 -- 6f ccid transparent protocol
		filledCmd[0] = 0x6f;
		
		//bit4~5 -- length of the following data
		filledCmd[1] = (byte) ((len >> 0)  & ~0);
		// Only the low 16 bits of len fit in bytes 1 and 2 (little-endian). For len 5 the header
		// is 6f 05 00 00 00 10 00 00 00 00.
		filledCmd[2] = (byte) ((len >> 8)  & ~0);
		
		//6~9
		for (int i = 0; i < 7; i++){
			// The loop fills indices 3..9, and only index 5 (i == 2) gets 0x10.
			if (i == 2)
				filledCmd[i + 3] = (byte) 0x10;
			else
				filledCmd[i + 3] = (byte) 0x00;
		}
		
		System.arraycopy(cmd, 0, filledCmd, TRANS_CMD_HEAD_LEN, len);
		
		return filledCmd;
	}
}
