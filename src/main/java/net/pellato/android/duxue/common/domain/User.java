/*
 * Plain holder of a contact's username, nick and header, set field by field and serialised by Gson
 * through its fields.
 */
package net.pellato.android.duxue.common.domain;

/**
 * An entry of the chat contact list.
 */
public class User {

    private String username;
    private String nick;
    private String header;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
