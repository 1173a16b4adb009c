/*
 * Holds compile-time layout constants for the logon screen, toolbar strip, left rail and tiles,
 * and cannot be instantiated because its constructor is private.
 */
package com.fennefen.msn;

/** Static chrome: logon-screen dimensions and the toolbar button layout. */
final class Chrome {
    private Chrome() {}

    static final int LOGON_W = 632;   // logon background size (632x416)
    static final int LOGON_H = 416;

    // toolbar strip (msn_toolbar, 800x70)
    static final int TOOLBAR_W = 800;
    static final int TOOLBAR_H = 70;
    /**
     * TB_ID, TB_LABEL and TB_RECT are parallel ten-entry arrays, so index i names, labels and
     * places the same button. The first two labels are empty.
     */
    static final String[] TB_ID = {"back", "forward", "home", "mail", "favorites",
            "contacts", "people", "money", "shopping", "music"};
    static final String[] TB_LABEL = {"", "", "Home", "E-mail", "Favorites",
            "Online Contacts", "People & Chat", "Money", "Shopping", "Music"};
    static final int[][] TB_RECT = { // x, y, w, h (in strip pixels)
            {29, 1, 56, 54},    // Back
            {79, 1, 56, 54},    // Forward
            {152, 1, 72, 68},   // Home
            {222, 1, 72, 68},   // E-mail
            {297, 1, 72, 68},   // Favorites
            {381, 1, 72, 68},   // Online Contacts
            {471, 1, 72, 68},   // People & Chat
            {537, 1, 72, 68},   // Money
            {601, 1, 72, 68},   // Shopping
            {671, 1, 72, 68},   // Music
    };

    // Left rail: width and top/bottom gradient colours.
    static final int RAIL_W = 145;
    /**
     * Colours are packed ARGB ints with full alpha. The hex bytes 5A, 55 and 9C are the decimal
     * RGB values given in the trailing comment.
     */
    static final int RAIL_TOP = 0xFF5A559C;  // (90,85,156)
    static final int RAIL_BOT = 0xFF4A4984;  // (74,73,132)

    static final int TILE_COUNT = 13;  // msn_tile_0..12
}
