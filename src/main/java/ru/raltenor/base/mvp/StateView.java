package ru.raltenor.base.mvp;

import android.os.Bundle;

/** Вид поддерживающий сохранения состояния и восстановление */
public interface StateView {

  /**
   * Восстановление сохранённого состояния.
   */
  void onRestoreState(Bundle savedInstanceState);

  /**
   * Сохранение состояния.
   */
  void onSaveState(Bundle outState);

}
