/*
 * Replaces literal smiley tokens of the form "[s:N]" in text with image spans drawn from matching
 * drawable resources. The static block compiles each token into a quoted Pattern and maps it to
 * its drawable id, once per class load. addSmiles scans a Spannable for every pattern,
 * getSmiledText wraps plain text and runs addSmiles on it, and containsKey tests whether a string
 * holds any token. After the static block the map is only read, and every call shares it.
 */
package bbs.actoys.android.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import bbs.actoys.android.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileUtils {
	/**
	 * Token strings matched literally in text; each pairs with the drawable of the same suffix in
	 * the static block.
	 */
	public static final String ee_1 = "[s:1]";
	public static final String ee_2 = "[s:2]";
	public static final String ee_3 = "[s:3]";
	public static final String ee_4 = "[s:4]";
	public static final String ee_5 = "[s:5]";
	public static final String ee_6 = "[s:6]";
	public static final String ee_7 = "[s:7]";
	public static final String ee_8 = "[s:8]";
	public static final String ee_596 = "[s:596]";
	public static final String ee_597 = "[s:597]";
	public static final String ee_598 = "[s:598]";
	public static final String ee_599 = "[s:599]";
	public static final String ee_600 = "[s:600]";
	public static final String ee_601 = "[s:601]";
	public static final String ee_602 = "[s:602]";
	public static final String ee_603 = "[s:603]";
	public static final String ee_604 = "[s:604]";
	public static final String ee_605 = "[s:605]";
	public static final String ee_606 = "[s:606]";
	public static final String ee_607 = "[s:607]";
	public static final String ee_608 = "[s:608]";
	public static final String ee_609 = "[s:609]";
	public static final String ee_610 = "[s:610]";
	public static final String ee_612 = "[s:612]";
	public static final String ee_613 = "[s:613]";
	public static final String ee_614 = "[s:614]";
	public static final String ee_615 = "[s:615]";
	public static final String ee_618 = "[s:618]";
	public static final String ee_619 = "[s:619]";
	public static final String ee_620 = "[s:620]";
	public static final String ee_621 = "[s:621]";
	public static final String ee_622 = "[s:622]";
	public static final String ee_623 = "[s:623]";
	public static final String ee_624 = "[s:624]";
	public static final String ee_625 = "[s:625]";
	public static final String ee_626 = "[s:626]";
	public static final String ee_627 = "[s:627]";
	public static final String ee_628 = "[s:628]";
	public static final String ee_629 = "[s:629]";
	public static final String ee_630 = "[s:630]";
	public static final String ee_631 = "[s:631]";
	public static final String ee_632 = "[s:632]";
	public static final String ee_633 = "[s:633]";
	public static final String ee_634 = "[s:634]";
	public static final String ee_635 = "[s:635]";
	public static final String ee_636 = "[s:636]";
	public static final String ee_637 = "[s:637]";
	public static final String ee_638 = "[s:638]";

	/**
	 * Shared factory that turns any CharSequence into a Spannable for getSmiledText.
	 */
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	/**
	 * Keys are Pattern objects, which compare by identity, so the map is only iterated and never
	 * looked up by token; HashMap order means tokens are applied in no set order.
	 */
	private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

	static {
		addPattern(emoticons, ee_1, R.drawable.ee_1);
		addPattern(emoticons, ee_2, R.drawable.ee_2);
		addPattern(emoticons, ee_3, R.drawable.ee_3);
		addPattern(emoticons, ee_4, R.drawable.ee_4);
		addPattern(emoticons, ee_5, R.drawable.ee_5);
		addPattern(emoticons, ee_6, R.drawable.ee_6);
		addPattern(emoticons, ee_7, R.drawable.ee_7);
		addPattern(emoticons, ee_8, R.drawable.ee_8);
		addPattern(emoticons, ee_596, R.drawable.ee_596);
		addPattern(emoticons, ee_597, R.drawable.ee_597);
		addPattern(emoticons, ee_598, R.drawable.ee_598);
		addPattern(emoticons, ee_599, R.drawable.ee_599);
		addPattern(emoticons, ee_600, R.drawable.ee_600);
		addPattern(emoticons, ee_601, R.drawable.ee_601);
		addPattern(emoticons, ee_602, R.drawable.ee_602);
		addPattern(emoticons, ee_603, R.drawable.ee_603);
		addPattern(emoticons, ee_604, R.drawable.ee_604);
		addPattern(emoticons, ee_605, R.drawable.ee_605);
		addPattern(emoticons, ee_606, R.drawable.ee_606);
		addPattern(emoticons, ee_607, R.drawable.ee_607);
		addPattern(emoticons, ee_608, R.drawable.ee_608);
		addPattern(emoticons, ee_609, R.drawable.ee_609);
		addPattern(emoticons, ee_610, R.drawable.ee_610);
		addPattern(emoticons, ee_612, R.drawable.ee_612);
		addPattern(emoticons, ee_613, R.drawable.ee_613);
		addPattern(emoticons, ee_614, R.drawable.ee_614);
		addPattern(emoticons, ee_615, R.drawable.ee_615);
		addPattern(emoticons, ee_618, R.drawable.ee_618);
		addPattern(emoticons, ee_619, R.drawable.ee_619);
		addPattern(emoticons, ee_620, R.drawable.ee_620);
		addPattern(emoticons, ee_621, R.drawable.ee_621);
		addPattern(emoticons, ee_622, R.drawable.ee_622);
		addPattern(emoticons, ee_623, R.drawable.ee_623);
		addPattern(emoticons, ee_624, R.drawable.ee_624);
		addPattern(emoticons, ee_625, R.drawable.ee_625);
		addPattern(emoticons, ee_626, R.drawable.ee_626);
		addPattern(emoticons, ee_627, R.drawable.ee_627);
		addPattern(emoticons, ee_628, R.drawable.ee_628);
		addPattern(emoticons, ee_629, R.drawable.ee_629);
		addPattern(emoticons, ee_630, R.drawable.ee_630);
		addPattern(emoticons, ee_631, R.drawable.ee_631);
		addPattern(emoticons, ee_632, R.drawable.ee_632);
		addPattern(emoticons, ee_633, R.drawable.ee_633);
		addPattern(emoticons, ee_634, R.drawable.ee_634);
		addPattern(emoticons, ee_635, R.drawable.ee_635);
		addPattern(emoticons, ee_636, R.drawable.ee_636);
		addPattern(emoticons, ee_637, R.drawable.ee_637);
		addPattern(emoticons, ee_638, R.drawable.ee_638);

	}

	private static void addPattern(Map<Pattern, Integer> map, String smile, int resource) {
		// Pattern.quote is needed because '[' and ']' are regex metacharacters; unquoted, "[s:1]"
		// would be a character class matching a single 's', ':' or '1'.
		map.put(Pattern.compile(Pattern.quote(smile)), resource);
	}

	/**
	 * replace existing spannable with smiles
	 */
	public static boolean addSmiles(Context context, Spannable spannable) {
		boolean hasChanges = false;
		for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				boolean set = true;
				// An existing ImageSpan lying wholly inside the match is removed so the new one
				// replaces it; one reaching past either end sets set to false, leaving that match
				// untouched so a larger span is not split.
				for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
					if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end())
						spannable.removeSpan(span);
					else {
						set = false;
						break;
					}
				if (set) {
					hasChanges = true;
					VerticalImageSpan span = new VerticalImageSpan(context, entry.getValue());
					// Exclusive-exclusive flags keep text typed at either edge outside the smiley
					// span.
					spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		// True if at least one span was set; false when nothing matched or every match was blocked
		// by an overlapping span.
		return hasChanges;
	}

	public static Spannable getSmiledText(Context context, CharSequence text) {
		// Spans go onto a new Spannable copy, so the caller's text is not changed; the boolean
		// from addSmiles is ignored.
		Spannable spannable = spannableFactory.newSpannable(text);
		addSmiles(context, spannable);
		return spannable;
	}

	public static boolean containsKey(String key) {
		boolean b = false;
		for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
			// Uses find, not matches, so any occurrence counts: "hi [s:1]" returns true just as
			// the exact token does.
			Matcher matcher = entry.getKey().matcher(key);
			if (matcher.find()) {
				b = true;
				break;
			}
		}

		return b;
	}
}
