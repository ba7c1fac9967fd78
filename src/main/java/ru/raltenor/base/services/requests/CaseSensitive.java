/*
 * Chooses how BaseRequest rewrites parameter text: DEFAULT keeps it, while UPPER_CASE and
 * LOWER_CASE convert it.
 */
package ru.raltenor.base.services.requests;

public enum CaseSensitive {
    DEFAULT,
    UPPER_CASE,
    LOWER_CASE
}
