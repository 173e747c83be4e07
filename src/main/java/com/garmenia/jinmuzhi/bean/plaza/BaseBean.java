/*
 * Serializable base type with a fixed version id and no fields or methods of its own.
 */
package com.garmenia.jinmuzhi.bean.plaza;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
