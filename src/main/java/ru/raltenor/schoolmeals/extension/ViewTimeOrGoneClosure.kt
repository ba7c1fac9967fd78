package ru.raltenor.schoolmeals.extension

// Condition that reports whether the captured time value is absent.
internal class ViewTimeOrGoneClosure : () -> Boolean {
  /**
   * While this stays null, invoke reports true, so the view is hidden.
   */
  var time: Long? = null

  override fun invoke(): Boolean = time == null
}
