/*
 * Describes which screen is selected, where News also carries a news id, and lets that choice pass
 * through a Parcel. writeToParcel stores the class name and then an int, and createFromParcel
 * reads them back in that same order.
 */
package ru.raltenor.schoolmeals.ui

import android.os.Parcel
import android.os.Parcelable

sealed class SelectedFragment : Parcelable {
    data class News(val newsId: Int) : SelectedFragment()

    object Meals : SelectedFragment()

    object AdditionalEducation : SelectedFragment()

    object Checkpoint : SelectedFragment()

    object Empty : SelectedFragment()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(javaClass.name)
        // Types other than News still write 0, so every record has the same two fields.
        dest.writeInt(if (this is News) newsId else 0)
    }

    companion object CREATOR : Parcelable.Creator<SelectedFragment> {
        override fun createFromParcel(source: Parcel): SelectedFragment {
            val name = source.readString()
            val newsId = source.readInt()
            // News is rebuilt with the stored id. Any other name selects the matching singleton,
            // and first throws NoSuchElementException if no singleton matches.
            return if (name == News::class.java.name) News(newsId)
            else listOf(Meals, AdditionalEducation, Checkpoint, Empty).first { it.javaClass.name == name }
        }

        override fun newArray(size: Int) = arrayOfNulls<SelectedFragment>(size)
    }
}
