package com.alrinia.carlauncher.util

import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings

/** Tells whether this launcher is the default HOME app, and how to ask to become it. */
object DefaultHomeHelper {

    fun isDefaultHome(context: Context): Boolean {
        val roles = homeRoleManager(context)
        // When the home role exists, holding it is the only test; package resolution is used only
        // without it.
        if (roles != null) return roles.isRoleHeld(RoleManager.ROLE_HOME)
        // Without the role, the HOME activity the system resolves to is the default.
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        // With several HOME apps and none chosen, this resolves to the system chooser, so the
        // check is false.
        val resolved = context.packageManager.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)
        return resolved?.activityInfo?.packageName == context.packageName
    }

    /** The role request, else the system's home settings, else null when neither can be shown. */
    fun requestIntent(context: Context): Intent? {
        homeRoleManager(context)?.let { return it.createRequestRoleIntent(RoleManager.ROLE_HOME) }
        val settings = Intent(Settings.ACTION_HOME_SETTINGS)
        // Null when no activity handles home settings, so callers must be ready to show nothing.
        return settings.takeIf { it.resolveActivity(context.packageManager) != null }
    }

    /**
     * Null when the role service is missing or ROLE_HOME is unavailable; both callers then fall
     * back.
     */
    private fun homeRoleManager(context: Context): RoleManager? =
        context.getSystemService(RoleManager::class.java)?.takeIf { it.isRoleAvailable(RoleManager.ROLE_HOME) }
}
