package com.rd.vecore.models.vecoremodelsdo;

/**
 * Supplies the text an animation's text layers show in place of their own.
 */
public class vecoremodelsdoif {
}
