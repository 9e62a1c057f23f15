package com.alrinia.carlauncher.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

enum class Screen { HOME, DRAWER, SETTINGS }

/** Which screen shows, and whether the splash has already played in this process. */
class MainViewModel : ViewModel() {

    var screen by mutableStateOf(Screen.HOME)
        private set

    /**
     * Starts from the process-wide flag, so a new MainViewModel for a recreated activity skips a
     * splash that has already played.
     */
    var splashPlayed by mutableStateOf(playedInProcess)
        private set

    fun open(target: Screen) { screen = target }

    /**
     * Sets both values: the static flag for later instances, and the state so this composition
     * moves past the splash.
     */
    fun onSplashFinished() {
        playedInProcess = true
        splashPlayed = true
    }

    fun onHomePressed() { screen = Screen.HOME }

    private companion object {
        /** Outlives the activity, so only a cold start shows the splash again. */
        var playedInProcess = false
    }
}
