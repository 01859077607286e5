/*
 * Shows a short message in a popup over an anchor view and hides it after four seconds or when
 * asked. The constructor builds the PopupWindow once, inflates its layout, tints the background
 * and creates a Handler. showToolTip measures the content, positions it, sets the text and posts a
 * delayed dismiss message for that Handler. One instance shares its popup, views and Handler
 * across calls, so it shows one tooltip at a time.
 */
package com.valneza.telecaller.custom

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utility

class TooltipWindows(val ctx: Context) {
    private val tipWindow: PopupWindow
    private val inflater: LayoutInflater

    private val contentView: View
    private lateinit var ll_tooltip: LinearLayout
    val tooltip_text: TextView
    private val MSG_DISMISS_TOOLTIP = 100
    private val handler: Handler
    private var myPreference: MySharedPreference

    init {
        tipWindow = PopupWindow(ctx)
        tipWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        tipWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
        tipWindow.isOutsideTouchable = true
        tipWindow.isTouchable = true
        tipWindow.isFocusable = true
        // PopupWindow needs a background drawable for touches outside it to dismiss it on older
        // Android versions.
        tipWindow.setBackgroundDrawable(BitmapDrawable())
        this.inflater = ctx
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.contentView = inflater.inflate(R.layout.tooltip_layout, null)
        tipWindow.setContentView(contentView)
        tooltip_text = contentView.findViewById(R.id.tooltip_text)
        ll_tooltip = contentView.findViewById(R.id.ll_tooltip)
        myPreference = MySharedPreference.getInstance(ctx)
        getLighterShadeColor(ll_tooltip)

        // Dismisses the tooltip when the delayed dismiss message arrives
        handler = object : Handler() {
            // The no-argument Handler binds to the Looper of the thread running the constructor,
            // so the class must be built on a thread that has one, normally the main thread.
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_DISMISS_TOOLTIP ->
                        if (tipWindow.isShowing) {
                            tipWindow.dismiss()
                        }
                }
            }
        }
    }

    fun showToolTip(anchor: View, message: String) {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val anchorRect = Rect(
            location[0], location[1], location[0] + anchor.width, location[1]
                    + anchor.height
        )
        contentView.measure(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val contentViewHeight = contentView.measuredHeight
        val contentViewWidth = contentView.measuredWidth

        // Centres the popup horizontally on the anchor and puts its top at the anchor's vertical
        // middle; an anchor at (100, 200) sized 80x40 with content 120 wide gives x = 140 - 60 =
        // 80 and y = 240 - 20 = 220.
        val positionX = anchorRect.centerX() - contentViewWidth / 2
        val positionY = anchorRect.bottom - anchorRect.height() / 2
        tooltip_text.text = message
        tipWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, positionX, positionY)
        // Queues the automatic dismiss 4000 ms later; the Handler does nothing if the popup is
        // already closed.
        handler.sendEmptyMessageDelayed(MSG_DISMISS_TOOLTIP, 4000)
    }

    fun isTooltipShown(): Boolean {
        return tipWindow.isShowing
    }

    fun getLighterShadeColor(linearLayout: LinearLayout) {
        var unwrappedDrawable = AppCompatResources.getDrawable(ctx, R.drawable.shape_module_dashboard)
        // The !! throws if the drawable cannot be loaded, and this runs from the constructor
        // before the Handler exists.
        val wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable!!)
        DrawableCompat.setTint(wrappedDrawable, Utility.lighterPrimaryColor(ctx,0.80f))
        linearLayout.background = unwrappedDrawable
    }

    fun dismissTooltip() {
        if (tipWindow.isShowing) tipWindow.dismiss()
    }
}
