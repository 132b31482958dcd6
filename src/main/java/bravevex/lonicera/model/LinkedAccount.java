package bravevex.lonicera.model;

import java.io.Serializable;

/**
 * 关联账户，例如信用卡的还款账户
 */
public class LinkedAccount implements Serializable {
}
