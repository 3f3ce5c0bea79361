/*
 * Abstract header exposing an int type, with TYPE_DATE and TYPE_GENERAL constants.
 */
package com.brirovo.SesameStreet.atomfeepayment;

public abstract class Header {
    public static final int TYPE_DATE = 0, TYPE_GENERAL = 1;
    public abstract int getType();
}
