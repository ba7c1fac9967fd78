/*
 * Runs service requests for a view and delivers their events through LoaderAccess.post, holding
 * them back while the presenter is stopped. Each request gets a ServiceTaskCallback that sits in
 * activeTask until a result or error arrives. Events that come while stopped go into that
 * callback's ResultBuffer, and the callback joins stoppedTask until onStart replays the buffers.
 * Results implementing ClosableResult are tracked as a current and previous pair, so older ones
 * are closed as newer ones arrive, and release closes them all. After release, request,
 * requestClearQueue, getContext and getLoaderAccess throw, and late events are dropped.
 */
package ru.raltenor.base.mvp;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.raltenor.base.services.CallbackHandler;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.RequestService;
import ru.raltenor.base.services.ResultListener;
import ru.raltenor.base.services.handlers.BaseHandler;
import ru.raltenor.base.services.requests.BaseRequest;

/** Базовый класс Presenter доработанный для работы с RequestService */
public abstract class BasePresenter {
  private static final String TAG = "c";

  /**
   * Holds the events a callback receives while its presenter is stopped, with one lazily created
   * list per kind. A start is kept only as a flag, so several starts collapse into one.
   */
  private static class ResultBuffer implements ResultListener {

    private boolean startPending = false;

    private ArrayList results;
    private ArrayList progresses;
    private ArrayList<ReasonException> errors;

    @Override
    public void onResult(Object aResult) {
      if (results == null) {
        results = new ArrayList<>();
      }
      results.add(aResult);
    }

    @Override
    public void onStart() {
      startPending = true;
    }

    @Override
    public void onProgress(Object aProgress) {
      if (progresses == null) {
        progresses = new ArrayList<>();
      }
      progresses.add(aProgress);
    }

    @Override
    public void onError(ReasonException aReason) {
      if (errors == null) {
        errors = new ArrayList<>();
      }
      errors.add(aReason);
    }

    public void clearErrors() {
      if (errors == null) {
        return;
      }
      errors.clear();
    }

    public void clearProgresses() {
      if (progresses == null) {
        return;
      }
      progresses.clear();
    }

    public void clearResults() {
      if (results == null) {
        return;
      }
      results.clear();
    }

    public void clearStartPending() {
      startPending = false;
    }

    /**
     * The getters return a copy, or an empty list when nothing was buffered, so flushBuffer can
     * re-dispatch without walking the live list.
     */
    public Collection<ReasonException> getErrors() {
      if (errors == null) {
        return Collections.emptyList();
      }
      return new ArrayList<>(errors);
    }

    public Collection<Object> getProgresses() {
      if (progresses == null) {
        return Collections.emptyList();
      }
      return new ArrayList<>(progresses);
    }

    public Collection<Object> getResults() {
      if (results == null) {
        return Collections.emptyList();
      }
      return new ArrayList<>(results);
    }

    public boolean hasErrors() {
      return errors != null && !errors.isEmpty();
    }

    public boolean hasProgresses() {
      return progresses != null && !progresses.isEmpty();
    }

    public boolean hasResults() {
      return results != null && !results.isEmpty();
    }

    public boolean isStartPending() {
      return startPending;
    }

  }

  /**
   * Wraps one request's RequestCallback. It receives service events, which may come from another
   * thread, and either drops them, buffers them or posts them through the presenter's
   * LoaderAccess.
   */
  private static class ServiceTaskCallback implements ResultListener {

    private ResultBuffer buffer = new ResultBuffer();
    private BasePresenter presenter;
    private RequestCallback callback;

    public ServiceTaskCallback(BasePresenter aPresenter, RequestCallback aCallback) {
      callback = aCallback;
      presenter = aPresenter;
    }

    private void addToStopped() {
      if (presenter.stoppedTask.contains(this)) {
        return;
      }
      presenter.stoppedTask.add(this);
    }

    private void removeFromActive() {
      presenter.activeTask.remove(this);
    }

    @Override
    public void onResult(final Object aResult) {
      // A result ends the task, so it leaves activeTask before anything else happens.
      removeFromActive();
      // After release nothing will consume the result, so a closable one is closed here rather
      // than left open.
      if (presenter.isReleased()) {
        if (aResult instanceof ClosableResult) {
          ((ClosableResult)aResult).close();
        }
        return;
      }
      // While stopped, the result is kept in the buffer and this callback is queued in stoppedTask
      // for onStart to flush. It is not registered as closable until it is actually dispatched.
      if (presenter.isStopped()) {
        addToStopped();
        buffer.onResult(aResult);
        return;
      }
      // Registering before posting makes this result current and the former current one previous.
      // The posted task's closePreviousResult then runs after onFinish has consumed the new one.
      presenter.registerCloseableResult(aResult);
      presenter.getLoaderAccess().post(new Runnable() {
        @Override
        public void run() {
          // The release check is repeated inside the task because release can happen between
          // posting and running. The finally block makes closePreviousResult run even when
          // onFinish throws.
          try {
            if (!presenter.isReleased()) {
              callback.onFinish(aResult);
            }
          } finally {
            presenter.closePreviousResult();
          }
        }
      });
    }

    /**
     * Start and progress leave the task in activeTask; only a result or an error removes it.
     */
    @Override
    public void onStart() {
      if (presenter.isReleased()) {
        return;
      }

      if (presenter.isStopped()) {
        addToStopped();
        buffer.onStart();
        return;
      }

      presenter.getLoaderAccess().post(new Runnable() {
        @Override
        public void run() {
          callback.onStart();
        }
      });

    }

    @Override
    public void onProgress(final Object aProgress) {
      if (presenter.isReleased()) {
        return;
      }

      if (presenter.isStopped()) {
        addToStopped();
        buffer.onProgress(aProgress);
        return;
      }

      presenter.getLoaderAccess().post(new Runnable() {
        @Override
        public void run() {
          callback.onProgress(aProgress);
        }
      });
    }

    @Override
    public void onError(final ReasonException aReason) {
      // As in onResult, an error ends the task. The reason is delivered only if the presenter is
      // still unreleased when the posted task runs.
      removeFromActive();
      if (presenter.isReleased()) {
        return;
      }

      if (presenter.isStopped()) {
        addToStopped();
        buffer.onError(aReason);
        return;
      }

      presenter.getLoaderAccess().post(new Runnable() {
        @Override
        public void run() {
          if (!presenter.isReleased()) {
            callback.onError(aReason);
          }
        }
      });
    }

    /**
     * Replays buffered events through the normal handlers, which now post them because onStart
     * clears stopped first. Delivery is grouped by kind rather than by arrival: start, then
     * progresses, results and errors. For example, a progress buffered after a result is still
     * delivered before it.
     */
    public void flushBuffer() {
      if (buffer.isStartPending()) {
        onStart();
        buffer.clearStartPending();
      }

      if (buffer.hasProgresses()) {
        for (Object object : buffer.getProgresses()) {
          onProgress(object);
        }
        buffer.clearProgresses();
      }

      if (buffer.hasResults()) {
        for (Object object : buffer.getResults()) {
          onResult(object);
        }
        buffer.clearResults();
      }

      if (buffer.hasErrors()) {
        for (ReasonException reason : buffer.getErrors()) {
          onError(reason);
        }
        buffer.clearErrors();
      }
    }

  }

  /**
   * Список запущенных сервисов.
   */
  private List<ResultListener> activeTask = new ArrayList<>();
  /**
   * Список задач, получивших события пока Presenter был в stop. Их события копятся в ServiceTaskCallback до
   * вызова метода onStart
   */
  private List<ResultListener> stoppedTask = new ArrayList<>();

  /** Доступ для оповещения из отдельного потока */
  private LoaderAccess loaderAccess;
  /** Флаг что Presenter полностью освобождён */
  private boolean released = false;
  /** Флаг остановки Presenter и/или view хоста. */
  private boolean stopped = true;

  /** Текущий результат работы сервиса, подлежащий закрытию */
  private ClosableResult closableResult;
  /** Результат, предыдущий для текущего closableResult */
  private ClosableResult previousClosableResult;

  /**
   * aLoaderAccess supplies both the Context used to start services and the post target for
   * callback events. The presenter starts out stopped, so events that arrive before the first
   * onStart are buffered.
   */
  public BasePresenter(LoaderAccess aLoaderAccess) {
    super();
    loaderAccess = aLoaderAccess;
  }

  private boolean isReleased() {
    return released;
  }

  /**
   * Регистрация ресурса результата работы сервиса. Текущий результат становится предыдущим, а новый результат - текущим
   * 
   * @param aResult
   *          Новый результат работы сервиса
   */
  private void registerCloseableResult(Object aResult) {
    throwIfRelease();
    if (aResult == null) {
      return;
    }
    // Only ClosableResult values enter the chain. With results A, B and C in turn: after A,
    // current is A; after B, previous is A and current is B; after C, the hook runs, A is closed,
    // previous becomes B and current becomes C. At most two of them stay open here.
    if (aResult instanceof ClosableResult) {
      closePreviousResult();
      if (previousClosableResult != null) {
        previousClosableResult.close();
      }
      previousClosableResult = closableResult;
      closableResult = (ClosableResult)aResult;
    }
  }

  private void throwIfRelease() {
    if (released) {
      throw new RuntimeException("Presenter " + getClass().getSimpleName() + " was released.");
    }
  }

  /**
   * Subclass hook, called before each closable result is registered, after each posted onFinish,
   * and in release.
   */
  public abstract void closePreviousResult();

  /**
   * Closes only the current result; the previous one is left to registerCloseableResult and
   * release.
   */
  public void closeResult() {
    if (closableResult == null) {
      return;
    }
    closableResult.close();
    closableResult = null;
  }

  public Context getContext() {
    throwIfRelease();
    // Returns null when no LoaderAccess was given.
    return loaderAccess == null ? null : loaderAccess.getContext();
  }

  public LoaderAccess getLoaderAccess() {
    throwIfRelease();
    return loaderAccess;
  }

  public boolean isStopped() {
    return stopped;
  }

  protected abstract RequestService getService(Context aContext);

  protected abstract Intent createServiceIntent();

  /**
   * Clears stopped before flushing so that replayed events are posted rather than buffered again.
   * Tasks are taken from the head of stoppedTask one at a time until the list is empty.
   */
  public void onStart() {
    stopped = false;
    while (!stoppedTask.isEmpty()) {
      ResultListener listener = stoppedTask.remove(0);
      if (listener instanceof ServiceTaskCallback) {
        ((ServiceTaskCallback)listener).flushBuffer();
      }
    }
  }

  public void onStop() {
    stopped = true;
  }

  /**
   * Closes through the hook, then the previous and current results, and sets released last.
   * Callbacks check this flag, so events that arrive afterward are dropped, or closed if they are
   * closable results.
   */
  public void release() {
    closePreviousResult();
    if (previousClosableResult != null) {
      previousClosableResult.close();
      previousClosableResult = null;
    }
    closeResult();
    released = true;
  }

  /**
   * Запуск сервиса. События запроса передаются в aCallback через LoaderAccess.
   * 
   * @param aRequest
   *          Запрос по которому будет построена Услуга
   * @param aHandler
   *          Настройка работы услуги
   */
  public final void request(BaseRequest aRequest, BaseHandler aHandler, RequestCallback aCallback) {
    throwIfRelease();
    // The callback joins activeTask before the service is started.
    ServiceTaskCallback serviceCallback = new ServiceTaskCallback(this, aCallback);
    activeTask.add(serviceCallback);
    RequestService.startPrepared(getService(getContext()), getContext(), aRequest, aHandler, new CallbackHandler(serviceCallback), createServiceIntent());
  }

  /**
   * Works like request but calls the startPrepared overload that takes an extra 0 before the
   * intent; in both methods the task callback is wrapped in a CallbackHandler.
   */
  public final void requestClearQueue(BaseRequest aRequest, BaseHandler aHandler, RequestCallback aCallback) {
    throwIfRelease();
    ServiceTaskCallback serviceCallback = new ServiceTaskCallback(this, aCallback);
    CallbackHandler handler = new CallbackHandler(serviceCallback);
    activeTask.add(serviceCallback);
    Intent intent = createServiceIntent();
    RequestService.startPrepared(getService(getContext()), getContext(), aRequest, aHandler, handler, 0, intent);
  }

}
