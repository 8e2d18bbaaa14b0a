package com.galmetra.lib.base.bean

/**
 * What the page sends over the JS bridge: a module (type and name) or a url to open.
 */
data class HomeJSBridgeDataBean(val type: Int, val name: String?, val url: String?)
