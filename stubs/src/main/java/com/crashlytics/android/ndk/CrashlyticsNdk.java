/* Stand-in for Crashlytics NDK (com.crashlytics.sdk.android:crashlytics-ndk, not served): a Fabric kit that reports nothing. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
