/*
 * Maps a nullable child array to a new array without the children flagged deleted; null stays
 * null.
 */
package ru.raltenor.schoolmeals.viewmodel

import androidx.arch.core.util.Function
import ru.raltenor.schoolmeals.service.model.Child

internal object ActiveChildrenFilter : Function<Array<Child>?, Array<Child>?> {
    override fun apply(input: Array<Child>?): Array<Child>? = input?.filter { !it.deleted }?.toTypedArray()
}
