/*
 * Abstract self-typed base whose final field a is set in either constructor and then used by the
 * methods below.
 */
package com.google.tagmanager.a;

import java.io.IOException;

public abstract class u<MessageType extends u<MessageType>>
    extends r
    implements v<MessageType> {

  final p<w> a;

  protected u() {
    this.a = p.a();
  }

  protected u(t<MessageType, ?> builder) {
    // Takes a from the builder instead of creating one with p.a().
    this.a = t.access$2200(builder);
  }

  protected boolean I() {
    return a.e();
  }

  @Override
  protected void R() {
    a.c();
  }

  @Override
  protected boolean a(j input, l extensionRegistry,
      n unknownFieldSet, int tag)
      throws IOException {
    // Passes a, p() and the input arguments to r.b and returns its result unchanged.
    return r.b(
      a, p(),
      input, extensionRegistry, unknownFieldSet, tag);
  }
}
