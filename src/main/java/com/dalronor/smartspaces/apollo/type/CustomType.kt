/*
 * Maps each GraphQL custom scalar name to its Kotlin class: ID is held as String, ISO8601DateTime
 * as Long.
 */
package com.dalronor.smartspaces.apollo.type

import com.apollographql.apollo.api.ScalarType

enum class CustomType : ScalarType {
    ID {
        override fun typeName(): String = "ID"
        override fun className(): String = "kotlin.String"
    },
    ISO8601DATETIME {
        override fun typeName(): String = "ISO8601DateTime"
        override fun className(): String = "kotlin.Long"
    }
}
