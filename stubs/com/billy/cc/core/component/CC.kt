// Stand-in for the CC component framework (com.billy.cc.core.component), which no registry here
// serves. Components are found with java.util.ServiceLoader (META-INF/services), as its build plugin
// would register them, and are called synchronously on the caller's thread.
package com.billy.cc.core.component

import android.content.Context
import java.util.ServiceLoader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

interface IComponent {
    fun getName(): String

    /** Returns true when the result is sent later; a component sends it with CC.sendCCResult. */
    fun onCall(cc: CC): Boolean
}

class CCResult private constructor(val code: Int, val errorMessage: String?) {
    val isSuccess get() = code == CODE_SUCCESS

    companion object {
        const val CODE_SUCCESS = 0
        const val CODE_ERROR = -1
        const val CODE_ERROR_UNSUPPORTED_ACTION_NAME = -2

        fun success() = CCResult(CODE_SUCCESS, null)

        fun error(message: String) = CCResult(CODE_ERROR, message)

        fun errorUnsupportedActionName() = CCResult(CODE_ERROR_UNSUPPORTED_ACTION_NAME, "unsupported action name")
    }
}

class CC private constructor(builder: Builder) {
    val componentName = builder.componentName
    val actionName = builder.actionName
    val context: Context = builder.context
    val callId = "cc-" + ids.incrementAndGet()
    private val params = builder.params

    @Suppress("UNCHECKED_CAST")
    fun <T> getParamItem(key: String, defaultValue: T): T = (params[key] ?: defaultValue) as T

    @Suppress("UNCHECKED_CAST")
    fun <T> getParamItemWithNoKey(): T? = params[NO_KEY] as T?

    fun call(): CCResult {
        val component = ServiceLoader.load(IComponent::class.java, IComponent::class.java.classLoader)
            .firstOrNull { it.getName() == componentName }
            ?: return CCResult.error("no component named $componentName")
        // The return value is ignored: if a component returns true and sends its result later,
        // call() does not wait and gives an error. CC's synchronous call instead waits for a
        // result sent asynchronously.
        component.onCall(this)
        return results.remove(callId) ?: CCResult.error("no result from $componentName")
    }

    class Builder internal constructor(val componentName: String?) {
        var actionName: String? = null
        lateinit var context: Context
        val params = HashMap<String, Any?>()

        fun setActionName(actionName: String) = apply { this.actionName = actionName }

        fun setContext(context: Context) = apply { this.context = context }

        fun setParamWithNoKey(param: Any?) = apply { params[NO_KEY] = param }

        fun addParam(key: String, value: Any?) = apply { params[key] = value }

        fun build() = CC(this)
    }

    companion object {
        private const val NO_KEY = "CC_NO_KEY"
        private val ids = AtomicInteger()
        private val results = ConcurrentHashMap<String, CCResult>()

        fun obtainBuilder(componentName: String?) = Builder(componentName)

        fun sendCCResult(callId: String, result: CCResult) {
            results[callId] = result
        }
    }
}
