/*
 * Sends each quick action through one guarded start helper that reports success, so navigate and
 * voiceAssistant try their second intent only after the first fails. Every intent gets
 * FLAG_ACTIVITY_NEW_TASK, so a non-activity context works.
 */
package com.alrinia.carlauncher.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Launches quick actions. Tries the preferred intent first and, where one exists, falls back
 * to an alternative; launch failures are swallowed so a tap never crashes.
 */
object QuickActionLauncher {

    fun navigate(context: Context) {
        // The query is empty; if starting this throws, the generic geo URI at 0,0 is tried.
        val nav = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (!start(context, nav)) {
            val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            start(context, geo)
        }
    }

    fun bluetoothSettings(context: Context) {
        start(context, Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun dialer(context: Context) {
        start(context, Intent(Intent.ACTION_DIAL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun voiceAssistant(context: Context) {
        val voice = Intent(Intent.ACTION_VOICE_COMMAND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (!start(context, voice)) {
            start(context, Intent(Intent.ACTION_ASSIST).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Returns true once startActivity returns and false for any Throwable, which drives the
     * fallbacks.
     */
    private fun start(context: Context, intent: Intent): Boolean {
        return try {
            context.startActivity(intent)
            true
        } catch (_: Throwable) {
            false
        }
    }
}
