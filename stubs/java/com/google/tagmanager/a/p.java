// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// a set of field values; here it holds nothing and only tracks being made immutable.
package com.google.tagmanager.a;

public final class p<T extends q> {

  private boolean immutable;

  private p() {
  }

  /** A new, empty set. */
  public static <T extends q> p<T> a() {
    return new p<T>();
  }

  /** Whether all fields in the set are initialized; an empty set always is. */
  public boolean e() {
    return true;
  }

  /** Makes the set immutable. */
  public void c() {
    immutable = true;
  }
}
