package com.calsario.channel;

import java.io.UnsupportedEncodingException;

/**事件值的加密：UTF-8字节异或后转为十六进制，不含';'与'\u0001'*/
public class Php2EncryptOperate {

	private static final int KEY = 0x5A;
	private static final String HEX = "0123456789abcdef";

	public static String encryptStr(String str) {
		if (str == null) {
			return "";
		}
		try {
			byte[] bytes = str.getBytes("UTF-8");
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				int v = (b ^ KEY) & 0xFF;
				sb.append(HEX.charAt(v >> 4)).append(HEX.charAt(v & 0x0F));
			}
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String deencryptByte(String str) {
		if (str == null || str.length() % 2 != 0) {
			return "";
		}
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = HEX.indexOf(str.charAt(2 * i));
			int lo = HEX.indexOf(str.charAt(2 * i + 1));
			if (hi < 0 || lo < 0) {
				return "";
			}
			bytes[i] = (byte) (((hi << 4) | lo) ^ KEY);
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
