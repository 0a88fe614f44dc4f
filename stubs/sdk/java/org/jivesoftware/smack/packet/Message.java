// Stand-in for org.jivesoftware.smack.packet.Message of the Smack XMPP library bundled in the EaseMob chat SDK 2.x,
// which no registry serves. The app only names the type in a listener it never calls.
package org.jivesoftware.smack.packet;

public class Message {
}
