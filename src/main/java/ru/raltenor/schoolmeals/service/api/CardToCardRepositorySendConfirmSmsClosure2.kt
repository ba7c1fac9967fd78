/*
 * Stateless singleton Function1 that parses a nullable string into a nullable Date via
 * dateStringConverter.
 */
package ru.raltenor.schoolmeals.service.api

import java.util.Date
import ru.raltenor.schoolmeals.util.dateStringConverter

internal object CardToCardRepositorySendConfirmSmsClosure2 : Function1<String?, Date?> {
	override operator fun invoke(p1: String?): Date? = dateStringConverter(p1)
}
