/*
 * Holds the device, build and network details of one phone as text, each defaulting to "N/A".
 */
package com.melrolia.customerfeedback.dto;

public class PhoneInfo {
    public String imei = "N/A";
    public String ProductBoard = "N/A";
    public String ProductBrand = "N/A";
    public String ProductDevice = "N/A";
    public String ProductModel = "N/A";
    public String ProductName = "N/A";
    public String BuildID = "N/A";
    public String BuildType = "N/A";
    public String BuildFingerprint = "N/A";
    public String AndroidReleaseVer = "N/A";
    public String SDKVersion = "N/A";
    public String IncVersion = "N/A";
    /**
     * Spelled CodeName here but Codename in FihErrorReport, so copying fields between the two
     * needs this mapped by hand.
     */
    public String CodeName = "N/A";

    public String NetworkName = "N/A";
    public String NetworkType = "N/A";
    public String PhoneType = "N/A";
}
