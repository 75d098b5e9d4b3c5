// Stand-in for part of the tag-manager library's bundled message runtime (package com.google.tagmanager.a):
// a parser of messages (used only as a type).
package com.google.tagmanager.a;

public interface am<MessageType> {
}
