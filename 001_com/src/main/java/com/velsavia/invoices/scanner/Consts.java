/*
 * String constants naming the application, its editor and title shown to users.
 */
package com.velsavia.invoices.scanner;

/**
 * Hold constants entries
 */
public class Consts {

    public static final String
            APP_TITLE = "Outil de scan simple",
            APP_EDITOR = "314_SOFTWARE",
            APP_NAME = "invoices-scanner";
}
