package com.zenreno.baselib.base

import android.app.Application

/**
 * Keeps the running application for code that has no Context of its own. Callers reach it both as
 * BaseApplication.instance and as BaseApplication.getInstance().
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: BaseApplication

        val instance: BaseApplication
            @JvmName("instance") get() = app

        fun getInstance(): BaseApplication = app
    }
}
