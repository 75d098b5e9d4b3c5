/*
 * Static helpers: a(long) folds the high 32 bits into the low, list hashing combines element
 * values, booleans map to 1231 or 1237, and b decodes bytes as UTF-8.
 */
package com.google.tagmanager.a;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

public class z {

  public static final byte[] a = new byte[0];

  public static final ByteBuffer b = ByteBuffer.wrap(a);

  public static int a(long n) {
    return (int) (n ^ (n >>> 32));
  }

  public static int a(aa o) {
    return o.a();
  }

  public static int a(List<? extends aa> list) {
    // For element values 5 and 7: 31*1+5 = 36, then 31*36+7 = 1123. An empty list yields 1.
    int hash = 1;
    for (aa e : list) {
      hash = 31 * hash + a(e);
    }
    return hash;
  }

  public static int a(boolean b) {
    return b ? 1231 : 1237;
  }

  public static boolean a(byte[] byteString) {
    return az.a(byteString);
  }

  public static String b(byte[] bytes) {
    try {
      return new String(bytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("UTF-8 not supported?", e);
    }
  }

}
