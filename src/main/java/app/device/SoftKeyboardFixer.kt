package app.device

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup

/**
 * Keeps a web page screen usable while the soft keyboard is up: the screen's content is resized to
 * the part of the window the keyboard leaves visible, and back to full height when it closes.
 */
object SoftKeyboardFixer {

    fun apply(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val child = content.getChildAt(0) ?: return
        var lastVisibleHeight = 0
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            child.getWindowVisibleDisplayFrame(frame)
            val visibleHeight = frame.bottom - frame.top
            if (visibleHeight != lastVisibleHeight) {
                val fullHeight = child.rootView.height
                // A covered part larger than a quarter of the screen is taken to be the keyboard.
                child.layoutParams.height = if (fullHeight - visibleHeight > fullHeight / 4) visibleHeight else ViewGroup.LayoutParams.MATCH_PARENT
                child.requestLayout()
                lastVisibleHeight = visibleHeight
            }
        }
    }
}
