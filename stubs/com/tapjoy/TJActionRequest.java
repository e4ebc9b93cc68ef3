/*
 * Stand-in for the Tapjoy SDK, which no registry serves: only what TapjoyAdapter calls. It serves
 * no ads; it reports through the SDK's listeners, later on the main thread, as the SDK does.
 */
package com.tapjoy;

public interface TJActionRequest {
}
