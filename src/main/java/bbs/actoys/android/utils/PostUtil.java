package bbs.actoys.android.utils;

public class PostUtil {
	private static final String URL_START_1 = "http://bbs.forum.example/read.php";
	private static final String URL_START_2 = "http://bbs.test.forum.example/read.php";
	private static final String TID_1 = "tid-";
	private static final String TID_2 = "tid=";

	public static String getTid(String cont) {
		String tid = null;
		if (AppUtils.isEmpty(cont))
			return null;
		// Only thread URLs on these two hosts are parsed; any other text gives null.
		if (!cont.startsWith(URL_START_1) && !cont.startsWith(URL_START_2))
			return null;

		// Tries the "tid-" form first, where the id runs up to the next '.', then "tid=", where
		// the id is the digits that follow.
		int p = cont.indexOf(TID_1);
		if (p > 0) {
			int dot = cont.indexOf(".", p + TID_1.length());
			if (dot > 0) {
				return cont.substring(p + TID_1.length(), dot);
			}
		}

		p = cont.indexOf(TID_2);
		if (p > 0) {
			int end = p + TID_2.length();
			while (end < cont.length() && Character.isDigit(cont.charAt(end)))
				end++;
			if (end > p + TID_2.length()) {
				tid = cont.substring(p + TID_2.length(), end);
			}
		}

		return tid;
	}
}
