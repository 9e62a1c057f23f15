/*
 * Hosts the launcher's Compose UI, handing it the application container and a view model, and
 * keeps the app list current by forwarding package-change broadcasts to the repository's refresh.
 */
package com.alrinia.carlauncher

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.alrinia.carlauncher.data.apps.PackageChangeReceiver
import com.alrinia.carlauncher.ui.LauncherRoot
import com.alrinia.carlauncher.ui.MainViewModel

class MainActivity : ComponentActivity() {

    private val mainViewModel: MainViewModel by viewModels()

    /**
     * The changed package name passed to refresh lets it drop that app's cached icon before
     * rescanning.
     */
    private val packageReceiver = PackageChangeReceiver { pkg ->
        (application as CarLauncherApp).appRepository.refresh(changedPackage = pkg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        registerReceiver(packageReceiver, PackageChangeReceiver.intentFilter())

        setContent {
            LauncherRoot(
                application as CarLauncherApp,
                mainViewModel
            )
        }
    }

    /**
     * A new intent while running means the user pressed Home; reset to start.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        mainViewModel.onHomePressed()
    }

    override fun onDestroy() {
        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(packageReceiver)
        super.onDestroy()
    }
}
