// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// a registry of known extensions (used only as a type).
package com.google.tagmanager.a;

public class l {
}
