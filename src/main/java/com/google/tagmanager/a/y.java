/*
 * Abstract serializable self-typed base holding a g in b, starting as g.a. p returns d(), and c
 * throws unless a subclass overrides it.
 */
package com.google.tagmanager.a;

import java.io.Serializable;

public abstract class y<MessageType extends y<MessageType>> extends c implements Serializable {

  protected g b = g.a;

  @Override
  public am<MessageType> c() {
    throw new UnsupportedOperationException(
        "This is supposed to be overridden by subclasses.");
  }

  public abstract MessageType d();

  @Override
  public ai p() {
    return d();
  }

  public abstract MessageType a(MessageType input);
}
