/*
 * Checks the engine's sound object, meaning its music track and the per-effect tracks kept in
 * effects, against mute, run play and the activity lifecycle. Each AudioTrack's play state is read
 * directly through the playing helper.
 */
package com.obritix.game

import android.media.AudioTrack
import android.view.KeyEvent
import com.obritix.game.engine.KoiGameEngine
import com.obritix.game.model.GamePhase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SoundTest {
    /**
     * True only while the track's play state is PLAYSTATE_PLAYING; a paused or stopped track
     * counts as not playing.
     */
    private val AudioTrack.playing get() = playState == AudioTrack.PLAYSTATE_PLAYING

    @Test
    fun muteSilencesMusicAndEffectsAndUnmuteBringsTheMusicBack() {
        val engine = KoiGameEngine(RuntimeEnvironment.getApplication())
        val sound = engine.sound
        sound.startMusic()
        assertTrue(sound.music.playing)

        engine.toggleMute()
        assertTrue(engine.hud.soundMuted)
        assertFalse(sound.music.playing)
        engine.startNewRun()
        engine.play(15f)
        // Shots, hits and kills happened, all unheard.
        assertTrue(engine.hud.totalKills > 0)
        assertTrue(sound.effects.values.none { it.playing })

        engine.toggleMute()
        assertTrue(sound.music.playing)
        engine.play(3f)
        // After unmuting, three more seconds of play must start at least one effect track.
        assertTrue(sound.effects.values.any { it.playing })
    }

    @Test
    fun leavingTheForegroundPausesTheGameAndMusicAndReturningRestartsOnlyTheMusic() {
        val controller = launchPastSplash()
        val engine = controller.get().gameEngine
        assertTrue(engine.sound.music.playing)
        controller.get().key(KeyEvent.KEYCODE_ENTER)
        controller.pause()
        assertEquals(GamePhase.PAUSED, engine.hud.phase)
        assertFalse(engine.sound.music.playing)
        // Resuming restarts only the music; the game stays PAUSED.
        controller.resume()
        assertEquals(GamePhase.PAUSED, engine.hud.phase)
        assertTrue(engine.sound.music.playing)
    }

    @Test
    fun stopMusicLeavesNothingPlayingAndMutedStartStaysSilent() {
        val sound = KoiGameEngine(RuntimeEnvironment.getApplication()).sound
        sound.startMusic()
        sound.stopMusic()
        // stopMusic pauses the track rather than stopping it, which leaves it in PLAYSTATE_PAUSED.
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, sound.music.playState)
        sound.muted = true
        sound.startMusic()
        assertFalse(sound.music.playing)
        sound.playHit()
        // A hit played while muted creates no effect track at all, so effects stays empty.
        assertTrue(sound.effects.isEmpty())
    }
}
