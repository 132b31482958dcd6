/*
 * Password length counts UTF-16 units, so a character outside the basic plane counts as two.
 */
package bravevex.lonicera.util;

/**
 * 输入格式的检查
 */
public class ValidationUtils {

    /**
     * 6 to 32 characters without spaces.
     */
    public static boolean isValidPassword(String password) {
        return password.length() >= 6 && password.length() <= 32 && !password.matches(".*\\s.*");
    }
}
