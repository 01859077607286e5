package com.valneza.telecaller.kotlinRoom

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.mikepenz.iconics.view.IconicsTextView
import com.valneza.telecaller.util.Utils
import de.hdodenhof.circleimageview.CircleImageView

/**
 * When the LinkedIn picture cannot be loaded, the record's initials are shown in its place.
 */
class LinkedInImageListener(
    private val profileView: CircleImageView,
    private val txtInitials: IconicsTextView,
    private val txtBorder: TextView,
    private val activity: Activity,
    private val name: String
) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // The failure callback may arrive off the main thread, so the view changes are posted to
        // it.
        activity.runOnUiThread {
            profileView.visibility = View.GONE
            txtInitials.visibility = View.VISIBLE
            txtBorder.visibility = View.VISIBLE
            Utils.SetBackgroundInitialsOnDetail(activity, txtInitials, name)
        }
        // Returning false leaves Glide's own failure handling on the target in place.
        return false
    }

    /**
     * Returning false lets Glide set the drawable on the target as usual.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean = false
}
