/*
 * Reports true when the given list is null or has no elements.
 */
package com.zenreno.gamebooster.utils

object CollectUtils {
    fun isNullOrEmpty(list: ArrayList<Any>?): Boolean {
        return list == null || list.isEmpty()
    }
}
