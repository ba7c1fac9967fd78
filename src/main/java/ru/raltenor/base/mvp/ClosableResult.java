package ru.raltenor.base.mvp;

/** Интерфейс результата, который будет закрыт. */
public interface ClosableResult {
  /** Закрыть результат. */
  void close();
}
