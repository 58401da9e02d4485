/* Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, vendor repository only): only the members the app calls. */
package com.zendesk.sdk.model.access;

public interface Identity {
}
