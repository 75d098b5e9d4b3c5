/*
 * Helpers for ad code: toHexByte renders one byte as two lowercase hex digits, and urlEncode uses
 * it to percent-escape every byte whose high bit is set. readStream drains an InputStream into a
 * String, one line at a time. getBundleString reads one key from a Bundle.
 */
package com.ads;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdUtils {
	
	public static String toHexByte(byte b) {
		char hb[] = new char[2];
		char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		// The shift sign-extends negative bytes, so the result is masked. For (byte)0xC3, b >> 4
		// is -4 and -4 & 0x0f is 12, giving 'c'; the low nibble gives '3', so the result is "c3".
		int k = (b >> 4);
		hb[0] = hexDigit[k & 0x0f];
		k = b;
		hb[1] = hexDigit[k & 0x0f];
		return new String(hb);
	}
	
	public static String readStream(InputStream is) {
		BufferedReader in = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		try {
			String line = null;
			while ((line = in.readLine()) != null) {
				// Each line gets "\n", so the output always ends in a newline and CR/LF endings
				// become LF.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// On a read error the text read so far is still returned.
			AdLog.error("LBAdController", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				AdLog.error("LBAdController", e);
			}
		}
		return sb.toString();
	}

	public static String urlEncode(String in) {
		
		try {
			byte[] bytes = in.getBytes();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// Only bytes 0x80 and above are escaped; ASCII bytes pass through, spaces
				// included. With a UTF-8 default charset, "é" becomes "%c3%a9".
				if ((bytes[i] & 0x80) > 0) {
					buf.append("%").append(AdUtils.toHexByte(bytes[i]));
				} else {
					buf.append((char) bytes[i]);
				}
			}
			
			return new String(buf.toString().getBytes(), "ISO-8859-1");
		} catch (Exception e) {
			// Any failure gives null, not an empty string.
			return null;
		}		
	}
	
	public static String getBundleString(String s, Bundle b) {
		
		return b.getString(s);
	}
}
