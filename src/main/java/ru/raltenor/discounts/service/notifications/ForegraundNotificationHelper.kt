/*
 * Posts the update notification on the shared channel, titled from one string resource with the
 * loading-in-progress text as its body, replacing init's placeholder under the common id.
 */
package ru.raltenor.discounts.service.notifications

import android.content.Context

import ru.raltenor.discounts.R

class ForegraundNotificationHelper(context: Context): AbsNotification(context) {

    override val channelId: String
        get() = IForegroundServiceNotification.CHANNEL_ID

    override fun startNotification() {

        val title: String = context.getString(
            R.string.loading_in_progress
        )

        val builder = getNotificationBuilder(R.string.obnovlenie_skidok, title)
        builder.setOngoing(true)

        sendNotification(builder.build())
    }


}
