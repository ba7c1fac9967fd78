package ru.raltenor.discounts.service;

/**
 * Запросы к серверу скидок: данные (все или изменения после time) и проверка обновления.
 */
public class RequestHelper {

    public static String BASE_URL;

    public static RequestBuilder newGetDiscounts(String time) {
        return new RequestBuilder(BASE_URL).addParam("time", time);
    }

    public static RequestBuilder newGetCheckDiscountsUpdate(String time) {
        return new RequestBuilder(BASE_URL + "check_discounts_update").addParam("time", time);
    }
}
