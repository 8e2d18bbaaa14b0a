package com.galmetra.lib.base

class GlobalData private constructor() {
    /**
     * The JSON of the last push message, taken once by "task_js_bridge_open_method".
     */
    var pushMessageDataJson: String? = null

    companion object {
        private val instance = GlobalData()

        @JvmStatic
        fun getInstance() = instance
    }
}
