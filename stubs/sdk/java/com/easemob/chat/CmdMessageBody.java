// Stand-in for com.easemob.chat.CmdMessageBody of the EaseMob chat SDK 2.x, which no registry serves.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
