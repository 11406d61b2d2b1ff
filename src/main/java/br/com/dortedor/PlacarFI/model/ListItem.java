/*
 * Display data for a list row: title, subtitle, phase name and two flags.
 */
package br.com.dortedor.PlacarFI.model;

public class ListItem {
    private String title;
    private String subtitle;
    private String phaseName;
    private boolean enabled;
    private boolean hasStandings;

    public ListItem(String title, String subtitle, String phaseName, Boolean enabled) {
        this.title = title;
        this.subtitle = subtitle;
        this.phaseName = phaseName;

        // A null Boolean is treated as false; assigning it directly would unbox it and throw a
        // NullPointerException.
        if (enabled != null) {
            this.enabled = enabled;
        } else {
            this.enabled = false;
        }
    }

    /**
     * hasStandings stays false unless this is called.
     */
    public void setHasStandings(boolean hasStandings) {
        this.hasStandings = hasStandings;
    }

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getPhaseName() {
        return phaseName;
    }
}
