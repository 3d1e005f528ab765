/*
 * Supplies the Robolectric test Application, whose afterTest hook tears down every activity
 * recorded in launched.
 */
package com.obritix.game

import android.app.Application
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import org.robolectric.android.controller.ActivityController
import java.lang.reflect.Method
import java.time.Duration

/** The activities a test started; TestApp ends them after the test. */
val launched = mutableListOf<ActivityController<*>>()

/**
 * The tests' Application (robolectric.properties). After each test it ends the activities the
 * test started and runs what is then due on the main looper: Compose keeps one UI dispatcher per
 * JVM, and a frame or callback of it left queued when Robolectric drops the looper's messages
 * would stall that dispatcher for every later test.
 */
class TestApp : Application(), TestLifecycleApplication {
    override fun beforeTest(method: Method) = Unit
    override fun prepareTest(test: Any) = Unit
    override fun afterTest(method: Method) {
        // Each controller is taken through pause, stop and destroy in lifecycle order.
        launched.forEach { it.pause().stop().destroy() }
        // Clearing the list keeps the next test from tearing these activities down again.
        launched.clear()
        // Advancing the main looper by 50 ms runs the frames and callbacks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}
