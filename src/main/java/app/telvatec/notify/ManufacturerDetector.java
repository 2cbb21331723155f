/*
 * Maps the device's Build.BRAND and Build.MANUFACTURER values to a lowercase family label. Both
 * values are trimmed and lowercased, then checked against a fixed, ordered series of families. The
 * first family matched by either value wins, and null means neither value matched anything.
 */
package app.telvatec.notify;

import android.os.Build;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/** Build.BRAND ve Build.MANUFACTURER değerlerinden üretici ailesini belirler. */
public abstract class ManufacturerDetector {
	/**
	 * Several brand aliases map to one family label; the lookup uses the trimmed, lowercased
	 * values.
	 */
	public static final Set<String> xiaomiBrands = SetsKt.setOf("xiaomi", "redmi", "poco");

	public static final Set<String> vivoBrands = SetsKt.setOf("vivo", "iqoo");

	/** Tanınan üretici ailesinin adını, tanınmıyorsa null döndürür. */
	public static String detectOem() {
		ArrayList<String> candidates = CollectionsKt.arrayListOf(Build.BRAND, Build.MANUFACTURER);
		// Pre-sized to the candidate count, which is two here; the 10 is only a fallback for
		// collections of unknown size.
		ArrayList<String> names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(candidates, 10));
		int index = 0;
		int size = candidates.size();
		while (index < size) {
			String candidate = candidates.get(index++);
			// Trimming and Locale.ROOT lowercasing make the match independent of stray whitespace
			// and of the device's locale.
			String trimmed = StringsKt.trim(candidate).toString();
			Locale locale = Locale.ROOT;
			names.add(trimmed.toLowerCase(locale));
		}
		// Families are tried in this order, so when brand and manufacturer fall into different
		// families, the earlier block decides. For example, if the second value matches the first
		// block and the first value matches a later one, the first block's label is returned.
		if (!names.isEmpty()) {
			for (String name : names) {
				if (xiaomiBrands.contains(name)) return "xiaomi";
			}
		}
		if (!names.isEmpty()) {
			for (String name : names) {
				if (Intrinsics.areEqual(name, "samsung")) return "samsung";
			}
		}
		if (!names.isEmpty()) {
			for (String name : names) {
				if (Intrinsics.areEqual(name, "realme")) return "realme";
			}
		}
		if (!names.isEmpty()) {
			for (String name : names) {
				if (Intrinsics.areEqual(name, "oneplus")) return "oneplus";
			}
		}
		if (!names.isEmpty()) {
			for (String name : names) {
				if (Intrinsics.areEqual(name, "oppo")) return "oppo";
			}
		}
		if (!names.isEmpty()) {
			for (String name : names) {
				if (vivoBrands.contains(name)) return "vivo";
			}
		}
		if (!names.isEmpty()) {
			for (String name : names) {
				if (Intrinsics.areEqual(name, "honor")) return "honor";
			}
		}
		if (!names.isEmpty()) for (String name : names) { if (Intrinsics.areEqual(name, "huawei")) return "huawei"; }
		// Reached only when neither value matches any family.
		return null;
	}

	/** The name HatipSmsPlugin and HatipCallsPlugin call detectOem by. */
	public static String detect() {
		// Plain alias that delegates straight to detectOem.
		return detectOem();
	}

	/**
	 * Wrapper around the Kotlin runtime's null-safe equality, so two nulls compare equal in the
	 * checks above.
	 */
	private static final class Intrinsics {
		private Intrinsics() {}

		static boolean areEqual(Object first, Object second) {
			return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
		}
	}
}
