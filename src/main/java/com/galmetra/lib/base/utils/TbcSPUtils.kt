package com.galmetra.lib.base.utils

import com.blankj.utilcode.util.SPUtils

/**
 * The app keeps all its flags in one preferences file.
 */
object TbcSPUtils {
    fun getSP(): SPUtils = SPUtils.getInstance("tbc_sp")
}
