/*
 * Checked exception carrying no message or fields of its own.
 */
package ru.raltenor.base.services.handlers;

public class NoDemoContentException extends Exception {
}
