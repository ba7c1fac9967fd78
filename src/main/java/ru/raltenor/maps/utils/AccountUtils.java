/*
 * Builds one text block of accounts grouped by company, reading entries by index through
 * AccountGetter. Each run of consecutive entries with the same company starts with a company
 * header, unless hideCompanyName is set, and runs are separated by a blank line.
 */
package ru.raltenor.maps.utils;

import android.text.TextUtils;

public class AccountUtils {
    public static String getCompanyAccountsListFormatted (AccountGetter ag, boolean hideCompanyName) {
        StringBuffer sb = new StringBuffer();
        String lastCompanyName = "";
        for (int i=0;i< ag.getCount();++i) {
            if (!TextUtils.isEmpty(sb)) sb.append("\n");
            if (lastCompanyName.equals(ag.getCompany(i))) {
                sb.append(ag.getAccount(i));
            } else {
                // A company change adds this second newline, so companies A, A, B give
                // "A\na1\na2\n\nB\nb1".
                if (!TextUtils.isEmpty(sb)) sb.append("\n");
                if (!hideCompanyName)
                    sb.append(ag.getCompany(i)).append("\n");
                sb.append(ag.getAccount(i));
            }
            lastCompanyName = ag.getCompany(i);
        }

        return sb.toString();
    }
    public interface AccountGetter {
        String getCompany(int i);
        String getAccount(int i);
        int getCount();
    }
}
