package com.melrolia.customerfeedback.service;

/**
 * The agent service that the screens hand to the upload library: the app's own UploadAgent.
 */
public class UploadService extends UploadAgent {
}
