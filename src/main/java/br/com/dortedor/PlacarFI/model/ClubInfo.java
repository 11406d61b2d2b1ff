package br.com.dortedor.PlacarFI.model;

import java.io.Serializable;

public class ClubInfo implements Serializable {
    private String id;
    private String title;
    private String name;
    private String code;

    public ClubInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Equality uses only id; title, name and code are ignored. Two instances whose ids are both
     * null are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = true;
        if (this != o) {
            // Comparing getClass means a subclass instance never equals a plain ClubInfo.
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
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        return id != null ? id.hashCode() : 0;
    }
}
