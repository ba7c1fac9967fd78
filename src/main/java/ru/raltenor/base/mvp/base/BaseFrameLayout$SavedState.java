/*
 * Carries a view's base saved state plus one SparseArray of extra states across a Parcel.
 * writeToParcel appends the array after the superclass data, and the private constructor reads the
 * two back in that same order. The CREATOR builds instances with either a caller-supplied class
 * loader or this class's own loader.
 */
package ru.raltenor.base.mvp.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

/**
 * A {@link Parcelable} {@link android.view.View.BaseSavedState} to save and restore the
 * state of a {@link BaseFrameLayout}.
 */
class BaseFrameLayout$SavedState extends View.BaseSavedState {
  /**
   * Written and read as the last item of the parcel; its values are unparcelled with whichever
   * class loader the CREATOR chose.
   */
  SparseArray viewStates;

  public static final Parcelable.ClassLoaderCreator<BaseFrameLayout$SavedState> CREATOR =
      new Parcelable.ClassLoaderCreator<BaseFrameLayout$SavedState>() {
        @Override
        public BaseFrameLayout$SavedState createFromParcel(Parcel in) {
          return new BaseFrameLayout$SavedState(in, BaseFrameLayout$SavedState.class.getClassLoader());
        }

        @Override
        public BaseFrameLayout$SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
          return new BaseFrameLayout$SavedState(parcel, classLoader);
        }

        @Override
        public BaseFrameLayout$SavedState[] newArray(int size) {
          return new BaseFrameLayout$SavedState[size];
        }
      };

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeSparseArray(viewStates);
  }

  private BaseFrameLayout$SavedState(Parcel in, ClassLoader classLoader) {
    super(in);
    viewStates = in.readSparseArray(classLoader);
  }
}
