/*
 * Lists the five game states; declaration order sets each constant's ordinal.
 */
package com.obritix.game.model

enum class GamePhase { TITLE, PLAYING, LEVEL_UP, PAUSED, GAME_OVER }
