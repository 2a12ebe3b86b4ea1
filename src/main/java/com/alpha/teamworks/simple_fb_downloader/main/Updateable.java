/*
 * A contract a pager page implements to refresh its content when the adapter asks for it.
 */
package com.alpha.teamworks.simple_fb_downloader.main;

/**
 * A pager page that reloads its content when the pager asks for item positions.
 */
public interface Updateable {
    void update();
}
