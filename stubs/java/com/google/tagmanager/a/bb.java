// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// a field's wire type, which tells the kind of Java value it holds.
package com.google.tagmanager.a;

public class bb {

  private final bc a;

  public bb(bc javaType) {
    this.a = javaType;
  }

  /** The kind of Java value a field of this type holds. */
  public bc a() {
    return a;
  }
}
