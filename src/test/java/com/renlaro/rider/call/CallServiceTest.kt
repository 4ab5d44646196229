/*
 * Checks that starting a call from the rider's device announces it in a toast and rings the
 * driver. A second test app instance signs in as the driver and must see exactly one ringing call,
 * whose caller is the rider's id.
 */
package com.renlaro.rider.call

import com.renlaro.rider.R
import com.sendbird.calls.DirectCall
import com.sendbird.calls.TestApp
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import session.SessionManager

@RunWith(RobolectricTestRunner::class)
class CallServiceTest {
    @Test
    fun startCallDialsTheDriverAsTheRider() {
        val context = RuntimeEnvironment.getApplication()
        SessionManager.getInstance(context)
        SessionManager.setUserId("rider-1")

        CallService.startCall(context, "driver-7", "Abebe", false)
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Calling Abebe", ShadowToast.getTextOfLatestToast())

        val rung = mutableListOf<DirectCall>()
        val driver = TestApp(context.getString(R.string.calls_app_id))
        driver.main.addListener("ring", object : SendBirdCallListener() {
            override fun onRinging(call: DirectCall) {
                rung += call
            }
        })
        // The ringing listener is in place before the driver signs in, so a ring that arrives
        // right after sign-in is not missed.
        driver.signIn("driver-7")
        until { rung.isNotEmpty() }
        assertEquals("rider-1", rung.single().caller.userId)
    }
}
