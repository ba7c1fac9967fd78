/*
 * Answers true when the held text is null or exactly the empty string.
 */
package ru.raltenor.core.extension

internal class ViewTextOrParentGoneClosure : Function0<Boolean> {
    var text: kotlin.Any? = null;

    override fun invoke(): Boolean {
        return this.text == null || this.text == ""
    }
}
