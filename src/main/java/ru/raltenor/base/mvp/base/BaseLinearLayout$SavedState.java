/*
 * Packs a view's base saved state and a SparseArray of further states into a Parcel and restores
 * them. Both writeToParcel and the constructor handle the superclass data first and the array
 * second, so the two must stay in step.
 */
package ru.raltenor.base.mvp.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

/**
 * A {@link Parcelable} {@link android.view.View.BaseSavedState} to save and restore the
 * state of a {@link BaseLinearLayout}.
 */
class BaseLinearLayout$SavedState extends View.BaseSavedState {
  SparseArray viewStates;

  public static final Parcelable.ClassLoaderCreator<BaseLinearLayout$SavedState> CREATOR =
      new Parcelable.ClassLoaderCreator<BaseLinearLayout$SavedState>() {
        @Override
        public BaseLinearLayout$SavedState createFromParcel(Parcel in) {
          // Without a supplied loader, this falls back to the loader that loaded this class, which
          // readSparseArray uses to recreate stored values.
          return new BaseLinearLayout$SavedState(in, BaseLinearLayout$SavedState.class.getClassLoader());
        }

        @Override
        public BaseLinearLayout$SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
          return new BaseLinearLayout$SavedState(parcel, classLoader);
        }

        @Override
        public BaseLinearLayout$SavedState[] newArray(int size) {
          return new BaseLinearLayout$SavedState[size];
        }
      };

  protected BaseLinearLayout$SavedState(Parcel in, ClassLoader classLoader) {
    super(in);
    viewStates = in.readSparseArray(classLoader);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeSparseArray(viewStates);
  }
}
