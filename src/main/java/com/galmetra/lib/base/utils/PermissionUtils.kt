/*
 * Asks for the camera permission through the utility library and passes its answer to one of the
 * two lambdas. The import alias keeps this object's name apart from the library's.
 */
package com.galmetra.lib.base.utils

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils as UtilPermissionUtils

object PermissionUtils {
    fun requestCamera(onGranted: () -> Unit, onDenied: () -> Unit) {
        UtilPermissionUtils.permission(PermissionConstants.CAMERA)
            .callback(object : UtilPermissionUtils.SimpleCallback {
                override fun onGranted() = onGranted.invoke()

                override fun onDenied() = onDenied.invoke()
            })
            .request()
    }
}
