/*
 * Holds a club entry with a fixed id and settable time and team names. It is Serializable, and
 * equals and hashCode both rest on id alone.
 */
package br.com.dortedor.PlacarFI.model;

import java.io.Serializable;

public class ClubInfo implements Serializable {
    private String id;
    private String time;
    private String homeTeam;
    private String awayTeam;

    /**
     * id is set only here and has no setter, so the equality key cannot change after construction;
     * the other fields start as null.
     */
    public ClubInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public String getHomeTeam() {
        return this.homeTeam;
    }

    public void setHomeTeam(String homeTeam) {
        this.homeTeam = homeTeam;
    }

    public String getAwayTeam() {
        return this.awayTeam;
    }

    public void setAwayTeam(String awayTeam) {
        this.awayTeam = awayTeam;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Equality uses only id; time, homeTeam and awayTeam are ignored. Two instances whose ids are both
     * null are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = true;
        if (this != o) {
            // Classes must match exactly, so an instance of a subclass is never equal to a plain
            // ClubInfo.
            if (o != null && getClass() == o.getClass()) {
                ClubInfo other = (ClubInfo) o;
                if (id != null) {
                    equals = id.equals(other.id);
                }
                else { if (other.id != null) equals = false; }
            }
            else {
                equals = false;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and every instance with a null id
        // hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
