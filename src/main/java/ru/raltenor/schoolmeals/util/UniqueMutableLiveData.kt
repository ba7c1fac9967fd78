/*
 * Makes the filtering setValue public so that owners can write values.
 */
package ru.raltenor.schoolmeals.util

class UniqueMutableLiveData<T> : UniqueLiveData<T>() {

    public override fun setValue(value: T) = super.setValue(value)
}
