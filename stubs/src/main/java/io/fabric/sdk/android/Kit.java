/* Stand-in for Fabric (io.fabric.sdk.android, not served): only the members the app calls. */
package io.fabric.sdk.android;

public abstract class Kit {
}
