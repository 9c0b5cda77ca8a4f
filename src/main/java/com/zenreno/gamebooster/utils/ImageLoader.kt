/*
 * Loads an animated GIF resource into an ImageView through Glide and reports when one play-through
 * has ended. The request listener reaches into the decoded GifDrawable once it is ready, limits it
 * to one loop and registers an end callback that forwards to the caller's GifListener.
 */
package com.zenreno.gamebooster.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.graphics.drawable.Animatable2Compat
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object ImageLoader {

    interface GifListener {
        fun gifPlayComplete()
    }

    /**
     * Plays the GIF resource once in imageView, then calls listener.gifPlayComplete().
     */
    fun loadOneTimeGif(context: Context?, resId: Int, imageView: ImageView, listener: GifListener) {
        // context!! throws a NullPointerException when called with a null context.
        Glide.with(context!!).asGif().load(resId).listener(object : RequestListener<GifDrawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                // On a failed load nothing is reported, so gifPlayComplete is not called.
                return false
            }

            override fun onResourceReady(resource: GifDrawable, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // With a single loop the animation stops after its first pass, and that stop is
                // what fires onAnimationEnd.
                resource.setLoopCount(1)
                resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        listener.gifPlayComplete()
                    }
                })
                // Returning false lets Glide go on to put the drawable into the target as usual.
                return false
            }
        }).into(imageView)
    }
}
