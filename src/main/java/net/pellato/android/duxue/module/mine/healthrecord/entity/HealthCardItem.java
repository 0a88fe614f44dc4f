package net.pellato.android.duxue.module.mine.healthrecord.entity;

/**
 * One row of the health card form: a title and the text entered for it.
 */
public class HealthCardItem {

    private long id;

    private String title;

    private String content;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
