package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK, which is not served here: what every ad is,
 * as handed to the listeners.
 */
public interface Ad {
}
