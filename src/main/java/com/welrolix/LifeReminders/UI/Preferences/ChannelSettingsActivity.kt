/*
 * Lists the device's notification channels whose names contain the app-name string and lets the
 * user open the system settings page for one of them. onCreate inflates the outer binding, binds
 * the content binding to the same root, sets up the toolbar and calls refreshChannelList.
 * refreshChannelList filters the channels, installs a ChannelAdapter and registers a
 * ChannelItemClickAttacher through the addOnItemClickListener extension. A row tap goes from the
 * attacher's view listener to ChannelClickListener.onItemClick, which looks the channel up by
 * adapter position and starts the system settings screen for a result. When that screen returns,
 * onActivityResult rebuilds the list so changes made there are shown.
 */
package com.welrolix.LifeReminders.UI.Preferences

import LR.ChannelSettingsBinding
import LR.ChannelSettingsContentBinding
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Bundle
import android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
import android.provider.Settings.EXTRA_APP_PACKAGE
import android.provider.Settings.EXTRA_CHANNEL_ID
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrolix.LifeReminders.R

class ChannelSettingsActivity : AppCompatActivity() {
    /**
     * Reassigned by every refreshChannelList call; the click handler reads this field when a tap
     * happens, so positions resolve against the latest adapter.
     */
    lateinit var adapter: ChannelAdapter

    /**
     * Both bindings share one root view: the content binding is bound onto this binding's root in
     * onCreate, and using either before then throws UninitializedPropertyAccessException.
     */
    lateinit var activityChannelSettinsBinding: ChannelSettingsBinding
    lateinit var contentChannelSettinsBinding: ChannelSettingsContentBinding

    /**
     * Rebuilds the list from the NotificationManager's current channels and runs again each time
     * the settings screen returns; each call installs a fresh adapter and click attacher on the
     * same RecyclerView.
     */
    private fun refreshChannelList() {
        contentChannelSettinsBinding.rvList.addItemDecoration(
            DividerItemDecoration(this, RecyclerView.VERTICAL)
        )
        contentChannelSettinsBinding.rvList.layoutManager = LinearLayoutManager(this)

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // A copy, so the filter below can remove entries in place whatever list the system returns.
        var lifeReminderChannels :MutableList<android.app.NotificationChannel> = manager.getNotificationChannels().toMutableList()
        // prune out just the life reminders channels from the othres
        var toDelete = mutableListOf<android.app.NotificationChannel>()
        // Matches are collected first and removed after the loop, because removing from a list
        // while iterating it would throw ConcurrentModificationException.
        for (channel in lifeReminderChannels) {
            // Keeps only the channels named after the app; others are hidden from this screen.
            if (!channel.name.contains(getString(R.string.app_name))) {
                toDelete.add(channel)
            }
        }
        lifeReminderChannels.removeAll(toDelete)

        // The adapter keeps the filtered list; if nothing matches, getItemCount is zero and the
        // screen is simply empty.
        adapter = ChannelAdapter(lifeReminderChannels, this)
        contentChannelSettinsBinding.rvList.adapter = adapter

        // Tapping a row opens the system settings for that channel
        contentChannelSettinsBinding.rvList.addOnItemClickListener(object : ChannelClickListener {
            override fun onItemClick(position: Int, v: View) {
                // adapterPosition can be RecyclerView.NO_POSITION (-1) while a row is laid out or
                // removed; getChannel turns the failed lookup into null and the tap is ignored.
                val channel = adapter.getChannel(position) ?: return

                val intent = Intent(ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                intent.putExtra(EXTRA_APP_PACKAGE, packageName)
                intent.putExtra(EXTRA_CHANNEL_ID, channel.id)

                // Request code 1 is never checked: onActivityResult refreshes the list for any
                // result, including the user just backing out.
                startActivityForResult(intent, 1)
            }
        })
    }

    /**
     * Installs the R.id.toolbar view as the action bar with a fixed title and a back arrow; the !!
     * relies on setSupportActionBar having just set one.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.apply {
            title = "Notification Channels"
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        refreshChannelList()
    }


    /**
     * refreshChannelList runs last because it needs contentChannelSettinsBinding to be bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityChannelSettinsBinding = ChannelSettingsBinding.inflate(layoutInflater)
        contentChannelSettinsBinding = ChannelSettingsContentBinding.bind(activityChannelSettinsBinding.root)

        setContentView(activityChannelSettinsBinding.root)

        setSupportActionBar(activityChannelSettinsBinding.toolbar)
        setupToolbar()
        refreshChannelList()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // 0 is Activity.RESULT_CANCELED, so a caller sees the screen as dismissed without
            // data.
            setResult(0)
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Row tap callback: position is the adapter position and v is the whole row view.
     */
    interface ChannelClickListener {
        fun onItemClick(position: Int, v: View)
    }

    /**
     * Gives each row a click listener when RecyclerView attaches it and clears it on detach, so
     * recycled views only carry a listener while on screen and the adapter needs no click wiring.
     */
    class ChannelItemClickAttacher(
        private val recyclerView: RecyclerView,
        private val clickListener: ChannelClickListener) : androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener {

        override fun onChildViewAttachedToWindow(view: View) {
            view.setOnClickListener { dispatchItemClick(recyclerView, view, clickListener, it) }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            view.setOnClickListener(null)
        }

        private fun dispatchItemClick(
            recyclerView: RecyclerView,
            itemView: View,
            listener: ChannelClickListener,
            clickedView: View) {

            // The position is read at click time from the row's ViewHolder rather than captured on
            // attach, so it stays correct after items shift; only the row view is passed on, not
            // clickedView.
            listener.onItemClick(
                recyclerView.getChildViewHolder(itemView).adapterPosition,
                itemView
            )
        }

    }

    /**
     * Extension scoped to this activity that wraps the listener in a ChannelItemClickAttacher
     * registered for child attach and detach events.
     */
    fun RecyclerView.addOnItemClickListener(onClickListener: ChannelClickListener) {
        this.addOnChildAttachStateChangeListener(ChannelItemClickAttacher(this, onClickListener))
    }

    /**
     * Read-only adapter over a fixed channel list; context is only used to inflate channel_row
     * rows.
     */
    class ChannelAdapter(internal val channels: List<android.app.NotificationChannel>,
                         internal val context: Context): RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>() {

        class ChannelViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
            val nameView: TextView = itemView.findViewById(R.id.tv_name)
            val soundView: TextView = itemView.findViewById(R.id.tv_sound_uri)
            val alertView: TextView = itemView.findViewById(R.id.tv_Alert)

            /**
             * Fills one row from the channel object as it was when the list was built.
             */
            fun bind(model: android.app.NotificationChannel) {
                // getRingtone returns null for a missing or silent sound, shown as "Silent".
                val rt = RingtoneManager.getRingtone(itemView.context, model.sound)
                nameView.text = "Notification: " + model.name
                soundView.text = "Sound: " + (rt?.getTitle(itemView.context) ?: "Silent")
                alertView.visibility = bypassDndVisibility(model)
            }
            /**
             * GONE for a channel allowed to bypass Do Not Disturb and VISIBLE otherwise, so
             * tv_Alert only appears for channels that Do Not Disturb can silence.
             */
            private fun bypassDndVisibility(model: android.app.NotificationChannel) = if (model.canBypassDnd()) View.GONE else View.VISIBLE
        }

        /**
         * Out-of-range positions such as -1 or channels.size give null instead of throwing.
         */
        fun getChannel(position: Int): android.app.NotificationChannel? {
            return try {
                channels[position]
            } catch (ignored: Exception) {
                null
            }
        }

        private fun bindChannel(channelViewHolder: ChannelViewHolder, position: Int) {
            channelViewHolder.bind(channels[position])
        }

        /**
         * attachToRoot is false because RecyclerView adds the row itself; parent is still passed
         * so the row's layout params are resolved against it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
            return ChannelViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.channel_row,
                    parent, false
                )
            )
        }

        override fun getItemCount() = channels.size

        override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
            bindChannel(holder, position)
        }
    }

}
