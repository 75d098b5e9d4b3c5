// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// the base of generated messages.
package com.google.tagmanager.a;

import java.io.IOException;

public abstract class r implements ai {

  /** Makes this message immutable; nothing to do here. */
  protected void R() {
  }

  /** Reads a field this message does not know; subclasses decide. */
  protected abstract boolean a(j input, l extensionRegistry, n unknownFieldSet, int tag)
      throws IOException;

  /**
   * Reads a field that is not known to the message or its extensions. Stand-in: reads nothing and
   * reports the field as not handled.
   */
  static boolean b(p<w> extensions, ai defaultInstance, j input, l extensionRegistry,
      n unknownFieldSet, int tag) throws IOException {
    return false;
  }
}
