// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// an input stream of encoded message data (used only as a type).
package com.google.tagmanager.a;

public class j {
}
