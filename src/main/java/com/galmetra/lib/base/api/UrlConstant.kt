package com.galmetra.lib.base.api

object UrlConstant {
    /**
     * The API server; LaunchActivity sets it for the chosen environment.
     */
    var BASE_URL = "https://api.example"
}
