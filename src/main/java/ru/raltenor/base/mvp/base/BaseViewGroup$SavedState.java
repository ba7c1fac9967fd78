/*
 * Saves and restores a view's base state together with a SparseArray of extra states through a
 * Parcel. The CREATOR's two createFromParcel variants differ only in which class loader is handed
 * to readSparseArray.
 */
package ru.raltenor.base.mvp.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

/**
 * A {@link Parcelable} {@link android.view.View.BaseSavedState} to save and restore the
 * state of a {@link BaseViewGroup}.
 */
class BaseViewGroup$SavedState extends View.BaseSavedState {
  SparseArray viewStates;

  public static final Parcelable.ClassLoaderCreator<BaseViewGroup$SavedState> CREATOR =
          new Parcelable.ClassLoaderCreator<BaseViewGroup$SavedState>() {
            @Override
            public BaseViewGroup$SavedState createFromParcel(Parcel in) {
          return new BaseViewGroup$SavedState(in, BaseViewGroup$SavedState.class.getClassLoader());
        }

        @Override
        public BaseViewGroup$SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
          return new BaseViewGroup$SavedState(parcel, classLoader);
        }

        @Override
        public BaseViewGroup$SavedState[] newArray(int size) {
          // Returns a sized array for bulk unparcelling; its elements start out null.
          return new BaseViewGroup$SavedState[size];
        }
      };

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    // Must remain after super.writeToParcel, because the constructor calls super(in) before
    // readSparseArray and reads in that order.
    out.writeSparseArray(viewStates);
  }

  private BaseViewGroup$SavedState(Parcel in, ClassLoader classLoader) {
    super(in);
    viewStates = in.readSparseArray(classLoader);
  }

}
