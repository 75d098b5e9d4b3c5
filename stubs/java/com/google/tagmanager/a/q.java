// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// the description of a field, ordered among other field descriptions.
package com.google.tagmanager.a;

public interface q extends Comparable<Object> {

  bb a();

  bc b();

  boolean c();

  aj a(aj to, ai from);

  al a(al to, al from);
}
