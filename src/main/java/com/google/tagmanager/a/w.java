/*
 * Holds an int b, a bb in c, a boolean d and an ab<?> in a. Ordering compares b values, and both a
 * methods cast their arguments, to s and r or to y, before delegating.
 */
package com.google.tagmanager.a;

final class w implements q {

  int b;
  bb c;
  boolean d;
  ab<?> a;

  public int a(w other) {
    return b - other.b;
  }

  @Override
  public aj a(aj to, ai from) {
    return ((s) to).a((r) from);
  }

  public int d() {
    return b;
  }

  @Override
  public bb a() {
    return c;
  }

  @Override
  public bc b() {
    return c.a();
  }

  @Override
  public boolean c() {
    return d;
  }

  public ab<?> e() {
    return a;
  }

  @Override
  public al a(al to, al from) {
    return ((y) to).a((y) from);
  }

  @Override
  public int compareTo(Object o) {
    return a((w) o);
  }
}
