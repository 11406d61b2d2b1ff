/*
 * Mutable holder for a single PhaseInfo, read and replaced through its getter and setter.
 */
package br.com.dortedor.PlacarFI.model;

public class PhaseWrapper {

    private PhaseInfo phase;

    public PhaseInfo getPhase() {
        return phase;
    }

    public void setPhase(PhaseInfo phase) {
        this.phase = phase;
    }

}
