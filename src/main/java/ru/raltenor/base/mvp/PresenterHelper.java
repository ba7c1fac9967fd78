package ru.raltenor.base.mvp;

/**
 * Вспомогательный класс для восстановления Presenter
 * 
 * @param <P>
 *          вид Presenter
 */
public class PresenterHelper<P extends DataPresenter> {

  /**
   * True for null or released presenters. Either one means a new presenter is needed.
   */
  public static boolean isNullOrReleased(DataPresenter aPresenter) {
    boolean isNull = aPresenter == null;
    return isNull || aPresenter.isReleased();
  }

}
