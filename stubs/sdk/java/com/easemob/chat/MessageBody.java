// Stand-in for com.easemob.chat.MessageBody of the EaseMob chat SDK 2.x, which no registry serves.
package com.easemob.chat;

public abstract class MessageBody {
}
