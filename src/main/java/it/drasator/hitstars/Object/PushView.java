package it.drasator.hitstars.Object;

/**
 * Model for one push message shown by PushAdapter: a title and its content. Both stay null until
 * set.
 */
public class PushView {

    private String title;
    private String content;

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
