/*
 * Base class for the lock screen's notification list and the helpers it shares. The host sets
 * mContext and container, then calls initList with the ScreenLock and the root view. From then on
 * the list takes batches through onItemsAdded, redraws through update and single removals through
 * onRemoved. The companion holds the list's background and text colors as shared mutable statics,
 * checks notification access, recolors remote views and defines NTBean, the item that NLService
 * fills.
 */
package com.welrovan.smart.android.screenlock.locker

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.welrovan.smart.android.screenlock.NLService

/**
 * The lock screen's notification list. LockScreenViewController sets mContext and container,
 * then calls initList; NLService feeds it through onItemsAdded, update and onRemoved.
 */
abstract class INotificationController {
    @JvmField
    var mContext: Context? = null

    @JvmField
    var container: ViewGroup? = null

    @JvmField
    var clearNotification: View? = null

    protected abstract fun initList(lock: ScreenLock, root: View, isSecured: Boolean)

    abstract fun update()

    abstract fun onRemoved(id: Int, key: String, packageName: String)

    abstract fun onItemsAdded(items: MutableList<NTBean>)

    abstract fun unregister()

    /**
     * A luminance below 0.5 counts as dark. White comes out at 1.0, and the default background
     * 0xFF263238 comes out near 0.03.
     */
    fun isColorDark(color: Int): Boolean = ColorUtils.calculateLuminance(color) < 0.5

    companion object {
        /**
         * Companion fields are shared by every controller; traceView reads textColor.
         */
        @JvmField
        var backgroundColor: Int = 0xFF263238.toInt()

        @JvmField
        var textColor: Int = Color.WHITE

        /**
         * Whether this app's NLService holds notification access.
         */
        @JvmStatic
        fun isEnabled(context: Context): Boolean {
            // The setting lists the enabled listeners as flattened component names joined by ':'.
            // A null setting means none is enabled.
            val flat = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
                ?: return false
            val service = ComponentName(context, NLService::class.java)
            // Each entry is unflattened and compared as a ComponentName, so the match is on both
            // package and class. An entry that does not parse gives null and never matches.
            return flat.split(":").any { ComponentName.unflattenFromString(it) == service }
        }

        /**
         * Makes a system-styled remote view readable on the list's background: its texts take
         * textColor and its icon view shows the app's icon.
         */
        @JvmStatic
        fun traceView(view: View, item: NTBean) {
            // Every ViewGroup is walked recursively, so nested texts are recolored too, and other
            // view types are left alone. The icon is replaced only in the view with id
            // android.R.id.icon, and only when an app icon was loaded.
            when (view) {
                is ViewGroup -> for (i in 0 until view.childCount) traceView(view.getChildAt(i), item)
                is TextView -> view.setTextColor(textColor)
                is ImageView -> if (view.id == android.R.id.icon && item.appIcon != null) view.setImageDrawable(item.appIcon)
            }
        }

        /**
         * One notification as the lock screen lists it.
         */
        class NTBean {
            /**
             * mId or mKey, together with packageName, matches an update or a removal to an item
             * already in the list.
             */
            @JvmField var mId: Int = 0
            @JvmField var mKey: String = ""
            @JvmField var packageName: String = ""
            @JvmField var pIntent: PendingIntent? = null
            /**
             * Copied from isClearable. The adapter lets only these items be dismissed and checks
             * for them before a clear-all.
             */
            @JvmField var cancelable: Boolean = false
            @JvmField var hasLarge: Boolean = false
            @JvmField var isCustom: Boolean = false
            @JvmField var viewSmall: RemoteViews? = null
            @JvmField var appName: CharSequence? = null
            @JvmField var title: CharSequence? = null
            @JvmField var content: CharSequence? = null
            @JvmField var time: Long = 0
            @JvmField var largeIcon: Drawable? = null
            @JvmField var appIcon: Drawable? = null
        }
    }
}
