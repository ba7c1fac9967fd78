/*
 * Detects a card brand from the first character and groups 16-character card numbers into four
 * blocks of four. The String overloads return a new string, while the StringBuffer overloads edit
 * the caller's buffer in place; both throw RuntimeException on null and can swap each '*' mask
 * character for a given breaker character.
 */
package ru.raltenor.schoolmeals.util;

import java.util.regex.Pattern;

public class CardUtils {

	public final static int CARD_NUMBER_STRING_LENGTH = 16;

	public final static String PREFIX_VISA = "4";
	public static final String PREFIX_MASTERCARD = "5";
	public static final String PREFIX_MAESTRO = "6";
	public final static Pattern PATTERN_NUMBER_OF_CARD = Pattern
			.compile(".{4}\\s?.{4}\\s?.{4}\\s?.{4}");

	/**
	 * True for a leading 5 or 6; a null cardNumber throws NullPointerException.
	 */
	public static boolean isMasterCard(String cardNumber) {
		return cardNumber.startsWith(PREFIX_MASTERCARD)
				|| cardNumber.startsWith(PREFIX_MAESTRO);
	}

	public static boolean isVisa(String cardNumber) {
		return cardNumber.startsWith(PREFIX_VISA);
	}

	public static final String formatNumberOfCard(String cardNumber) {
		return formatNumberOfCard(cardNumber, null);
	}

	public static final String formatNumberOfCard(String cardNumber,
			Character breakerChar) {
		if (cardNumber == null)
			throw new RuntimeException("The card number is null");

		// Spaces are removed first, so input already grouped as "1234 5678 1234 5678" is regrouped
		// rather than failing the length check.
		if (cardNumber.contains(" ")) {
			cardNumber = cardNumber.replaceAll(" ", "");
		}

		if (cardNumber.length() == CARD_NUMBER_STRING_LENGTH) {
			if (PATTERN_NUMBER_OF_CARD.matcher(cardNumber).find()) {
				// Inserting at 12, then 8, then 4 keeps the lower offsets valid:
				// "1234567812345678" becomes "1234 5678 1234 5678". Input of any other length
				// comes back with spaces removed but ungrouped.
				cardNumber = new StringBuffer(cardNumber).replace(12, 12, " ")
						.replace(8, 8, " ").replace(4, 4, " ").toString();
				if (breakerChar != null)
					cardNumber = cardNumber.replace(Character.valueOf('*'),
							breakerChar);
			}

		}

		return cardNumber;
	}

	public static final void formatNumberOfCard(StringBuffer numberOfCard) {
		formatNumberOfCard(numberOfCard, null);
	}

	public static final void formatNumberOfCard(StringBuffer numberOfCard,
			Character breakerChar) {
		if (numberOfCard == null) {
			throw new RuntimeException("The card number is null");
		}

		for (int i = 0; i < numberOfCard.length(); i++) {
			char c = numberOfCard.charAt(i);
			if (!Character.isDigit(c) && c != '*') {
				numberOfCard.replace(i, i + 1, "");
			}
		}

		// Only a 16-character buffer is grouped, again inserting from the highest offset down so
		// earlier positions do not shift.
		if (numberOfCard.length() == CARD_NUMBER_STRING_LENGTH) {
			if (PATTERN_NUMBER_OF_CARD.matcher(numberOfCard).find()) {
				numberOfCard.replace(12, 12, " ");
				numberOfCard.replace(8, 8, " ");
				numberOfCard.replace(4, 4, " ");
				if (breakerChar != null)
					for (int i = 0; i < numberOfCard.length(); i++) {
						if (numberOfCard.charAt(i) == '*')
							numberOfCard.setCharAt(i, breakerChar);
					}

			}
		}
	}
}
