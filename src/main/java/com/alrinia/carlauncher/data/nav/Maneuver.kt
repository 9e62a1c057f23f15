package com.alrinia.carlauncher.data.nav

/** Maneuver classified from navigation notice text by keyword matching;
 *  anything unrecognized is [UNKNOWN]. */
enum class Maneuver {
    /**
     * Order here carries no meaning; matching precedence lives in the classifier's when branches.
     */
    TURN_LEFT, TURN_RIGHT,
    SLIGHT_LEFT, SLIGHT_RIGHT,
    SHARP_LEFT, SHARP_RIGHT,
    UTURN, ROUNDABOUT, MERGE, FORK,
    STRAIGHT, DESTINATION,
    UNKNOWN
}
