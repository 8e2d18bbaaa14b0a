package com.galmetra.lib.base.constant

object CommonConstant {
    /**
     * True in debug builds: the launch screen then asks for the environment.
     */
    @JvmField
    var debugMode = false

    @JvmStatic
    fun getDebugMode() = debugMode
}
