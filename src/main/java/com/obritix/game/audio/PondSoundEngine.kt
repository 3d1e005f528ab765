package com.obritix.game.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.SystemClock
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

private const val SAMPLE_RATE = 22050

/** A tone started again within this many milliseconds is not restarted. */
private const val RETRIGGER_MS = 40L

/**
 * The game's sounds, made in code since the game ships no sound files. Each effect is a short
 * synthesized tone held in its own static AudioTrack, built on first use and restarted by later
 * calls, so a burst of hits in one frame costs no new thread or track. The music is a soft ambient
 * loop that a static track repeats forever.
 */
class PondSoundEngine {
    /** Silences the effects and the music; unmuting brings back music that should be running. */
    var muted: Boolean = false
        set(value) {
            field = value
            syncMusic()
        }

    private var musicWanted = false
    internal val effects: MutableMap<Tone, AudioTrack> = linkedMapOf()
    private val lastStart = LongArray(Tone.entries.size) { -RETRIGGER_MS }
    internal val music: AudioTrack by lazy {
        val loop = ambientLoop()
        pcmTrack(loop).apply { setLoopPoints(0, loop.size, -1) }
    }

    fun playPop() = play(Tone.POP)
    fun playHit() = play(Tone.HIT)
    fun playKill() = play(Tone.KILL)
    fun playXp() = play(Tone.XP)
    fun playZap() = play(Tone.ZAP)
    fun playWave() = play(Tone.WAVE)
    fun playHurt() = play(Tone.HURT)
    fun playLevelUp() = play(Tone.LEVEL_UP)
    fun playBossWarning() = play(Tone.BOSS_WARNING)

    fun startMusic() {
        musicWanted = true
        syncMusic()
    }

    fun stopMusic() {
        musicWanted = false
        syncMusic()
    }

    private fun syncMusic() {
        val playing = music.playState == AudioTrack.PLAYSTATE_PLAYING
        // Pausing keeps the loop points and the place in the loop, so music resumes where it was.
        if (musicWanted && !muted) {
            if (!playing) music.play()
        } else if (playing) {
            music.pause()
        }
    }

    private fun play(tone: Tone) {
        val now = SystemClock.uptimeMillis()
        // Every hit calls for a sound: a burst of one tone within a frame or two restarts it once.
        if (muted || now - lastStart[tone.ordinal] < RETRIGGER_MS) return
        lastStart[tone.ordinal] = now
        val track = effects.getOrPut(tone) { pcmTrack(tone.synthesize()) }
        // A static track is rewound only while paused or stopped; this restarts a tone still playing.
        track.pause()
        track.setPlaybackHeadPosition(0)
        track.play()
    }

    /** Each effect sweeps its pitch from startHz to endHz; noise roughens hits and waves. */
    internal enum class Tone(
        val startHz: Float,
        val endHz: Float,
        val seconds: Float,
        val noise: Float,
        val volume: Float,
    ) {
        POP(520f, 900f, 0.07f, 0f, 0.35f),
        HIT(320f, 170f, 0.05f, 0.35f, 0.25f),
        KILL(700f, 330f, 0.12f, 0.1f, 0.35f),
        XP(1250f, 1700f, 0.06f, 0f, 0.25f),
        ZAP(900f, 2600f, 0.14f, 0.5f, 0.3f),
        WAVE(210f, 90f, 0.35f, 0.45f, 0.4f),
        HURT(240f, 110f, 0.22f, 0.25f, 0.5f),
        LEVEL_UP(520f, 1050f, 0.45f, 0f, 0.4f),
        BOSS_WARNING(110f, 70f, 0.9f, 0.15f, 0.55f);

        fun synthesize(): FloatArray {
            val frames = (seconds * SAMPLE_RATE).toInt()
            val rng = Random(ordinal)
            var phase = 0.0
            return FloatArray(frames) { i ->
                val t = i.toFloat() / frames
                phase += 2.0 * PI * (startHz + (endHz - startHz) * t) / SAMPLE_RATE
                // 4 ms attack, then a fade to silence at the end of the tone.
                val envelope = minOf(i / (0.004f * SAMPLE_RATE), 1f) * (1f - t) * (1f - t)
                val tone = sin(phase).toFloat() * (1f - noise) + (rng.nextFloat() * 2f - 1f) * noise
                tone * envelope * volume
            }
        }
    }

    private companion object {
        /** Eight seconds of slow pentatonic chords, each swelling in and out so the loop is seamless. */
        fun ambientLoop(): FloatArray {
            val chords = listOf(
                floatArrayOf(130.81f, 196.00f, 329.63f),
                floatArrayOf(110.00f, 164.81f, 261.63f),
                floatArrayOf(146.83f, 220.00f, 293.66f),
                floatArrayOf(98.00f, 196.00f, 246.94f),
            )
            val chordFrames = 2 * SAMPLE_RATE
            return FloatArray(chords.size * chordFrames) { i ->
                val chord = chords[i / chordFrames]
                val swell = sin(PI * (i % chordFrames) / chordFrames).toFloat()
                val t = i.toDouble() / SAMPLE_RATE
                chord.fold(0f) { sum, hz -> sum + sin(2.0 * PI * hz * t).toFloat() } * swell * swell * 0.05f
            }
        }

        /** A mono 16-bit static track holding the given samples, ready to play. */
        fun pcmTrack(samples: FloatArray): AudioTrack {
            val bytes = ByteArray(samples.size * 2)
            samples.forEachIndexed { i, sample ->
                val value = (sample.coerceIn(-1f, 1f) * Short.MAX_VALUE).toInt()
                bytes[2 * i] = value.toByte()
                bytes[2 * i + 1] = (value shr 8).toByte()
            }
            return AudioTrack.Builder()
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(SAMPLE_RATE)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .build()
                )
                .setTransferMode(AudioTrack.MODE_STATIC)
                .setBufferSizeInBytes(bytes.size)
                .build()
                .apply { write(bytes, 0, bytes.size) }
        }
    }
}
