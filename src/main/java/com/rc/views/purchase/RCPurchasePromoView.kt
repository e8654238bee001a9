/*
 * Shows a horizontally scrollable row of promo buttons built from a list of items and can pan that
 * row back and forth on its own. setItems rebuilds the row; startAutoScroll waits for a measured
 * layout, then startAutoScrollTo runs a java.util.Timer whose ticks are posted to the UI thread.
 * Each tick moves the row a small step until an edge is reached, then the run pauses and restarts
 * the other way. animationTimer is the shared state: only the timer held there may scroll, and the
 * row keeps panning until stopAutoScroll clears it.
 */
package com.rc.views.purchase

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.math.MathUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.rc.RCPromoItem
import com.solritec.moviecombine.f.R
import java.util.Timer
import java.util.TimerTask

class RCPurchasePromoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    HorizontalScrollView(context, attrs, defStyleAttr) {

    enum class ScrollDirection {
        LEFT, RIGHT;
        companion object {
            fun getOpposite(dir: ScrollDirection): ScrollDirection =
                when (dir) {
                    LEFT -> RIGHT
                    RIGHT -> LEFT
                }
        }
    }

    /**
     * Pause in milliseconds before a delayed start and at each turn at an edge.
     */
    private val ANIMATION_DELAY = 2000L
    /**
     * Milliseconds between ticks, so at most ten steps a second.
     */
    private val ANIMATION_PERIOD = 100L
    /**
     * Largest step per tick, 1 dp in pixels; at density 3.0 this is 3 px.
     */
    private val MAX_ANIMATION_AMOUNT = (1 * context.resources.displayMetrics.density).toInt()
    /**
     * Furthest scrollX that still shows content; zero or negative when the row fits in the view.
     */
    private val maxContentOffsetX: Int
        get() = contentView.width - width

    internal val contentView = LinearLayout(context)
    var items: List<RCPromoItem> = emptyList()
        private set
    private var animationTimer: Timer? = null

    init {
        contentView.orientation = LinearLayout.HORIZONTAL
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(contentView, layoutParams)
    }

    fun setItems(items: List<RCPromoItem>, listener: View.OnClickListener) {
        this.items = items
        contentView.removeAllViews()
        for ((i, item) in items.withIndex()) {
            val view = RCPurchasePromoItemButtonView(context)
            item.runCatching { ContextCompat.getDrawable(view.context, imageResId)?.let { view.setImage(it) } }
            item.runCatching { view.setText(view.resources.getString(appTitleResId), view.resources.getString(appCommentResId)) }
            // The tag is the item's index, so the shared click listener can map a click back to
            // items[i].
            view.tag = i
            view.setOnClickListener(listener)

            val width = resources.getDimensionPixelSize(R.dimen.rc_purchase_promo_item_width)
            val viewLayoutParams = LayoutParams(width, LayoutParams.MATCH_PARENT)

            // Only gaps between buttons get a margin; the first button sits flush at the left.
            val offset = if (i > 0) resources.getDimensionPixelSize(R.dimen.rc_margin) else 0
            viewLayoutParams.leftMargin = offset

            contentView.addView(view, viewLayoutParams)
        }
    }

    fun startAutoScroll(withDelay: Boolean = false) {
        val view = this
        // Waits until the view has been measured before starting the scroll animation
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener fires on every layout pass and is removed only once the view has a
                // nonzero size.
                if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val delay = if (withDelay) ANIMATION_DELAY else 0L
                    // The direction depends on which half of the range the view is in: with
                    // maxContentOffsetX 600, scrollX 100 goes RIGHT and scrollX 400 goes LEFT.
                    val scrollAnimationDirection =
                            if (view.scrollX < view.maxContentOffsetX / 2)
                                ScrollDirection.RIGHT
                            else
                                ScrollDirection.LEFT
                    // Nothing starts when the content fits, since there is no room to scroll.
                    if (view.contentView.width > view.width) {
                        view.post {
                            view.startAutoScrollTo(scrollAnimationDirection, delay)
                        }
                    }
                }
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    fun stopAutoScroll() {
        animationTimer?.cancel()
        animationTimer = null
    }

    internal fun startAutoScrollTo(direction: ScrollDirection, delay: Long = 0) {
        // A run still going is cancelled, so only one timer ever scrolls.
        stopAutoScroll()
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            // Each tick is handed to the UI thread; a tick of a timer that was cancelled
            // meanwhile does nothing.
            override fun run() {
                post {
                    // A tick from a timer that has been replaced or cleared is dropped.
                    if (animationTimer !== timer) return@post
                    scrollTo(scrollX + getAnimationAmount(direction), scrollY)
                    if (isReachedContentEdge(direction)) {
                        stopAutoScroll()
                        // The restart is posted so that it runs after the current tick has
                        // finished.
                        post {
                            startAutoScrollTo(ScrollDirection.getOpposite(direction), ANIMATION_DELAY)
                        }
                    }
                }
            }
        }, delay, ANIMATION_PERIOD)
        animationTimer = timer
    }

    private fun getAnimationAmount(direction: ScrollDirection): Int =
            when (direction) {
                // The clamp keeps the step from going past 0; with scrollX 2 and a 3 px limit, the
                // step is -2.
                ScrollDirection.LEFT -> (0 - MathUtils.clamp(scrollX, 0, MAX_ANIMATION_AMOUNT))
                // With maxContentOffsetX 600 and scrollX 599, the step is +1, which lands exactly
                // on the edge.
                ScrollDirection.RIGHT -> MathUtils.clamp(maxContentOffsetX - scrollX, 0, MAX_ANIMATION_AMOUNT)
            }

    private fun isReachedContentEdge(direction: ScrollDirection): Boolean =
            when (direction) {
                ScrollDirection.LEFT -> (scrollX <= 0)
                ScrollDirection.RIGHT -> (scrollX >= maxContentOffsetX)
            }

}
