/*
 * Holds the selected card ids together with a comma-wrapped string form of each id, used to test
 * whether a comma-separated id list contains any selected card. readAsync loads ids from
 * preferences and compares them with the held ones regardless of order. Only when they differ does
 * it replace them through setLongIDs before notifying the callback.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;

import java.util.Arrays;

import ru.raltenor.discounts.utils.PrefsExchanger;
import ru.raltenor.discounts.utils.PrefsOptions;

public class SelectedCardsIds {
    private Long[] longIDs;
    private String[] stringIdsWithComma;
    /**
     * Проверяет, содержится ли одно из значений searchPattern как подстрока в equalSymbol
     * @param searchPattern массив строк  с id
     * @param equalSymbol строка, в которой выполняется поиск
     */
    public static boolean containOneOfItem(String[] searchPattern, String equalSymbol){
        if(searchPattern!=null&&equalSymbol!=null){
            for(int i=0;i<searchPattern.length;i++){
                //Если в разделителе содержится запятая, то только через contains
                if(searchPattern[i].contains(",")){
                    if(equalSymbol.contains(searchPattern[i])){
                        return true;
                    }
                }else {
                    if(equalSymbol.contains(","+searchPattern[i]+",")){
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private String[]getStringIdsWithComma(){
        return stringIdsWithComma;
    }

    public boolean compare(Long[] newValues){
        if(newValues!=null&&newValues.length>1){
            try {
                // Both arrays are sorted in place so that, for example, {2,1} and {1,2} compare
                // equal. Exceptions from sorting are ignored and the arrays are compared in their
                // current order. Two null arrays compare equal, but a single null does not.
                Arrays.sort(newValues);
            }catch(Exception e){
            }
        }
        if(longIDs!=null){
            try {
                Arrays.sort(longIDs);
            }catch(Exception e){
            }
        }
        return Arrays.equals(longIDs, newValues);
    }

    public boolean containedIn(String value){
        String[] checkedArray = getStringIdsWithComma();
        return containOneOfItem(checkedArray, value);
    }

    public Long[] getLongIDs(){
        return longIDs;
    }

    public boolean isEmpty(){
        return longIDs == null||longIDs.length==0;
    }

    public void setLongIDs(Long[] leftLongIds){
        longIDs = leftLongIds;
        // Cleared first so that a null id array leaves no stale strings; containedIn then returns
        // false.
        stringIdsWithComma = null;
        if(longIDs==null){
            return;
        }
        stringIdsWithComma = new String[longIDs.length];
        for(int i=0;i<longIDs.length;i++){
            stringIdsWithComma[i] = "," + longIDs[i] + ",";
        }
    }

    public interface ReadAsyncCallback{
        void backgroundActionWhenNotEquals();
        void backgroundActionWhenEquals();
    }
    /**
     * Читает из настроек приложения идентификаторы карт
     * @param callback действия при условии сравнения прочитанного массива идентификаторы с текущими
     */
    public void  readAsync(Context context, final ReadAsyncCallback callback){
        PrefsOptions.readSelectedCardsIdsAsync(context,new PrefsExchanger.ExchangerCallback<Long[]>(){
            @Override
            public void backgroundResult(Long[] result) {
                if(!compare(result)){
                    // setLongIDs keeps this same array reference, already sorted in place by
                    // compare.
                    setLongIDs(result);
                    //Данные изменились, надо перечитать представление
                    callback.backgroundActionWhenNotEquals();
                }else {
                    callback.backgroundActionWhenEquals();
                }

            }
        });
    }
}
