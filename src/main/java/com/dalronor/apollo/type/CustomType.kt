/*
 * Declares how Apollo maps two GraphQL scalars to Kotlin classes.
 */
package com.dalronor.apollo.type

import com.apollographql.apollo.api.ScalarType

enum class CustomType : ScalarType {

    ID {
        override fun typeName(): String = "ID"

        override fun className(): String = "kotlin.String"
    },


    ISO8601DATETIME {
        override fun typeName(): String = "ISO8601DateTime"

        // Date-time values are typed as Long, not String.
        override fun className(): String = "kotlin.Long"
    }
}
