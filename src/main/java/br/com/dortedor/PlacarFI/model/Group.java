/*
 * Plain mutable holder for a named, labelled group and its stages. Nothing is validated, and
 * setStages stores the given list itself rather than a copy.
 */
package br.com.dortedor.PlacarFI.model;

import java.util.List;

public class Group {
    private String name;
    private String label;
    private List<Step> stages;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public List<Step> getStages() { return stages; }
    public void setStages(List<Step> stages) { this.stages = stages; }
}
