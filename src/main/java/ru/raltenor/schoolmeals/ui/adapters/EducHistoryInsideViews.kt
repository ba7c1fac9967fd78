/*
 * Extension properties that give typed access to the child views of a history item by id. Each
 * read calls findViewById again, so nothing is cached. On a view without the id, the getter fails
 * at once because its declared type is non-null.
 */
package ru.raltenor.schoolmeals.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.ui.component.DateTimeView

// The views of item_educ_history_inside that the history adapters use (Kotlin Android Extensions are gone).
internal val View.name: TextView get() = findViewById(R.id.name)
internal val View.time: DateTimeView get() = findViewById(R.id.time)
internal val View.amount: TextView get() = findViewById(R.id.amount)
internal val View.sumHint: TextView get() = findViewById(R.id.sumHint)
internal val View.typeIcon: ImageView get() = findViewById(R.id.typeIcon)
internal val View.secondaryTitle: TextView get() = findViewById(R.id.secondaryTitle)
internal val View.secondarySubtitle: TextView get() = findViewById(R.id.secondarySubtitle)
