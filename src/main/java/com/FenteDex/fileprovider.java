/*
 * Declares an empty public class that has no fields or methods.
 */
package com.FenteDex;

public class fileprovider {
}
