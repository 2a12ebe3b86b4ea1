/*
 * Holds one app-specific permission name as a string constant inside a nested permission class.
 */
package com.alpha.teamworks.simple_fb_downloader;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.alpha.teamworks.simple_fb_downloader.permission.C2D_MESSAGE";
    }

}
