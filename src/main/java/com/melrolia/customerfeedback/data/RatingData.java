/*
 * Plain holder for one rating entry: title, comment, package name, score and thumb-up flag.
 */
package com.melrolia.customerfeedback.data;

public class RatingData {
    public String title = "";
    public String comment = "";
    public String pkgName = "";
    public float rating= 0;
    public boolean thumbUp = false;

}
