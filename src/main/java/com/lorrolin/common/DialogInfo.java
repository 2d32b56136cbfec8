package com.lorrolin.common;

/**
 * Help animations already shown once, kept by StoreManager across restarts.
 */
public class DialogInfo {
    public boolean is_show_drip_help = false;
    public boolean is_show_drip_help_bg = false;
}
