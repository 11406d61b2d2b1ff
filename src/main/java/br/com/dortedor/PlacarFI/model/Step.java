/*
 * Plain mutable holder that pairs a stage name with its list of MatchResult items; setItems stores
 * the list by reference.
 */
package br.com.dortedor.PlacarFI.model;

import java.util.List;

public class Step {
    private String name;
    private List<MatchResult> items;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public List<MatchResult> getItems() { return items; }
    public void setItems(List<MatchResult> items) { this.items = items; }
}
