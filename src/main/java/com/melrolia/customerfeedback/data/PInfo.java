/*
 * Plain holder for one app's name fields, version, icon, rating and thumb-up choice, with empty
 * and zero defaults.
 */
package com.melrolia.customerfeedback.data;

import android.graphics.drawable.Drawable;

public class PInfo {
    public String appname = "";
    public String pname = "";
    public String versionName = "";
    public int versionCode = 0;
    public Drawable icon;
    public float rating= 0;
    public boolean thumbUp = false;
}
