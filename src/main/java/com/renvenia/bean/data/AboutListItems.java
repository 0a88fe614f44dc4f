/*
 * Holds the rows of the about screen, each AboutItem pairing one of three fixed IDs with a title
 * and its content text.
 */
package com.renvenia.bean.data;

/**
 * The rows of the "about" screen.
 */
public class AboutListItems {

    public enum ID {
        INTRO, UPDATE, WEBSITE
    }

    public static class AboutItem {

        public ID id;
        public String title;
        public String content;

        public AboutItem(ID id, String title, String content) {
            this.id = id;
            this.title = title;
            this.content = content;
        }
    }
}
