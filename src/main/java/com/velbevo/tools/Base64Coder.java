package com.velbevo.tools;

import java.util.Base64;

/**
 * Base64，按 76 字符分行（MIME）。
 */
public class Base64Coder {

	public static String encodeLines(byte[] in) {
		return Base64.getMimeEncoder().encodeToString(in);
	}

	public static byte[] decodeLines(String s) {
		return Base64.getMimeDecoder().decode(s);
	}
}
