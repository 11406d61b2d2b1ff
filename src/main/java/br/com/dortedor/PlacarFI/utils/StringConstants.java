/*
 * Plain static fields shared across the process, null until assigned.
 */
package br.com.dortedor.PlacarFI.utils;

/**
 * The crest values (home, away) of the game the radio is playing, kept for when its view is
 * recreated.
 */
public class StringConstants {
    public static String homeShield;
    public static String awayShield;
}
