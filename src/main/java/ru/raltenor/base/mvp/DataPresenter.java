/*
 * Ties a view to its data service. State saving and restoring go to the view, start and stop go to
 * the service, and release marks this object and releases the service. After release the getters
 * throw, and onSaveState, onRestoreState, onStart and onStop throw along with them.
 */
package ru.raltenor.base.mvp;

import android.os.Bundle;

public class DataPresenter<MVPView extends StateView, D extends BasePresenter> implements StateView {

  protected D dataService;
  protected MVPView mvpView;
  private boolean released = false;

  public DataPresenter(D aDataService, MVPView aMVPView) {
    dataService = aDataService;
    mvpView = aMVPView;
  }

  private void throwIfRelease() {
    if (released) {
      throw new RuntimeException("Presenter " + getClass().getSimpleName() + " was released.");
    }
  }

  public D getDataService() {
    throwIfRelease();
    return dataService;
  }

  public MVPView getMVPView() {
    throwIfRelease();
    return mvpView;
  }

  public boolean isReleased() {
    return released;
  }

  /**
   * Reports stopped when the service getter throws, which covers the released case.
   */
  public boolean isStopped() {
    boolean result;
    try {
      result = getDataService().isStopped();
    } catch (RuntimeException e) {
      result = true;
    }
    return result;
  }

  /**
   * Восстановление состояния view.
   */
  @Override
  public void onRestoreState(Bundle savedInstanceState) {
    throwIfRelease();
    getMVPView().onRestoreState(savedInstanceState);
  }

  @Override
  public void onSaveState(Bundle outState) {
    throwIfRelease();
    getMVPView().onSaveState(outState);
  }

  /**
   * Запуск и остановка сервиса данных вместе с жизненным циклом view.
   */
  public void onStart() {
    getDataService().onStart();
  }

  public void onStop() {
    getDataService().onStop();
  }

  /** Полное освобождение ресурсов */
  public void release() {
    released = true;
    // Uses the field directly because getDataService would already throw once the flag is set.
    dataService.release();
  }

}
