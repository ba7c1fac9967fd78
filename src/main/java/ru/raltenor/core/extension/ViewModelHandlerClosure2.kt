/*
 * Creates a new Handler bound to the main looper on each call.
 */
package ru.raltenor.core.extension

import android.os.Handler
import android.os.Looper

internal class ViewModelHandlerClosure2 : Function0<Handler> {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
