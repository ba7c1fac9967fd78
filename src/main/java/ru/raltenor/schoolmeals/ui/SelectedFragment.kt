package ru.raltenor.schoolmeals.ui

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class SelectedFragment : Parcelable {
    @Parcelize
    data class News(val newsId: Int) : SelectedFragment()

    @Parcelize
    object Meals : SelectedFragment()

    @Parcelize
    object AdditionalEducation : SelectedFragment()

    @Parcelize
    object Checkpoint : SelectedFragment()

    @Parcelize
    object Empty : SelectedFragment()
}
