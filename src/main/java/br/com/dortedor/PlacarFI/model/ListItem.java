package br.com.dortedor.PlacarFI.model;

public class ListItem {
    private String title;
    private String subtitle;
    private String link;
    private boolean enabled;
    private boolean flag;

    /**
     * A null enabled is stored as false.
     */
    public ListItem(String title, String subtitle, String link, Boolean enabled) {
        this.title = title;
        this.subtitle = subtitle;
        this.link = link;

        // This check is needed because unboxing a null Boolean would throw NullPointerException.
        if (enabled != null) {
            this.enabled = enabled;
        } else {
            this.enabled = false;
        }
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getLink() {
        return link;
    }
}
