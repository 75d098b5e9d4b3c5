// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// the kind of Java value a field holds.
package com.google.tagmanager.a;

public enum bc {
  ENUM
}
