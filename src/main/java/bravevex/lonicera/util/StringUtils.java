package bravevex.lonicera.util;

/**
 * 字符串处理
 */
public class StringUtils {

    /**
     * The text with zeros put in front up to the length; a longer text is kept whole.
     */
    public static String fixLength(String text, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            builder.append('0');
        }
        return builder.append(text).toString();
    }

    /**
     * The text with all but its first and last quarter starred, e.g. "ann@mail.com" becomes
     * "ann******com"; null stays null.
     */
    public static String mask(String text) {
        if (text == null) {
            return null;
        }
        int keep = text.length() / 4;
        StringBuilder builder = new StringBuilder(text.substring(0, keep));
        for (int i = keep; i < text.length() - keep; i++) {
            builder.append('*');
        }
        return builder.append(text.substring(text.length() - keep)).toString();
    }
}
