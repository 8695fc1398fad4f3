/*
 * Process-wide mutable settings held as static fields: the distribution channel and two ad flags.
 */
package com.bradevo;

public final class AppConfig {
    public static String channel = "googleplay";
    public static Boolean popupAllowed = true;
    public static Boolean adsHidden = false;
}
