/*
 * Drives HostActivity under Robolectric as a calling app would, then reports the result code,
 * result extras and latest toast. The device step is a function from intent to result, so a test
 * can replace the device's answer or act on the host while that screen is open.
 */
package com.teldevik.microatmlib

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.fingpay.microatmsdk.MicroAtmLoginScreen
import com.teldevik.microatmlib.activities.HostActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Does a calling app's part: starts HostActivity with the given extras, hands it to [onStart], hands
 * the intent it starts to [device] (by default the MicroAtmLoginScreen stand-in), returns that
 * screen's result to it, and waits until it finishes.
 */
object CallingApp {

    class Outcome(val resultCode: Int, val extras: Bundle?, val toast: String?)

    fun run(
        extras: Map<String, Any>,
        onStart: (ActivityController<HostActivity>) -> Unit = {},
        device: (Intent) -> Pair<Int, Intent?> = ::deviceScreen
    ): Outcome {
        val intent = Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)
        // Int values become int extras; every other value becomes a string extra through toString.
        extras.forEach { (name, value) -> if (value is Int) intent.putExtra(name, value) else intent.putExtra(name, value.toString()) }
        val controller = Robolectric.buildActivity(HostActivity::class.java, intent).setup()
        onStart(controller)
        // nextStartedActivityForResult consumes what it returns. Null here means the host finished
        // without opening the device screen.
        val started = waitFor(controller.get()) { shadowOf(controller.get()).nextStartedActivityForResult }
        if (started != null) {
            val (resultCode, data) = device(started.intent)
            // receiveResult finds the request code the host used for this intent and calls the
            // host's onActivityResult with the device's result.
            shadowOf(controller.get()).receiveResult(started.intent, resultCode, data)
            waitFor(controller.get()) { null }
        }
        val shadow = shadowOf(controller.get())
        return Outcome(shadow.resultCode, shadow.resultIntent?.extras, ShadowToast.getTextOfLatestToast())
    }

    fun deviceScreen(intent: Intent): Pair<Int, Intent?> {
        // Only onCreate runs. A screen that sets no result leaves RESULT_CANCELED and null data.
        val screen = Robolectric.buildActivity(MicroAtmLoginScreen::class.java, intent).create().get()
        return shadowOf(screen).resultCode to shadowOf(screen).resultIntent
    }

    /** Runs the main looper until [found] gives something or the host finishes, for at most 10 s. */
    private fun <T> waitFor(host: Activity, found: () -> T?): T? {
        // 500 rounds with 20 ms sleeps make the 10 s limit. found is checked before isFinishing,
        // so a value that appears as the host finishes is still returned.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            found()?.let { return it }
            if (host.isFinishing) return null
            Thread.sleep(20)
        }
        error("HostActivity neither finished nor started the device screen")
    }
}
