/*
 * Scans the package manager for launcher activities on a background IO scope, reuses cached icons,
 * and publishes the label-sorted list through a state flow that starts empty. Construction runs
 * the first scan, and each later refresh replaces the whole list. The launch, uninstall and
 * app-info methods start system activities from the stored context and discard any failure.
 */
package com.alrinia.carlauncher.data.apps

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Discovers launchable apps and keeps the list fresh across package changes.
 * Exposes the sorted list as a flow that any number of collectors can observe.
 */
class AppRepository(private val context: Context) {

    /**
     * SupervisorJob keeps one failed scan from cancelling the scope, so later refresh calls still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val iconCache = AppIconCache()

    private val _apps = MutableStateFlow<List<InstalledApp>>(emptyList())
    val apps: StateFlow<List<InstalledApp>> = _apps

    init {
        refresh(changedPackage = null)
    }

    /** Re-scan launchable apps on the IO scope; a changed package has its cached icon dropped first. */
    fun refresh(changedPackage: String? = null) {
        scope.launch {
            // Dropping this entry forces a fresh icon load for an updated package, while other
            // packages keep their cached bitmaps.
            if (changedPackage != null) iconCache.invalidate(changedPackage)

            val pm = context.packageManager
            val launchIntent = Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)

            // Drops every activity from this launcher's own package.
            val resolved = pm.queryIntentActivities(launchIntent, 0)
                .filter { it.activityInfo.packageName != context.packageName }
                .map { ri ->
                    val pkg = ri.activityInfo.packageName
                    val cached = iconCache.get(pkg)
                    // An icon that fails to load leaves icon null instead of aborting the whole
                    // scan.
                    val icon = cached ?: runCatching { iconCache.put(pkg, ri.loadIcon(pm)) }.getOrNull()
                    InstalledApp(
                        packageName = pkg,
                        activityName = ri.activityInfo.name,
                        label = ri.loadLabel(pm).toString(),
                        icon = icon
                    )
                }
                .sortedBy { it.label.lowercase() }

            // Concurrent refreshes can finish in any order, and the last assignment wins.
            _apps.value = resolved
        }
    }

    fun launch(app: InstalledApp) {
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName(app.packageName, app.activityName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        runCatching { context.startActivity(intent) }
    }

    fun uninstall(packageName: String) {
        val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }

    fun openAppInfo(packageName: String) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }
}
