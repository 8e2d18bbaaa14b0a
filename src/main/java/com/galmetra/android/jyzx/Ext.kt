
package com.galmetra.android.jyzx

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.RegexUtils

/**
 * 是否为新版本
 */
fun isNewVersion(version: String): Boolean {
    //提取版本号
    val regex = "[0-9]+(\\\\.[0-9]+)*"
    // Each digit run found is one part to compare, in order.
    val onlineMatches = RegexUtils.getMatches(regex, version)
    //获取当前APP版本名称
    val appVersion = AppUtils.getAppVersionName()
    val appMatches = RegexUtils.getMatches(regex, appVersion)

    // 判断版本号 只比前三位
    for (index in 0..2) {
        try {
            // A missing part, such as index 2 of "2.1", counts as 0; a part too large for Int
            // throws and ends the comparison.
            val onlineVersionNum: Int = onlineMatches.getOrElse(index) { "0" }.toInt()
            val appVersionNum: Int = appMatches.getOrElse(index) { "0" }.toInt()
            when {
                // For example, online "1.10.0" against app "1.9.5" gives 1 = 1, then 10 > 9, so
                // true.
                onlineVersionNum > appVersionNum -> return true
                onlineVersionNum < appVersionNum -> return false
                else -> continue
            }
        } catch (e: Exception) {
            e.printStackTrace()
            break
        }
    }

    // Equal first three parts, or a failed parse, count as not new.
    return false
}
