/*
 * Carries one status code and a set of message ids as an event; SendAckedMessageJob posts it with
 * status 3 after a read-receipt command is sent, keeping the given set by reference.
 */
package net.pellato.android.duxue.module.chat.event;

import java.util.Set;

public class AckedStatusEvent {

    /**
     * 已读回执list
     */
    private Set<String> ackedIds;
    /**
     * 传送成功、失败 ,传1表示正在发送
     */
    private int status;


    public AckedStatusEvent(int status, Set<String> ackedIds) {
        this.ackedIds = ackedIds;
        this.status =status;
    }

    public Set<String> getAckedIds() {
        return ackedIds;
    }

    public void setAckedIds(Set<String> ackedIds) {
        this.ackedIds = ackedIds;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
