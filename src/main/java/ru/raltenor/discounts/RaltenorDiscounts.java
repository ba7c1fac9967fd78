package ru.raltenor.discounts;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.service.RequestHelper;
import ru.raltenor.discounts.service.local.InitDiscountsResultCallback;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.discounts.utils.AlertDialogUtils;
import ru.raltenor.discounts.ux.base.BaseVisibleFragmentActivity;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsCatDashboardActivity;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsTabletActivity;

/**
 * API - точка доступа к модулю для отображения скидок.
 * Предоставляет возможность инициализации модуля и запуск интерфейса приложения с помощью метода
 * {@link RaltenorDiscounts#showDiscounts(androidx.fragment.app.FragmentActivity, Options)}
 *
 *
 *Порядок инициализации модуля.
 *<pre>
 *{@code RaltenorDiscounts.Options discountsOptions = new RaltenorDiscounts.Options(BuildConfig.DEBUG, BuildConfig.IB_MOBILE_BASE_URL,
 *                                                                                                      uid, BuildConfig.LIBRARY_PACKAGE_NAME);
 *
 *RaltenorDiscounts.initDiscounts(discountsOptions);}
 *</pre>
 * Запуск интерфейса модуля со скидками
 *<pre>
 *{@code  RaltenorDiscounts.showDiscounts(activity, discountsOptions);}
 *</pre>
 */
public final class RaltenorDiscounts {

	/**
	 * Set to true by initDiscounts and never reset in this class.
	 */
	public static boolean isInitialised = false;

	private RaltenorDiscounts() {
	}

	/**
	 * Базовые опции для инициализации модуля.
	 * uid - уникальный идентификатор устройства/пользователя
	 * debug - флаг, определяющий режим отладки
	 * baseUrl - базовый адрес, по которому доступно API
	 */
	public static class Options {

		// Уникальный идентификатор пользователя
		final String uid;
		// Флаг режима отладчика
		public static boolean DEBUG = false;
		// Цвет иконок в шапке приложения
		final int colorIcon;
		// Адрес эндпоинта для обмена данными с сервером
		String discountsUrl;
		// Время обновления данных
		String discountsUpdateTime;
		// Версия файла с базой данных скидок
		int discountsFileVersion;
		// Адрес ContentProvider-а, через который модуль имеет доступ к данным
		String discountsAuthority;
		// Цвет иконок
		public static int iconColor = R.color.icon_default_color;
		//filter by cards
		public static boolean cardFilterEnabled = false;
		// resId стиля шапки приложения
		int discountsStyleResId;
		// resId стиля экрана
		public static int screenStyle;
		// иденитификатор устройства
		public static String applicationUid;

		/**
		 * Delegates to the constructor that also sets the static card filter flag.
		 */
		public Options(boolean DEBUG, String baseUrl, String resumeUid,
						String discountsAuthority, boolean _cardFilterEnabled, int discountsStyleResId) {

			this(DEBUG, baseUrl, resumeUid, discountsAuthority, _cardFilterEnabled, discountsStyleResId, R.color.icon_default_color);
		}

		public Options(boolean DEBUG, String baseUrl, String resumeUid,
						String discountsAuthority) {

			// Uses the default header style and icon color. The static cardFilterEnabled keeps its
			// previous value.
			this(DEBUG, baseUrl, resumeUid, discountsAuthority, R.style.Theme_Raltenor_ActionBar, R.color.icon_default_color);
		}


		public Options(boolean DEBUG, String baseUrl, String resumeUid,
						String discountsAuthority, int discountsStyleResId) {

			this(DEBUG, baseUrl, resumeUid, discountsAuthority, discountsStyleResId, R.color.icon_default_color);
		}

		/**
		 * Only this constructor and the next one set discountsUpdateTime. The others leave it null
		 * and discountsFileVersion 0.
		 */
		public Options(boolean DEBUG, String baseUrl, String resumeUid, String discountsAuthority,
								 String discountsUpdateTime, int discountsFileVersion, int discountsStyleResId) {

			this(DEBUG, baseUrl, resumeUid, discountsAuthority, discountsUpdateTime, discountsFileVersion, discountsStyleResId, R.color.icon_default_color);
		}

		public Options(boolean DEBUG, String baseUrl, String resumeUid, String discountsAuthority,
								 String discountsUpdateTime, int discountsFileVersion, int discountsStyleResId, int discountsColorIcon) {

			// DEBUG is static, so every constructor overwrites the process-wide flag. The last
			// Options built decides it, even if never passed to initDiscounts.
			Options.DEBUG = DEBUG;
			this.uid = resumeUid;
			this.colorIcon = discountsColorIcon;
			this.discountsUrl = baseUrl;
			this.discountsAuthority = discountsAuthority;
			this.discountsUpdateTime = discountsUpdateTime;
			this.discountsFileVersion = discountsFileVersion;
			this.discountsStyleResId = discountsStyleResId;
		}

		public Options(boolean DEBUG, String baseUrl, String resumeUid, String discountsAuthority, int discountsStyleResId, int discountsColorIcon) {

			Options.DEBUG = DEBUG;
			this.uid = resumeUid;
			this.colorIcon = discountsColorIcon;
			this.discountsUrl = baseUrl;
			this.discountsAuthority = discountsAuthority;
			this.discountsStyleResId = discountsStyleResId;
		}

		/**
		 * The only constructor that changes the static cardFilterEnabled. The others leave the
		 * last value in place.
		 */
		public Options(boolean DEBUG, String baseUrl, String resumeUid, String discountsAuthority,
								 boolean _cardFilterEnabled, int discountsStyleResId, int discountsColorIcon) {

			Options.DEBUG = DEBUG;
			Options.cardFilterEnabled = _cardFilterEnabled;
			this.uid = resumeUid;
			this.colorIcon = discountsColorIcon;
			this.discountsUrl = baseUrl;
			this.discountsAuthority = discountsAuthority;
			this.discountsStyleResId = discountsStyleResId;
		}
	}

	/**
	 * Режим использования модуля - запуск кэгорий скидок
	 *
	 * @param activity
	 *            - активность, которая будет являться родительской для всех
	 *            формируемых Activity
	 * @param options
	 *            дополнительные параметры конфигурации
	 */
	public static void showDiscounts(final FragmentActivity activity,
									 final Options options) {

		// инициализация параметров
		initDiscounts(options);
		// установка дополнительных параметров
		LocalService.DISCOUNTS_UPDATE_TIME = options.discountsUpdateTime;
		// screenStyle is set only here and not in initDiscounts, so it holds the style from the
		// latest showDiscounts call. All settings are applied before the database check, so both
		// launch paths see them.
		Options.screenStyle = options.discountsStyleResId;

		// если БД не загружена - начать загрузку
		if (!LocalService.isActualDiscountsDB(activity)) {
			// The category screen opens only after loading succeeds. On failure the message is
			// shown in an error dialog instead.
			LocalService.startInitDiscountsWithDialog(activity,
					new InitDiscountsResultCallback() {

						@Override
						public void onSuccess() {
							// запуск категорий
							startDiscountsCatActivity(activity);
						}

						@Override
						public void onError(final String message) {
							AlertDialogUtils.showError(activity, message);
						}
					});
		} else {
			// запуск категорий
			startDiscountsCatActivity(activity);
		}
	}

	/**
	 * Инициализация модуля со скидками
	 *
	 * @param options
	 *            - параметры инициализации модуля
	 */
	public static void initDiscounts(final Options options) {
		// Адрес ContentProvider-а, через который модуль имеет доступ к данным
		DiscountsProvider.setContentAuthority(options.discountsAuthority);
		// Адрес эндпоинта для обмена данными с сервером
		RequestHelper.BASE_URL = options.discountsUrl;
		// Флаг, что модуль инициализирован
		isInitialised = true;
		// Код стиля
		BaseVisibleFragmentActivity.styleResId = options.discountsStyleResId;
		//Цвет иконок в шапке приложения
		Options.iconColor = options.colorIcon;
		//Уникальный идентификатор пользователя
		Options.applicationUid = options.uid;
	}

	/**
	 * The tablet screen is used when either the sw600 or the sw720 resource flag is true.
	 * Otherwise the phone dashboard opens.
	 */
	private static void startDiscountsCatActivity(FragmentActivity activity) {
		Resources res = activity.getResources();
		boolean isTablet = res.getBoolean(R.bool.screen_size_sw600)
				|| res.getBoolean(R.bool.screen_size_sw720);

		if (isTablet) {
			DiscountsTabletActivity.start(activity);
		} else {
			DiscountsCatDashboardActivity.start(activity);
		}
	}

}
