// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// the UTF-8 validity check.
package com.google.tagmanager.a;

public final class az {

  private az() {
  }

  /**
   * True iff the bytes are well-formed UTF-8: no overlong forms, no surrogates (U+D800..U+DFFF),
   * no code points above U+10FFFF, no stray continuation bytes and no truncated sequences.
   */
  public static boolean a(byte[] bytes) {
    int i = 0;
    final int n = bytes.length;
    while (i < n) {
      int b0 = bytes[i] & 0xFF;
      if (b0 < 0x80) {
        i++;
        continue;
      }
      int lo = 0x80;
      int hi = 0xBF;
      int count; // continuation bytes that must follow
      if (b0 >= 0xC2 && b0 <= 0xDF) {
        count = 1;
      } else if (b0 >= 0xE0 && b0 <= 0xEF) {
        count = 2;
        if (b0 == 0xE0) {
          lo = 0xA0; // below is overlong
        } else if (b0 == 0xED) {
          hi = 0x9F; // above is a surrogate
        }
      } else if (b0 >= 0xF0 && b0 <= 0xF4) {
        count = 3;
        if (b0 == 0xF0) {
          lo = 0x90; // below is overlong
        } else if (b0 == 0xF4) {
          hi = 0x8F; // above is past U+10FFFF
        }
      } else {
        // 0x80..0xC1 (continuation or overlong lead) and 0xF5..0xFF are never valid leads.
        return false;
      }
      if (n - i - 1 < count) {
        return false;
      }
      int b1 = bytes[i + 1] & 0xFF;
      if (b1 < lo || b1 > hi) {
        return false;
      }
      for (int k = 2; k <= count; k++) {
        int bk = bytes[i + k] & 0xFF;
        if (bk < 0x80 || bk > 0xBF) {
          return false;
        }
      }
      i += count + 1;
    }
    return true;
  }
}
