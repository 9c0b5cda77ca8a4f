/*
 * Holds a single constant web address for an about page.
 */
package com.zenreno.gamebooster.utils

object GBConfig {
    const val ABOUT_URL = "https://www.baidu.com"
}
