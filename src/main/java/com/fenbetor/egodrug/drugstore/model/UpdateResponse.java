/*
 * Has no fields beyond serialVersionUID, so every instance serializes with no data.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 旧版更新检查（UpdateBean）的数据；没有界面读取其字段。
 */
public class UpdateResponse implements Serializable {
    private static final long serialVersionUID = 1L;
}
