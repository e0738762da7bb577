/*
 * Declares an empty class with no fields or methods.
 */
package com.calvenex.isommelier.util;

public class QRCodeUtil {

}
