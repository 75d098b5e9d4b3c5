// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// the base of messages that know their parser.
package com.google.tagmanager.a;

public abstract class c implements ai, al {

  /** The parser for this message type. */
  public abstract am<? extends ai> c();
}
