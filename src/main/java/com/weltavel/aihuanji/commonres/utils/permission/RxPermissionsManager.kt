/*
 * A lazily created singleton, held in a nested holder object, that hands out RxPermissions for a
 * given FragmentActivity.
 */
package com.weltavel.aihuanji.commonres.utils.permission

import android.support.v4.app.FragmentActivity

import com.tbruyelle.rxpermissions2.RxPermissions

class RxPermissionsManager private constructor() {

    private object InstanceHolder {
        val INSTANCE = RxPermissionsManager()
    }

    /**
     * Builds a new RxPermissions on every call; nothing is cached per activity.
     */
    fun getRxPermissions(activity: FragmentActivity) = RxPermissions(activity)

    companion object {

        val instance: RxPermissionsManager
            get() = RxPermissionsManager.InstanceHolder.INSTANCE
    }

}
