/*
 * Gives each install a stable identifier and registers it as the push alias. The uuid getter reads
 * a random UUID from the private "uuid" preferences, creating and storing one on first use. It
 * returns that UUID with its dashes removed. jPushAlias prefers the IMEI from PhoneUtils and falls
 * back to uuid; setAlias hands the alias to JPushInterface with sequence 0.
 * AppMarketApplication.context must already be set.
 */
package com.weltavel.appmarket.utils.device

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.PhoneUtils
import com.weltavel.appmarket.AppMarketApplication
import java.util.UUID

class DeviceIdentity {

    companion object {
        // 设备标识
        val uuid: String
            get() {
                var savedId: String? = ""
                val context = AppMarketApplication.context
                try{
                    // The stored value keeps its dashes, and they are stripped on every read, so a
                    // 36-character UUID comes back as 32 characters.
                    val sp = context.getSharedPreferences("uuid", Context.MODE_PRIVATE)
                    sp?.apply{
                        savedId = getString("uuid", "")
                        savedId = savedId ?: ""
                        if (TextUtils.isEmpty(savedId)) {
                            savedId = UUID.randomUUID().toString()
                            // apply() writes asynchronously, but the new value is returned at
                            // once, and later reads get the same stored value.
                            edit().putString("uuid", savedId).apply()
                        }
                    }
                    if(!TextUtils.isEmpty(savedId)){
                        savedId = savedId!!.replace("-".toRegex(),"")
                    }
                } catch (e:Exception){
                    // Any failure gives an empty string instead of throwing, so callers can
                    // receive "".
                    savedId = ""
                }
                return savedId!!
            }


        // 优先使用IMEI，获取失败时使用UUID
        val jPushAlias: String
            @SuppressLint("MissingPermission")
            get() {
                var id: String
                try{
                    // The UUID is used when getIMEI throws or returns nothing.
                    id = PhoneUtils.getIMEI().ifEmpty { uuid }
                } catch (e: Exception) {
                    id = uuid
                }
                return id
            }

        @SuppressLint("MissingPermission")
        fun setAlias() {
            // Exceptions from building the alias or from registering it are discarded, so this
            // call never throws.
            try {
                val context = AppMarketApplication.context
                if (context != null) {
                    JPushInterface.setAlias(context, 0, jPushAlias)
                }
            } catch (e: Exception) {
            }

        }

    }

}
