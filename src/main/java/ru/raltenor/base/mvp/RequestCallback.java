package ru.raltenor.base.mvp;

import ru.raltenor.base.services.ReasonException;

/** Единый callback для получения результата сервиса. */
public interface RequestCallback<Result, Progress> {

  /** Старт сервиса */
  void onStart();

  /** Событие хода работы сервиса */
  void onProgress(Progress progress);

  /** Результат работы сервиса */
  void onFinish(Result aResult);

  /** Ошибка работы сервиса */
  void onError(ReasonException aReason);

}
