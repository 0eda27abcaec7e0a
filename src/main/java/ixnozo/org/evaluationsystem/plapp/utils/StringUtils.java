/*
 * Null-tolerant checks and slicing for strings, plus a converter that maps each Chinese character
 * to the first letter of its pinyin through pinyin4j.
 */
package ixnozo.org.evaluationsystem.plapp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Null-safe string helpers and Chinese-to-pinyin initials.
 */
public class StringUtils {

    /**
     * null, "" 或全是空白
     */
    public static boolean isBlank(String str) {
        // trim removes leading and trailing characters up to U+0020, so a string made only of
        // spaces or tabs counts as blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(String str) {
        // Unlike isBlank, whitespace counts as content: " " is not empty.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String str1, String str2) {
        // Two nulls are equal; one null is never equal to a non-null string.
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Indices are clamped to the string; null gives null.
     */
    public static String substring(String str, int start, int end) {
        if (str == null) {
            return null;
        }
        // For example, substring("abc", -2, 10) clamps to 0 and 3 and gives "abc";
        // substring("abc", 2, 1) gives "".
        end = Math.min(end, str.length());
        start = Math.max(start, 0);
        return start >= end ? "" : str.substring(start, end);
    }

    /**
     * 汉字转拼音首字母 (小写), e.g. "张三a" -> "zsa"; other characters are kept, lower-cased.
     */
    public static String cn2FirstSpell(String chinese) {
        if (chinese == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            // pinyin4j returns null for characters with no reading, such as Latin letters and
            // digits; for a character with several readings the first one is used.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        // This also lower-cases the characters that were kept, so "A" becomes "a".
        return sb.toString().toLowerCase();
    }
}
