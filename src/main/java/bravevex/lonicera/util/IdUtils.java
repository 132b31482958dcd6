/*
 * Each call returns a new random UUID in its string form.
 */
package bravevex.lonicera.util;

import java.util.UUID;

/**
 * 生成唯一标识
 */
public class IdUtils {

    public static String newId() {
        return UUID.randomUUID().toString();
    }
}
