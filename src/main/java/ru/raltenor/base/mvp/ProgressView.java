package ru.raltenor.base.mvp;

import ru.raltenor.base.services.ReasonException;

/** Вид поддерживающий показ индикации, что Presenter чем-то реально занят */
public interface ProgressView {

  /**
   * Открыть индикатор прогресса.
   */
  void onStartProgress();

  /**
   * Закрыть индикатор прогресса.
   */
  void onStopProgress();

  /**
   * Обработчик ошибок.
   */
  void onError(ReasonException aReason);

}
