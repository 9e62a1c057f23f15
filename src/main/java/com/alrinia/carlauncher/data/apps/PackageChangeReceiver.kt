package com.alrinia.carlauncher.data.apps

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Hands the name of each added, removed or changed package to [onPackageChanged]. */
class PackageChangeReceiver(private val onPackageChanged: (String?) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The data is "package:<name>", so the scheme-specific part is the package name.
        onPackageChanged(intent.data?.schemeSpecificPart)
    }

    companion object {
        fun intentFilter(): IntentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addAction(Intent.ACTION_PACKAGE_CHANGED)
            // Package broadcasts carry a "package:" URI, and a filter with no data scheme matches
            // only intents without data, so without this line none of these actions would arrive.
            addDataScheme("package")
        }
    }
}
