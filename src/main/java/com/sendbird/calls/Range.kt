/*
 * Immutable bounds pair built only through the three factories; a missing side is null, so
 * greaterThanOrEqualTo(5) leaves upperBound unset.
 */
package com.sendbird.calls

class Range private constructor(
    internal val lowerBound: Long? = null,
    internal val upperBound: Long? = null
) {
    companion object {
        @JvmStatic
        fun greaterThanOrEqualTo(v: Long): Range {
            return Range(lowerBound = v)
        }

        @JvmStatic
        fun lessThanOrEqualTo(v:Long): Range {
            return Range(upperBound = v)
        }

        @JvmStatic
        fun range(lowerBound:Long, upperBound: Long): Range {
            return Range(lowerBound, upperBound)
        }
    }
}
