/*
 * Holds the AppsFlyer developer key that App passes to AppsFlyer init.
 */
@file:JvmName("AppKt")

package com.zenreno.gamebooster

const val AF_DEV_KEY = "test_key"
