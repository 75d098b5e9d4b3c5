// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// a map from numbers to enum values (used only as a type).
package com.google.tagmanager.a;

public interface ab<T> {
}
