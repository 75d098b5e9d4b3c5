// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// the base of builders of messages that carry extensions.
package com.google.tagmanager.a;

public abstract class t<MessageType extends u<MessageType>,
    BuilderType extends t<MessageType, BuilderType>> extends s {

  private final p<w> a = p.a();

  protected t() {
  }

  /** The builder's extension set, handed to the message it builds. */
  static p<w> access$2200(t<?, ?> builder) {
    return builder.a;
  }
}
