/*
 * Pairs an ai with a w. It reports the w's number and unwraps values through aa.a() when the type
 * is ENUM.
 */
package com.google.tagmanager.a;

public class x<ContainingType extends ai, Type> {
  ai a;

  w b;

  public int a() {
    return b.d();
  }

  Object a(Object singularValue) {
    if (b.b() == bc.ENUM) {
      return ((aa) singularValue).a();
    } else {
      return singularValue;
    }
  }

  public ai b() {
    return a;
  }

}
