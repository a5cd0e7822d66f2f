/*
 * Declares PopupSelectAddress, a class with no fields or methods.
 */
package com.lorritix.happylife.appointment;

public class PopupSelectAddress {
}
