package com.bratelin.model2;

import java.io.Serializable;

/**
 * 跳转中传递的数据
 */

public interface IBridgeData extends Serializable {
}
