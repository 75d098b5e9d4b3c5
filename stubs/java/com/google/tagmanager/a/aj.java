// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// a message builder (used only as a type).
package com.google.tagmanager.a;

public interface aj {
}
