// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// a message: it can give its default instance.
package com.google.tagmanager.a;

public interface ai {

  /** The default instance of this message type. */
  ai p();
}
