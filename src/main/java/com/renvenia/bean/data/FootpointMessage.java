package com.renvenia.bean.data;

/**
 * A comment or praise on one of the user's footprints, as the message list shows it.
 */
public class FootpointMessage {

    public String type;
    public String action;
    public String content;
    public String dateline;
    public String time;
    public String url;
    public int footprintId;
    public EduUser user;
    public Photo photo;
    public Photo cover;
    public Target target;

    /**
     * The footprint the message is about.
     */
    public static class Target {
        public String image;
    }
}
