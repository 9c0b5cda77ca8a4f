package com.zenreno.baselib.base

import android.app.Application

/**
 * Keeps the running application for code that has no Context of its own.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: BaseApplication

        val instance: BaseApplication
            get() = app
    }
}
