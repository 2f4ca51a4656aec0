/*
 * Holds a fixed version string as a public constant for other code to read.
 */
package com.brarirel;

public class Version 
{
    public static final String value = "2165M";
}
