/*
 * Turns incoming Firebase data messages into system notifications that open MainActivity. onCreate
 * injects preferences and builds the view models. onMessageReceived reads the message type,
 * refreshes the balance or unread news where needed, and adds screen parameters for the matching
 * child to the intent. It then hands the intent to showNotification, which makes sure the channel
 * exists and posts the notification under a per-message id.
 */
package ru.raltenor.schoolmeals.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import javax.inject.Inject
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.di.AppComponentHolder
import ru.raltenor.schoolmeals.ui.MainActivity
import ru.raltenor.schoolmeals.ui.SelectedFragment
import ru.raltenor.schoolmeals.ui.UserParams
import ru.raltenor.schoolmeals.viewmodel.ChildViewModel
import ru.raltenor.schoolmeals.viewmodel.UserViewModel
import ru.raltenor.schoolmeals.extension.logError
import ru.raltenor.schoolmeals.extension.toBitmap

class SMMessagingService : FirebaseMessagingService() {

    /**
     * Injected in onCreate; onMessageReceived reads the children and the user from it.
     */
    @Inject
    lateinit var preferences: AppPreferences
    private lateinit var userViewModel: UserViewModel
    private fun createNotificationChannel() {
        // Notification channels exist only from API 26. The channel is created once and reused
        // after that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
            if (notificationManager != null) {
                val channel = notificationManager.getNotificationChannel(CHANNEL_ID)
                if (channel == null) {
                    val channelName = getString(R.string.push_uvedomleniya)
                    notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH))
                }
            }
        }
    }

    private fun createMainIntent(extras: Bundle? = null): Intent =
        Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP removes any activities above an existing MainActivity before it receives
            // the intent.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            extras?.also { putExtras(extras) }
        }

    private fun showNotification(
        id: Int,
        intent: Intent,
        largeIconRes: Int,
        title: String,
        body: String,
        color: Int = R.color.green
    ) {
        // The notification id doubles as the request code, so notifications with different ids
        // keep separate intents. CANCEL_CURRENT replaces an older intent that has the same id.
        val notificationIntent = PendingIntent.getActivity(
            this,
            id,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_CANCEL_CURRENT
        )
        val largeIcon =
            (resources.getDrawable(largeIconRes)).toBitmap(
                resources.getDimensionPixelOffset(android.R.dimen.notification_large_icon_width),
                resources.getDimensionPixelOffset(android.R.dimen.notification_large_icon_height)
            )

        val bigTextStyle = NotificationCompat.BigTextStyle().run {
            bigText(body)
            setBigContentTitle(title)
        }


        val notificationBuilder : NotificationCompat.Builder = NotificationCompat.Builder(this, CHANNEL_ID).apply {
            setAutoCancel(true)
            setLargeIcon(largeIcon)
            setSmallIcon(R.mipmap.ic_launcher_round)
            setDefaults(3)
            setLights(resources.getColor(color), 1000, 1000)
            setContentTitle(title)
            setContentText(body)
            setContentIntent(notificationIntent)
            setStyle(bigTextStyle)
        }

        val notification = notificationBuilder.build()

        // The channel must exist before notify is called on API 26 and above.
        createNotificationChannel()
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(id, notification)
    }

    override fun onMessageReceived(message: RemoteMessage) {

        val children = preferences.childrenLiveData.value

        if (message == null || message.data == null) {
            return
        }
        // A non-numeric learner_id is logged and treated as absent, so child stays null.
        val childId = try {
            message.data["learner_id"]?.toLong()
        } catch (e: NumberFormatException) {
            logError(e)
            null
        }
        // This is null when the children are not loaded or none of them matches; the screen
        // parameters then carry no child.
        val child = children?.find { it.id == childId }
        val title = message.data["title"] ?: getString(R.string.nazhmite_chtobi_posmotret)
        val body = message.data["body"] ?: getString(R.string.app_name)
        // Types other than the three below keep id 100, so each such notification replaces the
        // previous one. They also open the app without screen parameters.
        var notificationCode = DEFAULT_NOTIFICATION_ID
        val intent = createMainIntent()
        when(message.data["type"]) {
            "payment" -> {
                // Payment pushes refresh the balance right away, before the notification is shown.
                userViewModel.refreshBalance()
                notificationCode = nextPaymentCode()
                intent.putExtras(
                    UserParams(SelectedFragment.Meals, child = child).toBundle()
                )
            }
            "checkpoint" -> {
                notificationCode = nextCheckpointCode()
                intent.putExtras(
                    UserParams(SelectedFragment.Checkpoint, child = child).toBundle()
                )
            }
            "sf_news" -> {
                // News pushes are dropped while no user ticket is stored.
                if (preferences.user.value?.ticket == null) {
                    return
                }
                userViewModel.refreshUnreadNews()
                notificationCode = nextNewsCode()
                // Without a numeric news_id, the notification opens the app with no screen
                // parameters.
                val newsId= message.data["news_id"]?.toIntOrNull()
                if (newsId != null) {
                    intent.putExtras(
                        UserParams(SelectedFragment.News(newsId), child = child).toBundle()
                    )
                }
            }
        }

        if (message.data["type"] == "sf_news" && preferences.user.value?.ticket == null) {
            return
        }
        showNotification(notificationCode, intent, R.mipmap.ic_launcher, title, body)
    }

    override fun onCreate() {
        super.onCreate()
        // Injection must run before any message arrives, because onMessageReceived reads
        // preferences.
        AppComponentHolder.appComponent.inject(this)
        ChildViewModel() // constructed for its side effects only
        userViewModel = UserViewModel()
    }

    companion object NotificationIdGenerator {
        private const val DEFAULT_NOTIFICATION_ID = 100
        private const val CHANNEL_ID = "Raltenor"

        /**
         * Converting the current time to Int keeps only the low 32 bits, so ids may be negative.
         * Messages that arrive in different milliseconds get different ids.
         */
        fun nextPaymentCode() : Int {
            return System.currentTimeMillis().toInt()
        }

        fun nextCheckpointCode() : Int {
            return System.currentTimeMillis().toInt()
        }

        fun nextNewsCode() : Int {
            return System.currentTimeMillis().toInt()
        }
    }
}
