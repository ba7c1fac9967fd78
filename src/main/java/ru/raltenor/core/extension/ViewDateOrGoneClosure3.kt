/*
 * Answers true only while the held Date value is still null.
 */
package ru.raltenor.core.extension

import java.util.Date

internal class ViewDateOrGoneClosure3 : Function0<Boolean> {
    var value: Date? = null;

    override fun invoke(): Boolean {
        return this.value == null
    }
}
