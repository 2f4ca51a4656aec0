/*
 * Holds the version string that AchievementBoardBase logs when it first starts.
 */
package com.brarirel.tools;

public class Version 
{
    public static final String value = "2165M";
}
