/*
 * Shows lock-screen notifications in a RecyclerView placed inside the inherited container, and
 * lets the user swipe them away or clear them all. initList must run first. It inflates the
 * layout, stores the lock, the root view and the secured flag, creates the adapter once and reuses
 * it on later calls, and attaches the swipe helper. onItemsAdded, onRemoved and the clear-all
 * button change the adapter while holding a shared lock, and invalidateItems then sets the
 * container and clear-button visibility. After unregister drops the adapter, those calls return
 * early until initList builds a new one.
 */
package com.welrovan.smart.android.screenlock.locker

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.R
import com.welrovan.smart.android.screenlock.locker.INotificationController.Companion.NTBean

class NotificationControllerCompat : INotificationController() {

    companion object {
        /**
         * Kept in the companion, so adapter changes are serialized across every instance of this
         * controller, not just one.
         */
        private val mLock: Any = Any()
    }

    /**
     * Drag flags are 0 and only LEFT is a swipe direction, so rows can be swiped left but not
     * reordered.
     */
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper
    .SimpleCallback(0, ItemTouchHelper.LEFT) {
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            Log.e("onMove", "viewHolder can Dismiss=> ".plus(viewHolder.javaClass.name))
            if (viewHolder is LockNotificationAdapter.NotificationViewHolder) {
                Log.e(
                    "onMove",
                    "viewHolder can Dismiss=> ".plus(viewHolder.canDismiss())
                )
                return viewHolder.canDismiss()
            }
            return false
        }

        // A dismissable row is cleared through the lock's service and then removed from the
        // adapter. If the row can't be dismissed, the service is missing or the clear throws,
        // notifyItemChanged rebinds the row so it reappears. Rows with no notificationItem are
        // left as they are.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            if (viewHolder is LockNotificationAdapter.NotificationViewHolder) {
                val notificationItem = viewHolder.notificationItem
                if (notificationItem != null) {
                    if (viewHolder.canDismiss()) {
                        try {
                            if (lock != null && lock?.service != null) {
                                lock?.service?.onClear(
                                    notificationItem.mId,
                                    notificationItem.mKey,
                                    notificationItem.packageName
                                )
                                // Returning here skips the rebind below, because the row has
                                // already been removed.
                                if (mAdapter != null) {
                                    mAdapter?.removeItem(viewHolder.bindingAdapterPosition)
                                    return
                                }
                            }
                            mAdapter?.notifyItemChanged(viewHolder.getBindingAdapterPosition())
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mAdapter?.notifyItemChanged(viewHolder.getBindingAdapterPosition())
                        }
                    } else {
                        mAdapter?.notifyItemChanged(viewHolder.getBindingAdapterPosition())
                    }
                }
            }
        }
    })


    private var mAdapter: LockNotificationAdapter? = null

    @SuppressLint("LogNotTimber")
    override fun initList(lock: ScreenLock, root: View, isSecured: Boolean) {
        // The text colour contrasts with the background, for example WHITE when
        // isColorDark(backgroundColor) is true.
        textColor =
            if (isColorDark(backgroundColor)) Color.WHITE else Color.BLACK
        // Old views are removed first, so repeated initList calls don't stack inflated layouts in
        // the container.
        container?.removeAllViews()
        val view: View = LayoutInflater.from(mContext).inflate(
                R.layout.layout_notification_compat,
                container,
                false
            )
        container?.addView(view)
        this.lock = lock
        this.root = root
        this.isSecured = isSecured
        clearNotification = view.findViewById<View>(R.id.im_clear_all_notification)
        // The list is looked up from root, not from the freshly inflated view.
        recyclerView = root.findViewById(R.id.recycler_lock_notifications)
        if (clearNotification != null) {
            clearNotification!!.setOnClickListener {

                    // The service is asked to clear all only when it exists, but onClearAll
                    // empties the local list either way.
                    if (lock.service != null) lock.service?.onClearAll()
                    onClearAll()

            }
        }
        if (mAdapter == null) {
            // The maximum item height comes from a dimension resource, or 200 when there is no
            // context.
            mAdapter = LockNotificationAdapter(
                mContext?.resources?.getDimensionPixelSize(R.dimen.max_notification_height)
                    ?: 200
            ) { item: NTBean ->
                this.lock?.setNotificationBean(item)
                // On a secured lock, tapping an item goes through the passcode button; otherwise
                // the lock stops at once. Both follow the latest initList call.
                if (this.isSecured) {
                    val unlockButton = this.root?.findViewById<View?>(R.id.passcode_handler_open)
                    unlockButton?.performClick()
                } else {
                    this.lock?.onStop(true)
                }
            }
            if (recyclerView != null) recyclerView!!.adapter = mAdapter
        } else {
            if (recyclerView != null) recyclerView!!.adapter = mAdapter
            // A reused adapter is emptied so that items from an earlier initList call don't stay
            // on screen.
            mAdapter?.clearAll()
        }
        recyclerView?.let { itemTouchHelper.attachToRecyclerView(it) }
    }

    override fun update() {

    }

    private fun onClearAll() {
        // Any exception thrown while clearing is swallowed, so the click never propagates a
        // failure.
        try {
            if (mAdapter == null) {
                printError("onClearAll", "NO mAdapter.isInitialized")
                return
            }
            synchronized(mLock) {
                mAdapter?.clearAll()
                invalidateItems()
            }
        } catch (e: Exception) {

        }
    }

    override fun onRemoved(id: Int, key: String, packageName: String) {
        if (mAdapter == null) {
            printError("onRemoved", "NO mAdapter.isInitialized")
            return
        }
        synchronized(mLock) {
            mAdapter?.remove(id, packageName, key)
            invalidateItems()
        }
    }

    @SuppressLint("LogNotTimber")
    private fun printError(method: String, message: String) {
    }

    override fun onItemsAdded(items: MutableList<NTBean>) {
        if (mAdapter == null) {
            printError("onNewNotificationPosted", "NO mAdapter.isInitialized")
            return
        }
        synchronized(mLock) {
            mAdapter?.updateList(items)
            invalidateItems()
        }
    }

    private fun invalidateItems() {
        if (mAdapter == null) {
            printError("invalidateItems", "NO mAdapter.isInitialized")
            return
        }
        // With 3 items of which none are cancelable, the container shows but the clear button is
        // INVISIBLE. With 0 items, the container itself becomes INVISIBLE.
        if (mAdapter != null && mAdapter!!.itemCount > 0) {
            if (container != null) container!!.visibility = View.VISIBLE
            clearNotification?.visibility =
                if (mAdapter != null && mAdapter!!.hasCancelableNotifications()) View.VISIBLE else View.INVISIBLE
        } else {
            if (container != null) container?.setVisibility(View.INVISIBLE)
        }
    }

    override fun unregister() {
        // Below API 18 the adapter is kept and stays bound to the list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return
        }
        if (mAdapter == null) {
            printError("unregister", "NO mAdapter.isInitialized")
            return
        }
        // Once this is null, onItemsAdded, onRemoved and invalidateItems all return at their null
        // check.
        mAdapter = null
        if (recyclerView != null) {
            recyclerView!!.adapter = null
        }
    }

    /**
     * Set by initList and read later by the click and swipe handlers, so those handlers follow the
     * most recent initList call.
     */
    private var recyclerView: RecyclerView? = null
    private var lock: ScreenLock? = null
    private var root: View? = null
    private var isSecured = false
}
