/*
 * Named sender that turns a SessionRecord into an UploadResult; defaultResult gives DONE unless it
 * is overridden.
 */
package app.upload;

import app.hatip.core.SessionRecord;

public interface ReportSender {
    default UploadResult defaultResult() {
        return UploadResult.DONE;
    }

    String getName();

    UploadResult send(SessionRecord sessionRecord);
}
