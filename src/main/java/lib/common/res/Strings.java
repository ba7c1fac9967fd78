/*
 * Maps error-message string constants to the application's R.string resource ids. Code in this
 * package can then use them without importing the app's R class. Each value equals the matching
 * resource id, so it can be passed anywhere a string resource id is expected.
 */
package lib.common.res;

import ru.raltenor.maps.R;

/** Строки общих сообщений об ошибках (R.string приложения). */
public final class Strings {
    public static final int error_authorization_required = R.string.error_authorization_required;
    public static final int error_internal_server = R.string.error_internal_server;
    public static final int error_atempts_exceeded = R.string.error_atempts_exceeded;
    public static final int error_wrong_param = R.string.error_wrong_param;
    public static final int login_session_expired = R.string.login_session_expired;
    public static final int error_login_pass = R.string.error_login_pass;
    public static final int error_unsupported = R.string.error_unsupported;
    public static final int no_demo_content = R.string.no_demo_content;
    public static final int error_server_try_later = R.string.error_server_try_later;
    public static final int error_internet = R.string.error_internet;
    public static final int error_server_down = R.string.error_server_down;
    public static final int error_other = R.string.error_other;
}
