/*
 * Holds four package-private int constants with the distinct values 1 through 4.
 */
package it.drasator.hitstars.Object;

public class AttrConstants {
    static final int REVERSE_NONE = 0x1;
    static final int REVERSE_X = 0x2;
    static final int REVERSE_Y = 0x3;
    static final int REVERSE_BOTH = 0x4;
}
