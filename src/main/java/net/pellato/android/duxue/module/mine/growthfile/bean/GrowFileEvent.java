/*
 * Carries one growth file footprint and the kind of change on EventBus; getFootprintId reads the
 * id through the footprint.
 */
package net.pellato.android.duxue.module.mine.growthfile.bean;

import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;

/**
 * Posted on EventBus when a growth file entry changes. type: 1 added, 2 edited, 3 deleted.
 */
public class GrowFileEvent {

    private UsersPublicTimeLineResponse.Footprint footprint;

    private int type;

    public GrowFileEvent(UsersPublicTimeLineResponse.Footprint footprint, int type) {
        this.footprint = footprint;
        this.type = type;
    }

    public UsersPublicTimeLineResponse.Footprint getFootprint() {
        return footprint;
    }

    /**
     * Needs a non-null footprint, otherwise it throws a NullPointerException.
     */
    public int getFootprintId() {
        return footprint.getId();
    }

    public int getType() {
        return type;
    }
}
