// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// an immutable byte string; only the empty one is needed.
package com.google.tagmanager.a;

public final class g {

  /** The empty byte string. */
  public static final g a = new g();

  private g() {
  }
}
