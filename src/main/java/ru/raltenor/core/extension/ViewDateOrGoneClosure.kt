/*
 * Answers true only while the held Long value is still null.
 */
package ru.raltenor.core.extension

internal class ViewDateOrGoneClosure : Function0<Boolean> {
    var value: Long? = null

    override fun invoke(): Boolean {
        return this.value == null
    }
}
