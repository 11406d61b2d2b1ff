/*
 * Pairs a text label with one ClassificationRow, both set through setters. As the "classificacao"
 * value in TableInfo, it would only take JSON keys named "label" and "detail".
 */
package br.com.dortedor.PlacarFI.model;

public class Standings {

    private String label;
    private ClassificationRow detail;

    public Standings() {}

    public ClassificationRow getDetail() {
        return detail;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setDetail(ClassificationRow detail) {
        this.detail = detail;
    }

}
