/*
 * Writes Crashlytics log lines: first each non-empty message, then one line with the exception's
 * text. A null message collection is skipped, and a null exception is still logged, as "null".
 */
package ru.raltenor.schoolmeals.service

import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashLogger{
    companion object {
        fun logException(ex: Throwable?, messages: Collection<String>?) {
            messages?.run {
                @Suppress("NAME_SHADOWING")
                val messages = messages.filter { !TextUtils.isEmpty(it) }
                for (message in messages) {
                    FirebaseCrashlytics.getInstance().log(message)
                }
            }

            FirebaseCrashlytics.getInstance().log("log exception$ex")
        }

        fun logMessages(ex: Throwable, vararg messages: String) = logException(ex, messages.asList())
    }
}
