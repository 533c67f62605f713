package com.welrovan.smart.android.screenlock.locker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.R
import com.welrovan.smart.android.screenlock.locker.INotificationController.Companion.NTBean

/**
 * The lock screen's notification rows for NotificationControllerCompat, newest first. A tap on a
 * row calls onClick with its item.
 */
class LockNotificationAdapter(private val maxHeight: Int, private val onClick: (NTBean) -> Unit) :
    RecyclerView.Adapter<LockNotificationAdapter.NotificationViewHolder>() {

    private val items = ArrayList<NTBean>()

    class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val views = NotificationViewController.ViewHolder(view)
        var notificationItem: NTBean? = null

        fun canDismiss(): Boolean = notificationItem?.cancelable == true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
        NotificationViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_notification_item, parent, false)
        )

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val item = items[position]
        holder.notificationItem = item
        if (item.isCustom && item.viewSmall != null) {
            holder.views.bindRemote(holder.itemView.context, maxHeight, item)
        } else {
            holder.views.bind(item)
        }
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount(): Int = items.size

    /**
     * An item with the same id or key from the same package replaces the old one, unless only the
     * old one has a large icon; then the new one is dropped.
     */
    fun updateList(list: List<NTBean>) {
        for (item in list) {
            val duplicates = items.filter {
                (it.mId == item.mId || it.mKey == item.mKey) && it.packageName == item.packageName
            }
            if (duplicates.any { it.hasLarge && !item.hasLarge }) continue
            items.removeAll(duplicates)
            items.add(0, item)
        }
        notifyDataSetChanged()
    }

    fun remove(id: Int, packageName: String, key: String) {
        removeItem(items.indexOfFirst { (it.mId == id || it.mKey == key) && it.packageName == packageName })
    }

    fun removeItem(position: Int) {
        if (position in items.indices) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clearAll() {
        items.clear()
        notifyDataSetChanged()
    }

    fun hasCancelableNotifications(): Boolean = items.any { it.cancelable }
}
