/* Stand-in for Restring's plural keyword (shrunk name e): the CLDR plural categories. */
package dev.b3nedikt.restring;

public enum e_2 {
    ZERO, ONE, TWO, FEW, MANY, OTHER
}
