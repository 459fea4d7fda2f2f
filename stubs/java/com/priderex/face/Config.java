package com.priderex.face;

/**
 * Stands in for the Priderex face (liveness) engine's configuration: the app name the engine
 * reports itself under.
 */
public class Config {
    public static String appName = "";
}
