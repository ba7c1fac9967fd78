/*
 * A final ViewModel subclass that adds no state or behaviour of its own.
 */
package ru.raltenor.schoolmeals.viewmodel;

import androidx.lifecycle.ViewModel;

public final class EmptyViewModel extends ViewModel {
}
