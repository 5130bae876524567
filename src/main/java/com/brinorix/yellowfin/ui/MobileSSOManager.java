/*
 * Declares an empty public class with no fields or methods.
 */
package com.brinorix.yellowfin.ui;

public class MobileSSOManager
{	
}
