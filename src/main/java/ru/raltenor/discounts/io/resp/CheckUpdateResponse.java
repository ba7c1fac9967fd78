/*
 * Response carrying an update-check result and an update size, plus the inherited error code and
 * description.
 */
package ru.raltenor.discounts.io.resp;

public class CheckUpdateResponse extends ErrorCodeHolder {
    public Boolean checkResult;
    public Long updateSize;
}
