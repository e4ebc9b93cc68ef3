/*
 * Stand-in for the maio SDK, which no registry serves: only what MaioAdapter and
 * MaioListenerDispatcher call. It serves no ads. maio sets the zones of a media on its service;
 * with no such service here, a media has one zone, named by the media id. It reports through
 * the listener, later on the main thread, as the SDK does.
 */
package jp.maio.sdk.android;

public enum FailNotificationReason {
    RESPONSE,
    VIDEO
}
