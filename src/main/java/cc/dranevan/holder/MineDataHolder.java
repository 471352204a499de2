/*
 * Wraps one MineData value that is set at construction and only read afterwards, with null stored
 * as given.
 */
package cc.dranevan.holder;

import cc.dranevan.modle.mine.MineData;

public class MineDataHolder {

    private MineData mineData;

    public MineDataHolder(MineData mineData) {
        this.mineData = mineData;
    }

    public MineData getMineData() {
        return mineData;
    }
}
