package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

public class UsersShowTodayLeavesResponse extends InterfaceResponse implements Serializable {

    /** A leave of today: the same item as a class's leave list. */
    public static class Leaves extends ClassesShowClassLeavesResponse.Leave {
    }
}
