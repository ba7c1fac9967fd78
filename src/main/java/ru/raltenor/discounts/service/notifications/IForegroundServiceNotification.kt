/*
 * Contract implemented by AbsNotification; its CHANNEL_ID names the channel that init creates.
 */
package ru.raltenor.discounts.service.notifications

interface IForegroundServiceNotification {
    fun init()
    fun startNotification()
    fun stopNotification()
    companion object {
        const val CHANNEL_ID = "foregroundServiceNotification"
    }
}
