/*
 * Names whether a video has not started, or was started by the user or automatically.
 */
package com.facebook.ads;

public enum VideoStartReason {
    NOT_STARTED,
    USER_STARTED,
    AUTO_STARTED,
}
