/*
 * Names the products a build can target; ConstantsFlavor.type picks one.
 */
package it.drasator.hitstars;

public enum TypeFlavor {
    HITSTARS,
    SEMPREVIP
}
