/*
 * Wraps one string that is set in the constructor, with a getter and no setter.
 */
package br.com.dortedor.PlacarFI.model;

public class StringHolder {
    private String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
