/*
 * Shows the current time and date in large type. rememberNow provides a value that refreshes at
 * each whole second, and formatTime formats the time. StatusBar also uses both functions, so the
 * two clocks follow the same 24-hour setting.
 */
package com.alrinia.carlauncher.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.text.font.FontWeight
import com.alrinia.carlauncher.ui.theme.TextSecondary
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

/** Large time with the date below it. */
@Composable
fun ClockHero(use24Hour: Boolean) {
    val now by rememberNow()
    Column {
        Text(
            formatTime(now, use24Hour),
            style = MaterialTheme.typography.displayLarge,
            fontWeight = FontWeight.Light,
            color = MaterialTheme.colorScheme.onBackground,
            softWrap = false,
        )
        Text(now.format(DATE), style = MaterialTheme.typography.titleLarge, color = TextSecondary)
    }
}

/**
 * Full weekday and month names with the unpadded day of month, in the default locale; built once
 * and reused on every tick.
 */
private val DATE = DateTimeFormatter.ofPattern("EEEE, MMMM d")

/** "14:05" with the 24-hour clock, "2:05 PM" without. */
fun formatTime(time: LocalDateTime, use24Hour: Boolean): String =
    time.format(DateTimeFormatter.ofPattern(if (use24Hour) "HH:mm" else "h:mm a"))

/** The current time, updated at the start of every second. */
@Composable
fun rememberNow() = produceState(LocalDateTime.now()) {
    // The loop ends only when produceState's coroutine is cancelled, which happens when the caller
    // leaves composition.
    while (true) {
        // Sleeps until the next whole second of the wall clock: when currentTimeMillis ends in 300
        // ms it waits 700 ms, so the displayed time changes close to the real tick.
        delay(1000L - System.currentTimeMillis() % 1000L)
        value = LocalDateTime.now()
    }
}
