package ru.raltenor.discounts.ux.base;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.BumBumAnimation;
import ru.raltenor.discounts.utils.AmountUtils;
import ru.raltenor.discounts.utils.ParserUtils;

/**
 * Дополнительный функционал для операций с данными  внутри вкладок
 */
public abstract class BaseFragmentUtils extends BaseFragmentMessageBox {

    /** Делегирует BaseFragmentActivity.aq для вью  */
    public static AQuery aq(View view) {
        return BaseFragmentActivity.aq(view);
    }

    /** Показать текст в TextView с этим id, а пустой текст скрыть */
    public static void setTextOrGone(View root, int id, String text) {
        TextView textView = (TextView) root.findViewById(id);
        textView.setText(text);
        // TextUtils.isEmpty treats null as empty, so null text also hides the view. The id must
        // name a TextView under root.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Прокрутить ScrollView к вью и анимировать её.
     * @param view вью, к которой выполнить скролл
     */
    public static void scrollAndAnimate(View view) {
        scrollAndAnimate(view, new BumBumAnimation());
    }

    /**
     * Операция очищения числа от нулей.
     * @param amount - значение суммы для обработки
     */
    public String cleanNumber4zeros(Double amount) {
        // getActivity() is null once the fragment is detached, and it is passed on as is.
        return AmountUtils.cleanNumber4zeros(getActivity(), amount);
    }

    /**
     * Форматирование значения суммы
     * @param amount - значение суммы для обработки
     */
    public String cleanNumberDouble(Double amount) {
        return AmountUtils.cleanNumberDouble(getActivity(), amount);
    }

    /**
     * Форматирование значения суммы.
     * @param amount - значение для обработки
     * @param trim - флаг, передаваемый в AmountUtils.cleanNumberDouble
     */
    public String cleanNumberString(Double amount, boolean trim) {
        return AmountUtils.cleanNumberDouble(getActivity(), amount, trim);
    }

    //===========================================================================
    // read data from cursor

    /** Получить значение столбца с типом double из бд*/
    protected Double getColumnDbl(Cursor c, String n) {
        return ParserUtils.getColumnDbl(c, n);
    }

    /** Получить значение столбца с типом integer из бд*/
    protected int getColumnInt(Cursor c, String n) {
        return ParserUtils.getColumnInt(c, n);
    }

    /** Получить значение столбца с типом long из бд*/
    protected long getColumnLong(Cursor c, String n) {
        return ParserUtils.getColumnLong(c, n);
    }

    /** Получить значение столбца с типом string из бд*/
    public String getColumnStr(Cursor cursor, String columnName) {
        return ParserUtils.getColumnStr(cursor, columnName);
    }

    /** Правило для обрезки номера счета */
    public String trimAccountNumber(String number, int startMask) {
        return AmountUtils.trimAccountNumber(number, startMask);
    }

    /**
     * Прокрутить ScrollView к вью и анимировать её.
     * @param view вью, к которой выполнить скролл
     * @param animation - анимация, запускаемая после скролла (может быть null)
     */
    public static void scrollAndAnimate(final View view, final Animation animation) {
        // Posting defers the work until after layout, so getTop and getHeight hold measured
        // values.
        view.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread and sleeps up to 10 × 10 ms, about 100 ms, waiting
                // for the view to become visible. After that it continues anyway.
                for (int i = 0; i < 10 && view.getVisibility() != View.VISIBLE; i++) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {  }
                }
                View scroll = view;
                // offset adds up getTop of each ancestor below the nearest ScrollView, which gives
                // the view's top inside the scroll content. For example, top 40 inside a
                // LinearLayout at top 300 gives an offset of 340.
                float offset = scroll.getTop();
                while (scroll.getParent() != null && scroll.getParent() instanceof View) {
                    scroll = (View) scroll.getParent();
                    if (!(scroll instanceof ScrollView)) {
                        offset += scroll.getTop();
                        continue;
                    }
                    int marginTop = scroll.getResources().getDimensionPixelSize(R.dimen.padding_large);
                    int scrollY = scroll.getScrollY();
                    int screenHeight = scroll.getHeight();
                    int errorHeight = marginTop + view.getHeight();
                    // если вью не попадает в видимую область, то скроллит к ней
                    boolean isInLowerHalfOfScreen = marginTop + scrollY < offset && offset < scrollY + screenHeight * 0.75f;
                    boolean isFullViewCanBeScrolled = errorHeight + offset < scrollY + screenHeight;
                    if (!(isInLowerHalfOfScreen && isFullViewCanBeScrolled)) {
                        float scrollPadding = offset - marginTop;
                        ((ScrollView) scroll).smoothScrollTo(0, (int) scrollPadding);
                    }
                    // Only the nearest ScrollView is used. Without one, nothing scrolls and only
                    // the animation runs.
                    break;
                }
                if (animation != null) {
                    view.startAnimation(animation);
                }
            }
        });
    }

    /**
     * Операция очищения числа от нулей.
     * @param amountStr - значение суммы для обработки(в строчном представлении)
     */
    public String cleanNumberString(String amountStr, boolean trim) {
        return AmountUtils.cleanNumberString(getActivity(), amountStr, trim);
    }

    /**
     * Операция очищения числа от нулей.
     * @param amountStr - значение суммы для обработки(в строчном представлении)
     */
    public String cleanNumberString(String amountStr) {
        return AmountUtils.cleanNumberString(getActivity(), amountStr);
    }
}
