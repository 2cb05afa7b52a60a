// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate.chat): the content of a message
// (text, image, voice…).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
