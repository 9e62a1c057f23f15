/*
 * Watches notifications from the maps package and forwards the extras of the one judged to be
 * navigation guidance into the app-wide NavProvider. On connect it scans notifications that are
 * already active; each matching post after that overwrites the provider's data. navKey is the only
 * state: it remembers the key of the last notification handled, so only that notification's
 * removal clears the provider and unrelated removals are ignored.
 */
package com.alrinia.carlauncher.data.media

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.alrinia.carlauncher.CarLauncherApp
import com.alrinia.carlauncher.data.nav.NavProvider

/**
 * Listens for active navigation notifications (Google Maps) and pushes guidance data
 * into NavProvider.
 */
class MediaNotificationListenerService : NotificationListenerService() {

    /**
     * Looked up from the application object on every access, so this service writes to the same
     * provider instance the rest of the app reads.
     */
    private val navProvider: NavProvider get() = (applicationContext as CarLauncherApp).navProvider
    private var navKey: String? = null

    override fun onListenerConnected() {
        runCatching {
            // Only the first matching active notification is used; runCatching swallows any
            // exception thrown while reading the active list.
            activeNotifications?.firstOrNull { isMapsNavigation(it) }?.let { handleNav(it) }
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        sbn?.takeIf { isMapsNavigation(it) }?.let { handleNav(it) }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        if (sbn != null && sbn.key == navKey) {
            navKey = null
            navProvider.clear()
        }
    }

    private fun handleNav(sbn: StatusBarNotification) {
        navKey = sbn.key
        navProvider.update(sbn.notification.extras)
    }

    private fun isMapsNavigation(sbn: StatusBarNotification): Boolean {
        if (sbn.packageName != MAPS_PACKAGE) return false
        val n = sbn.notification ?: return false
        // The navigation category alone is enough; otherwise an ongoing notification with a
        // non-blank title also counts, while an ongoing one with a blank title returns false.
        if (n.category == Notification.CATEGORY_NAVIGATION) return true
        val ongoing = n.flags and Notification.FLAG_ONGOING_EVENT != 0
        val hasTitle = !n.extras?.getCharSequence(Notification.EXTRA_TITLE).isNullOrBlank()
        return ongoing && hasTitle
    }

    private companion object {
        const val MAPS_PACKAGE = "com.google.android.apps.maps"
    }
}
