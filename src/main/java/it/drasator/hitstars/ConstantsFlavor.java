/*
 * Holds this build's product type, host name, app folder and package file name, all as constants.
 */
package it.drasator.hitstars;

public class ConstantsFlavor {

    // Tipo di prodotto
    public static final TypeFlavor type = TypeFlavor.HITSTARS;

    // Prodotto Hitstar
    public static final String baseUrl = "hitstars.it";
    public static final String pathAppName = "/hitStars";
    public static final String apkName = "Hitstars.apk";

}
