/*
 * Checks that NaturalOrderComparator sorts null first, compares digit runs as numbers (2 before
 * 10) and puts the numbered groups before the lettered ones.
 */
package br.com.dortedor.PlacarFI.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class NaturalOrderComparatorTest {

    @Test
    public void comparesRunsOfDigitsAsNumbers() {
        List<String> groups = new ArrayList<>(Arrays.asList("Grupo 10", "Grupo B", "Grupo 2", null, "Grupo 1", "Grupo A"));
        Collections.sort(groups, new NaturalOrderComparator());
        assertEquals(Arrays.asList(null, "Grupo 1", "Grupo 2", "Grupo 10", "Grupo A", "Grupo B"), groups);
    }
}
