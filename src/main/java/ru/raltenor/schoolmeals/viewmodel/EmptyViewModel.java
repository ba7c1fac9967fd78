package ru.raltenor.schoolmeals.viewmodel;

import androidx.lifecycle.h0;

public final class EmptyViewModel extends h0 {
}
