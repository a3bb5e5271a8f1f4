/*
 * Reports whether any enabled accessibility service with generic feedback has an id containing the
 * given name, and logs the enabled list and each id it checks. The match is by substring, so the
 * name "Helper" also matches an id such as "pkg/.HelperService".
 */
package com.weltavel.appmarket.utils

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.accessibility.AccessibilityManager

import com.orhanobut.logger.Logger

/**
 * 无障碍服务判断
 */
class AccessibilityServiceChecker{
    companion object Helper{
        fun isStartAccessibilityService(context: Context, name: String): Boolean {
            val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            val runningServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC)
            Logger.t("ServiceUtils").d("all -->$runningServices")
            for (info in runningServices) {
                val serviceId = info.id
                Logger.t("ServiceUtils").d("all -->$serviceId")
                if (serviceId.contains(name)) {
                    return true
                }
            }
            return false
        }
    }
}
