/*
 * setValue skips a value equal to the current one, so observers miss repeats. getValue's unchecked
 * cast returns null before the first set despite the type T.
 */
package ru.raltenor.schoolmeals.util

import androidx.lifecycle.LiveData

/**
 * LiveData, оповещающая подписчиков только при изменении значения
 */
open class UniqueLiveData<T> : LiveData<T>() {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(): T = super.getValue() as T

    override fun setValue(value: T) {
        if (value != super.getValue()) super.setValue(value)
    }
}
