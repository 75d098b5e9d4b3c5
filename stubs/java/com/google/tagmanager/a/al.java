// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// a value that can be merged into another of its kind (used only as a type).
package com.google.tagmanager.a;

public interface al {
}
