/*
 * Tracks the most relevant active media session, publishes it as a NowPlayingState flow and sends
 * transport commands to it. refresh() starts the tracking: it checks notification-listener access,
 * registers for session-list changes and hands the sessions to setControllers. setControllers
 * moves one shared callback onto each controller, and that callback republishes on metadata or
 * playback changes. Transport commands first send a system media key through AudioManager and fall
 * back to the picked controller's transport controls. Callbacks are registered with mainHandler,
 * so they run on the main looper.
 */
package com.alrinia.carlauncher.data.media

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class NowPlayingProvider(private val context: Context) {

    private val _state = MutableStateFlow(NowPlayingState())
    val state: StateFlow<NowPlayingState> = _state

    private val sessionManager =
        context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private val listenerComponent =
        ComponentName(context, MediaNotificationListenerService::class.java)

    // All the callbacks we register land on the main looper.
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Controllers that currently carry controllerCallback; used to publish state and as a fallback
     * when a fresh session query comes back empty.
     */
    private var controllers: List<MediaController> = emptyList()
    private var sessionsListenerRegistered = false

    /**
     * A null session list is treated as no sessions.
     */
    private val sessionsListener = MediaSessionManager.OnActiveSessionsChangedListener { list ->
        setControllers(list ?: emptyList())
    }

    private val controllerCallback = object : MediaController.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadata?) = republish()
        override fun onPlaybackStateChanged(state: PlaybackState?) = republish()
        // A destroyed session changes the session list, so it re-reads the sessions instead of
        // only republishing.
        override fun onSessionDestroyed() = refresh()
    }

    /** (Re)read the current sessions and wire callbacks. Idempotent — safe to call often. */
    fun refresh() {
        // Without access it drops every callback and the sessions listener, then publishes a state
        // with hasAccess false.
        if (!hasNotificationAccess()) {
            setControllers(emptyList())
            unregisterSessionsListener()
            _state.value = NowPlayingState(hasAccess = false)
            return
        }
        if (!sessionsListenerRegistered) {
            runCatching {
                sessionManager.addOnActiveSessionsChangedListener(
                    sessionsListener, listenerComponent, mainHandler
                )
                // Set only if the registration did not throw, so a failed registration is tried
                // again on the next refresh.
                sessionsListenerRegistered = true
            }
        }
        setControllers(activeSessions())
    }

    // --- transport ---

    fun playPause() {
        // The fallback runs only if dispatching the key threw; a dispatch that returns normally
        // counts as handled.
        if (!dispatchKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
            primaryController()?.let { c ->
                if (c.playbackState?.state == PlaybackState.STATE_PLAYING) {
                    c.transportControls.pause()
                } else {
                    c.transportControls.play()
                }
            }
        }
    }

    fun next() {
        if (!dispatchKey(KeyEvent.KEYCODE_MEDIA_NEXT)) primaryController()?.transportControls?.skipToNext()
    }

    fun previous() {
        if (!dispatchKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS)) primaryController()?.transportControls?.skipToPrevious()
    }

    /** Jump to an absolute position (the scrubber). Needs an active controller; silent otherwise. */
    fun seekTo(positionMs: Long) {
        primaryController()?.transportControls?.seekTo(positionMs.coerceAtLeast(0))
    }

    // --- helpers ---

    private fun dispatchKey(keyCode: Int): Boolean = runCatching {
        // A press needs a matching down and up event pair.
        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        true
    }.getOrDefault(false)

    private fun activeSessions(): List<MediaController> =
        runCatching { sessionManager.getActiveSessions(listenerComponent) }.getOrDefault(emptyList())

    /**
     * A fresh query is preferred; if it fails or returns nothing, the cached controllers are used.
     */
    private fun primaryController(): MediaController? =
        pickController(activeSessions().ifEmpty { controllers })

    private fun pickController(list: List<MediaController>): MediaController? {
        if (list.isEmpty()) return null
        // Priority is playing, then buffering, then paused, then any state outside DEAD_STATES or
        // with no state; for example, stopped A and paused B pick B. If every controller is dead,
        // the first one wins.
        return list.firstOrNull { it.playbackStateCode() == PlaybackState.STATE_PLAYING }
            ?: list.firstOrNull { it.playbackStateCode() == PlaybackState.STATE_BUFFERING }
            ?: list.firstOrNull { it.playbackStateCode() == PlaybackState.STATE_PAUSED }
            ?: list.firstOrNull {
                it.playbackStateCode() == null ||
                    it.playbackStateCode() !in DEAD_STATES
            }
            ?: list.first()
    }

    private fun MediaController.playbackStateCode(): Int? = playbackState?.state

    private fun setControllers(list: List<MediaController>) {
        // Session tokens are compared in order, so the same sessions in a new order still count as
        // a change and callbacks are re-registered.
        if (list.map { it.sessionToken } == controllers.map { it.sessionToken }) {
            republish(); return
        }
        // Swap callbacks to the new set so we don't leak registrations.
        controllers.forEach { runCatching { it.unregisterCallback(controllerCallback) } }
        controllers = list
        list.forEach { runCatching { it.registerCallback(controllerCallback, mainHandler) } }
        republish()
    }

    private fun republish() = publish(pickController(controllers))

    private fun unregisterSessionsListener() {
        if (!sessionsListenerRegistered) return
        runCatching { sessionManager.removeOnActiveSessionsChangedListener(sessionsListener) }
        sessionsListenerRegistered = false
    }

    private fun publish(controller: MediaController?) {
        // Access but no session gives hasSession false with the other fields at their defaults.
        if (controller == null) { _state.value = NowPlayingState(hasAccess = true, hasSession = false); return }
        val md = controller.metadata
        val ps = controller.playbackState
        val playing = ps != null && ps.state == PlaybackState.STATE_PLAYING
        val positionUpdatedAt = ps?.lastPositionUpdateTime ?: 0L
        _state.value = NowPlayingState(
            hasAccess = true,
            hasSession = true,
            title = md?.getText(MediaMetadata.METADATA_KEY_TITLE)?.toString().orEmpty(),
            artist = (md?.getText(MediaMetadata.METADATA_KEY_ARTIST)
                ?: md?.getText(MediaMetadata.METADATA_KEY_ALBUM_ARTIST)
                ?: md?.getText(MediaMetadata.METADATA_KEY_ALBUM))?.toString().orEmpty(),
            art = md?.let { albumArt(it) },
            isPlaying = playing,
            positionMs = (ps?.position ?: 0L).coerceAtLeast(0),
            durationMs = (md?.getLong(MediaMetadata.METADATA_KEY_DURATION) ?: 0L).coerceAtLeast(0),
            positionUpdateElapsedMs = if (positionUpdatedAt > 0) positionUpdatedAt else SystemClock.elapsedRealtime(),
            speed = if (playing) ps?.playbackSpeed ?: 1f else 0f,
        )
    }

    /**
     * The first of the three bitmap keys that holds an image is used.
     */
    private fun albumArt(md: MediaMetadata): Bitmap? =
        md.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
            ?: md.getBitmap(MediaMetadata.METADATA_KEY_ART)
            ?: md.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON)

    /**
     * Reads the colon-separated list of enabled listener components and accepts any component from
     * this app's package, not only the listener service.
     */
    private fun hasNotificationAccess(): Boolean {
        val enabled = Settings.Secure.getString(
            context.contentResolver, "enabled_notification_listeners"
        ) ?: return false
        return enabled.split(":").any {
            runCatching { ComponentName.unflattenFromString(it)?.packageName == context.packageName }
                .getOrDefault(false)
        }
    }

    companion object {
        /** Session states that mean "nothing live" — deprioritised when picking a controller. */
        private val DEAD_STATES = setOf(
            PlaybackState.STATE_NONE,
            PlaybackState.STATE_STOPPED,
            PlaybackState.STATE_ERROR,
        )

        /**
         * FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that is not an
         * activity.
         */
        fun notificationAccessIntent(): Intent =
            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
