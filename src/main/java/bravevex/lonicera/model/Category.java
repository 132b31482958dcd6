/*
 * Holds a category's id and name, with no logic of its own.
 */
package bravevex.lonicera.model;

/**
 * 收支分类
 */
public class Category {
    public long id;
    public String name;
}
