// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// the base of message builders.
package com.google.tagmanager.a;

public abstract class s implements aj {

  /** Merges the given message into this builder. */
  public abstract s a(r other);
}
