package com.dalronor.smartspaces.domain

import java.lang.reflect.Proxy

/**
 * A stand-in for an interface that answers only the given members (by name) and records each call;
 * any other member fails the test.
 */
class Recorder<T : Any>(type: Class<T>, private val answers: Map<String, Any?> = emptyMap()) {
    val calls = mutableListOf<String>()

    @Suppress("UNCHECKED_CAST")
    val instance: T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "toString" -> type.simpleName
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            else -> {
                calls += method.name
                if (method.name in answers) answers[method.name] else error("${type.simpleName}.${method.name} not expected")
            }
        }
    } as T
}

inline fun <reified T : Any> recorder(answers: Map<String, Any?> = emptyMap()) = Recorder(T::class.java, answers)
