/*
 * Checks how ResponseHandler maps a reply onto its callback. StatusCode "10000000" passes the Data
 * text to onSucceed. Any other code goes to onError with Data as the message, or with the code
 * itself when Data is null. A null body also errors, with a fixed message. handle turns whichever
 * callback fired into a "ok:" or "error:" string.
 */
package com.weltavel.appmarket.json

import com.weltavel.appmarket.callback.ResultCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResponseHandlerTest {
    private fun handle(body: String?): String {
        var result = ""
        ResponseHandler.handleResponse(body, object : ResultCallback<String> {
            override fun onSucceed(succeed: String?) { result = "ok:$succeed" }
            override fun onError(error: String) { result = "error:$error" }
        })
        return result
    }

    @Test
    fun envelopeGivesDataOnSuccessAndTheMessageOrCodeOnError() {
        assertEquals("ok:[{\"AppID\":1}]", handle("{\"StatusCode\":\"10000000\",\"Data\":[{\"AppID\":1}]}"))
        assertEquals("error:未找到该应用", handle("{\"StatusCode\":\"00000063\",\"Data\":\"未找到该应用\"}"))
        assertEquals("error:00000001", handle("{\"StatusCode\":\"00000001\",\"Data\":null}"))
        assertEquals("error:很抱歉，数据返回异常，请稍后重试", handle(null))
    }
}
