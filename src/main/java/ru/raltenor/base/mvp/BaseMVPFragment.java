package ru.raltenor.base.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that owns every registered DataPresenter and drives its start, stop, state saving and
 * release from the fragment lifecycle. It also serves as the LoaderAccess for its presenters.
 */
public abstract class BaseMVPFragment extends app.fragment.base.NavigationFragment implements LoaderAccess {
  /** Статус presenter. */
  private enum PresenterState {
    /** Статус до первого применения onStart для вновь созданного presenter. */
    NONE,
    /** Активное состояние presenter. */
    STARTED,
    /** Фрагмент приостановлен. Presenter отработал onStop() */
    STOPPED
  }

  /** Основной Presenter реализующий логику представления данных */
  private DataPresenter presenter;
  /** Зарегистрированные Presenter. Освобождаются в {@code onDestroy} */
  private List<DataPresenter> registeredPresenters = new ArrayList<>();

  /** Статус presenter. NONE до первого запуска, STARTED после startPresenters, STOPPED после onStop */
  private PresenterState presenterState = PresenterState.NONE;

  @Override
  public androidx.loader.app.LoaderManager accessLoaderManager() {
    return getLoaderManager();
  }

  @Override
  public Context getContext() {
    // This is the hosting Activity, so it is null while the fragment is not attached.
    return getActivity();
  }

  public DataPresenter getPresenter() {
    // The main presenter is rebuilt lazily after a release. Registering it also brings it into the
    // fragment's current lifecycle state at once.
    if (needRecreatePresenter(presenter)) {
      presenter = createPresenter();
      registerPresenter(presenter);
    }
    return presenter;
  }

  public boolean needRecreatePresenter(DataPresenter aPresenter) {
    return PresenterHelper.isNullOrReleased(aPresenter);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // This call starts presenters early. The guard in startPresenters makes the following onResume
    // a no-op unless onStop came in between.
    startPresenters();
  }

  @Override
  public void onDestroy() {
    // Обнуляем, потом освобождаем, чтобы случайно не юзать
    DataPresenter p = presenter;
    presenter = null;
    if (p != null) {
      p.release();
    }
    // Each pass removes the head through unregisterPresenter. The loop ends only because that
    // removal happens.
    while(!registeredPresenters.isEmpty()) {
      DataPresenter registeredPresenter = registeredPresenters.get(0);
      unregisterPresenter(registeredPresenter);
      registeredPresenter.release();
    }
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    startPresenters();
  }

  /** Сохранение состояния всех зарегистрированных Presenter. */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    for (int i=0; i<registeredPresenters.size(); i++) {
      registeredPresenters.get(i).onSaveState(outState);
    }
  }

  /** Остановка всех зарегистрированных Presenter. */
  @Override
  public void onStop() {
    super.onStop();
    // Set before notifying, so any presenter registered from now on is stopped immediately by
    // registerPresenter.
    presenterState = PresenterState.STOPPED;
    for (int i=0; i<registeredPresenters.size(); i++) {
      registeredPresenters.get(i).onStop();
    }
  }

  /** Восстановление состояния всех зарегистрированных Presenter. */
  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    for (int i=0; i<registeredPresenters.size(); i++) {
      registeredPresenters.get(i).onRestoreState(savedInstanceState);
    }
  }
  
  /** 
   * Создание основного presenter.
   * */
  public abstract DataPresenter createPresenter();

  /** 
   * Запуск всех зарегистрированных Presenter. Вызывается из onAttach и onResume.
   * */
  protected void startPresenters() {
    // While already STARTED this does nothing, so each presenter gets a single onStart per start
    // cycle.
    if (PresenterState.STARTED.equals(presenterState)) {
      return;
    }
    presenterState = PresenterState.STARTED;
    
    for (int i = 0; i < registeredPresenters.size(); i++) {
      registeredPresenters.get(i).onStart();
    }
  }

  public void registerPresenter(DataPresenter aPresenter) {
    // Duplicates are ignored, so a presenter is never notified twice for one lifecycle event.
    if (registeredPresenters.contains(aPresenter)) {
      return;
    }
    registeredPresenters.add(aPresenter);
    // Если Fragment с Presenter уже запущен, то добавленный Presenter надо тоже запустить
    switch (presenterState) {
    case STARTED:
      aPresenter.onStart();
      break;
    case STOPPED:
      aPresenter.onStop();
      break;
    // NONE: this presenter gets its onStart from the next startPresenters call.
    default:
      break;
    }
  }

  public void unregisterPresenter(DataPresenter aPresenter) {
    // Removes the presenter without releasing it. Releasing stays the caller's job.
    registeredPresenters.remove(aPresenter);
  }

}
