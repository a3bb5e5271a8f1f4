/*
 * Command-line entry that writes 88888888 into a fixed local APK's comment through
 * ApkCommentUtils.addMessage and prints whether it succeeded.
 */
package com.weltavel.appmarket.apk;

public class ApkTool {

	public static void main(String args[]) {
		// 写入数据
		ApkCommentUtils apkUtil = new ApkCommentUtils();
		boolean result = ApkCommentUtils.addMessage("D:\\Android\\AndroidProject\\AppMarket\\app\\release\\ZhiMo_1.0.0_release.apk",88888888);
		System.out.println(result);
	}

	public static byte[] shortToByte(short s) {
		byte[] shortBuf = new byte[2];
		// Little-endian: byte i holds bits 8*i to 8*i+7, so 10 gives 0A 00.
		for (int i = 0; i < shortBuf.length; i++) {
			// 往高位游
			int offset = 8 * i;
			shortBuf[i] = new Integer((s >> offset) & 0xff).byteValue();
		}
		return shortBuf;
	}

}
