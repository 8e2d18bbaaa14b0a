package com.galmetra.lib.base.constant

object CommonConstant {
    /**
     * True in debug builds: the launch screen then asks for the environment.
     */
    var debugMode = false
}
