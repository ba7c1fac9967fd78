/*
 * The public setVmPolicy has an empty body, so calling it installs no StrictMode policy. The
 * private setVmPolicyGingerBread builds a VM policy that detects leaked SQLite objects, leaked
 * registration objects on API 16 and up (except on model GT-P5100), and file URI exposure on API
 * 18 and up; it logs and then kills the process on a violation, and it also sets a thread policy
 * that detects everything.
 */
package ru.raltenor.discounts.ux.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

public class VmPolicyInstaller {
    /**
     * Не использовать StrictMode
     */
    public static void setVmPolicy() {
    }

	private static boolean isLollipopOrMore() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * TargetApi only tells lint which API level this needs; the real guard is the SDK check in the
	 * caller.
	 */
	@TargetApi(16)
	private static void setDetectLeakedRegistrationObject(StrictMode.VmPolicy.Builder builder) {
		builder.detectLeakedRegistrationObjects();
	}

	@TargetApi(9)
	private static void setVmPolicyGingerBread() {
		StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
		if (isJellyBeanOrMore()) {
			// The GT-P5100 model is excluded from leaked-registration detection while it still
			// gets the other checks.
			if (!isModelGTP5100()) {
				setDetectLeakedRegistrationObject(vmPolicyBuilder);
			}
		}
		if (isJellyBeanMR2OrMore()) {
			setDetectFileUriExposure(vmPolicyBuilder);
		}
		vmPolicyBuilder.detectLeakedSqlLiteObjects();
		vmPolicyBuilder.penaltyLog();
		// penaltyDeath ends the process on any VM policy violation, after penaltyLog has written
		// it to the log.
		vmPolicyBuilder.penaltyDeath();
		StrictMode.setVmPolicy(vmPolicyBuilder.build());
		StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
		builder.detectAll();
		StrictMode.setThreadPolicy(builder.build());
	}

	private static boolean isModelGTP5100() {
		return "GT-P5100".equals(Build.MODEL);
	}

	@TargetApi(18)
	private static void setDetectFileUriExposure(StrictMode.VmPolicy.Builder builder) {
		builder.detectFileUriExposure();
	}

	private static boolean isJellyBeanMR2OrMore() {
		return Build.VERSION.SDK_INT >= 18;
	}

	private static boolean isLessThenGingerBread() {
		return Build.VERSION.SDK_INT < 9;
	}

	private static boolean isJellyBeanOrMore() {
		return Build.VERSION.SDK_INT >= 16;
	}

}
