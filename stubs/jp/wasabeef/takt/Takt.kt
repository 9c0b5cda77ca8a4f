/*
 * Stand-in for Takt (jp.wasabeef.takt), a frame-rate overlay that no registry serves here. Written
 * from this app's calls only: while playing, it counts frames with Choreographer and shows the
 * frames per second, refreshed each second, as text in an overlay window at the seat.
 */
package jp.wasabeef.takt

import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

enum class Seat(val gravity: Int) {
    TOP_RIGHT(Gravity.TOP or Gravity.END)
}

object Takt {
    private var overlay: Overlay? = null

    fun stock(application: Application): Overlay = Overlay(application).also { overlay = it }

    /** Shows the overlay; callable from any thread. */
    fun play() {
        overlay?.play()
    }

    /** Removes the overlay and stops counting; callable from any thread. */
    fun finish() {
        overlay?.finish()
    }
}

class Overlay internal constructor(private val application: Application) : Choreographer.FrameCallback {
    private val handler = Handler(Looper.getMainLooper())
    private var seat = Seat.TOP_RIGHT
    private var color = 0
    private var size = 14f
    private var alpha = 1f
    private var view: TextView? = null
    private var frames = 0
    private var since = 0L

    fun seat(seat: Seat) = apply { this.seat = seat }

    fun color(color: Int) = apply { this.color = color }

    fun size(size: Float) = apply { this.size = size }

    fun alpha(alpha: Float) = apply { this.alpha = alpha }

    /** Ends the set-up: the overlay shows only between Takt.play() and Takt.finish(). */
    fun useCustomControl() {}

    private val windowManager: WindowManager
        get() = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    internal fun play() {
        handler.post {
            if (view == null) {
                val text = TextView(application)
                text.setTextColor(color)
                text.textSize = size
                text.alpha = alpha
                text.text = "-- fps"
                @Suppress("DEPRECATION")
                val type = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_PHONE
                val params = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT
                )
                params.gravity = seat.gravity
                windowManager.addView(text, params)
                view = text
                frames = 0
                since = 0L
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }

    internal fun finish() {
        handler.post {
            view?.let {
                Choreographer.getInstance().removeFrameCallback(this)
                windowManager.removeView(it)
                view = null
            }
        }
    }

    override fun doFrame(frameTimeNanos: Long) {
        val text = view ?: return
        if (since == 0L) {
            since = frameTimeNanos
        } else {
            frames++
            val elapsed = frameTimeNanos - since
            if (elapsed >= 1_000_000_000L) {
                text.text = "${frames * 1_000_000_000L / elapsed} fps"
                frames = 0
                since = frameTimeNanos
            }
        }
        Choreographer.getInstance().postFrameCallback(this)
    }
}
