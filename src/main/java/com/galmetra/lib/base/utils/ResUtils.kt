/*
 * Thin wrappers that read string and colour resources through the context held by the utility
 * library.
 */
package com.galmetra.lib.base.utils

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils

object ResUtils {
    fun getString(id: Int, vararg formatArgs: Any?): String = StringUtils.getString(id, *formatArgs)

    fun getColor(id: Int): Int = ColorUtils.getColor(id)
}
