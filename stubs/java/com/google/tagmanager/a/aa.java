// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// an enum value that has a number.
package com.google.tagmanager.a;

public interface aa {

  /** The number of this enum value. */
  int a();
}
