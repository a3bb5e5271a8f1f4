/*
 * Two checks of what the SDK reads on the device under Robolectric: the id and SIM state that
 * DeviceInfo.loadDeviceInfo takes from a shadowed TelephonyManager, and that DeviceUtil.md5 of a
 * file gives all 32 hex digits.
 */
package com.lorvidor

import android.Manifest
import android.app.Application
import android.telephony.TelephonyManager
import com.lorvidor.device.DeviceInfo
import com.lorvidor.util.DeviceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

/** What the SDK reads of the device for its ad requests. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceInfoTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A phone without the dual-SIM methods: its only long id is the IMEI of slot 0, and its SIM is ready. */
    @Test
    fun theOnlyLongIdIsTheDeviceIdAndAReadySimIsReady() {
        // Granted first, so the SDK is allowed to read the phone's ids when it loads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // The short id "123" is set next to the 15-digit IMEI of slot 0, and the assertion below
        // expects the IMEI, not this value.
        phone.setDeviceId("123")
        phone.setImei(0, "865432109876543")
        phone.setSimState(0, TelephonyManager.SIM_STATE_READY)
        DeviceInfo.loadDeviceInfo(app, true)
        assertEquals("865432109876543", DeviceInfo.deviceId)
        assertTrue(DeviceInfo.simReady)
    }

    @Test
    fun fileDigestKeepsItsLeadingZeros() {
        val file = File.createTempFile("digest", ".bin")
        var n = 0
        // Rewrites the file with "ad 0", "ad 1", and so on until the first byte of its MD5 is
        // below 0x10. The hex must then start with "0", and a conversion through a number without
        // padding would give only 31 digits.
        do file.writeText("ad ${n++}") while (MessageDigest.getInstance("MD5").digest(file.readBytes())[0].toInt() and 0xF0 != 0)
        val digest = DeviceUtil.md5(file)
        assertEquals(32, digest.length)
        assertEquals(BigInteger(1, MessageDigest.getInstance("MD5").digest(file.readBytes())), BigInteger(digest, 16))
    }
}
