/*
 * Builds the addresses of the privacy policy and user agreement pages.
 */
package com.galmetra.lib.base.utils

import android.net.Uri

object WebUrlUtils {
    /**
     * Uri.encode escapes the app name, so spaces or Chinese characters survive as a query value.
     */
    fun getPrivacyPolicyURL(appName: String) =
        "https://shop.example/mobileMall/privacyPolicy?appName=" + Uri.encode(appName)

    fun getUserAgreementURL() = "https://shop.example/mobileMall/userAgreement"
}
