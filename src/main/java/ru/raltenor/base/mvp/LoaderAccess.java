package ru.raltenor.base.mvp;

import android.content.Context;

/** Доступ к хосту представления, позволяет запускать задание изменения View */
public interface LoaderAccess {

  /**
   * 
   * @return текущий Context. Результат может быть null
   */
  Context getContext();

  /**
   * Запуск задания.
   * 
   * @param aTask
   *          Задание для изменения View
   * */
  void post(Runnable aTask);
}
