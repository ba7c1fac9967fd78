package ru.raltenor.discounts.utils;

/**
 * Validate a number using the Luhn algorithm. Can be used to
 * validate credit card numbers for example.
 */
public class Luhn {

    /**
     * Return whether or not the passed number passes checksum
     * test.
     */
    public static boolean validate(final String number) {
        // checkSum is 0 exactly when the digit sum, check digit included, is a multiple of 10.
        return (checkSum(number) == 0);
    }

    /**
     * Validates the given number against the Luhn algorithm.
     *
     * @return an integer in the range 0-9 indicating the Luhn
     *         algorithm check sum of the input
     */
    public static int checkSum(final String number) {
        // Strip any non-digits (spaces, etc).
        String input = number.replaceAll("[^0-9]", "");

        int sum = 0;
        boolean alternate = false;

        // Goes right to left, so every second digit counted from the end is doubled, whatever the
        // length.
        for (int i = input.length() - 1; i >= 0; i--) {
            // Get the next digit as a value in the range 0-9.
            int n = Character.digit(input.charAt(i), 10);

            // If alternating, double the digit
            if (alternate) {
                n *= 2;
            }

            // Add single digit (tens-digit if alternating summed
            // to two digits) to the running sum.
            sum += sumToSingleDigit(n);

            // Switch to alternate numbers.
            alternate = !alternate;
        }

        int reminder = sum % 10;

        // Example: sum 67 gives 3, sum 70 gives 0. Input with no digits also gives 0.
        return (reminder > 0) ? 10 - reminder : reminder;
    }

    private static int sumToSingleDigit(final int number) {
        // Doubled 7 is 14, and 14 - 9 = 5 = 1 + 4.
        return (number > 9) ? number - 9 : number;
    }

}
