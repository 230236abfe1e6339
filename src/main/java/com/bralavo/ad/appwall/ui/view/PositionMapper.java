/*
 * Declares a mapping from one list position to another integer position.
 */
package com.bralavo.ad.appwall.ui.view;

/**
 * 位置映射接口
 *
 */
public interface PositionMapper {

    public int mapPosition(int position);
}
