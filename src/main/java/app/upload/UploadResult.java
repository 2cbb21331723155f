package app.upload;

/**
 * The two results a ReportSender can return from send.
 */
public enum UploadResult {
    DONE,
    RETRY
}
