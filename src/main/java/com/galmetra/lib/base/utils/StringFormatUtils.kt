package com.galmetra.lib.base.utils

import com.blankj.utilcode.util.SpanUtils

object StringFormatUtils {
    /**
     * The string resource, coloured with the colour resource.
     */
    fun formatColorCharSequence(stringId: Int, colorId: Int): CharSequence =
        SpanUtils().append(ResUtils.getString(stringId))
            .setForegroundColor(ResUtils.getColor(colorId))
            .create()
}
