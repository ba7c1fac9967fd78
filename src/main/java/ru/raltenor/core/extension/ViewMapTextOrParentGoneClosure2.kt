/*
 * Returns the assigned condition's result cast to Boolean; condition must be set before invoking.
 */
package ru.raltenor.core.extension

internal class ViewMapTextOrParentGoneClosure2 : Function0<Boolean> {
    public lateinit var condition: Function0<kotlin.Any?>;

    override fun invoke(): Boolean {
        return this.condition.invoke() as Boolean
    }
}
