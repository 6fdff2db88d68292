/*
 * Immutable version settings taken from a remote document or the preferences cache, with defaults
 * filling in any missing text.
 */
package app.dictionary;

public final class VersionConfig {
    public final long minimumVersionCode;
    public final long latestVersionCode;
    public final String status;
    public final String discontinueMessage;
    public final String updateMessage;
    public final String playStoreUrl;

    public VersionConfig(long minimumVersionCode, long latestVersionCode, String status, String discontinueMessage, String updateMessage, String playStoreUrl) {
        this.minimumVersionCode = minimumVersionCode;
        this.latestVersionCode = latestVersionCode;
        // A null status becomes "ACTIVE" and a null URL becomes empty, so none of the four strings
        // is ever null and callers need no null checks.
        this.status = status == null ? "ACTIVE" : status;
        this.discontinueMessage = discontinueMessage == null ? "This version is no longer supported." : discontinueMessage;
        this.updateMessage = updateMessage == null ? "Please update the app to continue." : updateMessage;
        this.playStoreUrl = playStoreUrl == null ? "" : playStoreUrl;
    }
}
