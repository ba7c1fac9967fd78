/*
 * Debounces text edits. Each real change cancels the pending filter action and schedules a new one
 * from createLastApplyRunnable after a delay, one second by default, so only the last text typed
 * within the delay gets applied.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public abstract class TextWatcherDiscountFilter implements TextWatcher {

    private static final int DEFAULT_REQUEST_DALEY_MS = 1000;
    private Handler handler;
    private int delay;
    private Runnable lastApply;
    private String lastFilterText = "";

    //Конструкторы

    public TextWatcherDiscountFilter(){
        // The Handler binds to the looper of the constructing thread, which is where the delayed
        // runnables later run.
        this.handler = new Handler();
        delay = DEFAULT_REQUEST_DALEY_MS;
    }

    public TextWatcherDiscountFilter(int delay){
        this.handler = new Handler();
        this.delay = delay;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        String filterText = s.toString();
        // Since lastFilterText starts empty, an empty field schedules nothing until some text has
        // been entered.
        if(lastFilterText.equals(filterText)){
            //Текст не изменился, реального изменения нет.
            return;
        }
        lastFilterText = filterText;
        //Отменяем отложенное применение фильтра, если оно есть
        if(lastApply!=null){
            handler.removeCallbacks(lastApply);
        }
        //Создаем действия, которые реализуют изменение фильтра
        lastApply = createLastApplyRunnable(filterText);
        handler.postDelayed(lastApply,delay);
    }

    public abstract Runnable createLastApplyRunnable(String filterText);
}
