// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// a sink for fields that are not recognised (used only as a type).
package com.google.tagmanager.a;

public class n {
}
