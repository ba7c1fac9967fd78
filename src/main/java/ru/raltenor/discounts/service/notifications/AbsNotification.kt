/*
 * Base class for the discount-update foreground notification; subclasses name the channel and post
 * content built by getNotificationBuilder. init must run first: when the context is a Service, it
 * creates the low-importance channel under the interface's CHANNEL_ID on Android O and later. It
 * then starts the service in the foreground with a placeholder. Every later post and
 * stopNotification use the single id 1000, so each update replaces the shown notification and
 * cancel removes it.
 */
package ru.raltenor.discounts.service.notifications

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import ru.raltenor.discounts.R

abstract class AbsNotification(val context: Context): IForegroundServiceNotification {

    protected abstract val channelId: String
    // Intent bits: FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_BROUGHT_TO_FRONT
    val flagActivity = 608174080

    /**
     * Returns an unbuilt builder for a silent, ongoing, high-priority service notification: the
     * title comes from the string resource, the text from the description, and every given action
     * is appended in order.
     */
    open fun getNotificationBuilder(title: Int, desription: String, vararg actions: NotificationCompat.Action): NotificationCompat.Builder {
        val res: Int = R.drawable.foreground_notification
        val builder =
            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(res)
                .setOngoing(true)
                .setContentTitle(context.getString(title))
                .setDefaults(0)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE)
        builder.setVibrate(longArrayOf(0, 0))
        builder.setContentText(desription)
        // Keeps repeated notify calls under the same id from alerting again.
        builder.setOnlyAlertOnce(true)
        builder.setSilent(true)
        for (action in actions) {
            builder.addAction(action)
        }

        return builder
    }

    @SuppressLint("InlinedApi")
    private fun createNotificationChannel(
        context: Context?,
        CHANNEL_ID: String?,
        channelName: String,
        channelDescription: String
    ) {
        // With no context the method returns without creating a channel.
        if (context == null) return
        val notificationManager: NotificationManager? = context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager?
        if (notificationManager != null && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                channelName,
                NotificationManager.IMPORTANCE_LOW
            )
            serviceChannel.description = channelDescription
            serviceChannel.enableVibration(false)
            serviceChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(serviceChannel)
        }
    }

    private fun createNotificationChannelCloudSync(context: Context) {
        // Notification channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(
                context,
                IForegroundServiceNotification.CHANNEL_ID,
                "Обновление скидок",
                "Обновление скидок"
            )
        }
    }

    override fun init() {
        val res: Int = R.drawable.foreground_notification
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(res)
                .setContentTitle("")
                .setDefaults(0)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setVibrate(longArrayOf(0, 0))
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentText("$channelId")
                .setSilent(true)
                .setAutoCancel(true)
        val notification = builder.build()

        // Only a Service context gets the channel and the foreground start; the channel is made
        // first because on API 26+ a foreground notification must name an existing channel.
        if (context is Service) {
            createNotificationChannelCloudSync(context)
            (context as Service).startForeground(ID, notification)
        }
    }

    protected fun sendNotification(notification: Notification?) {
        val notificationManager = NotificationManagerCompat.from(context)
        // A null notification is ignored; otherwise it replaces whatever is shown under ID.
        if (notification!= null) notificationManager.notify(ID, notification)
    }

    override fun stopNotification() {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancel(ID)
        // Passing true to stopForeground also removes the notification tied to the foreground
        // service.
        if (context is Service) (context as Service).stopForeground(true)
    }

    companion object {
        const val ID = 1000
    }
}
