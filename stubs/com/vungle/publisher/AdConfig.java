// Stand-in for the Vungle ad SDK's play options (com.vungle.publisher.AdConfig): none are used.
package com.vungle.publisher;

public class AdConfig {
}
