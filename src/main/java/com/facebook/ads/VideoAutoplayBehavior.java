/*
 * Names three autoplay settings a video can carry: default, on or off.
 */
package com.facebook.ads;

public enum VideoAutoplayBehavior {
    DEFAULT,
    ON,
    OFF,
}
