/*
 * Holds one entry per test item with its level thresholds per gender. A caller picks boy or girl,
 * then the grade's row, then reads the three limits.
 */
package cc.dranevan.modle.score;

import java.util.ArrayList;
import java.util.List;

/**
 * The level table (score_level_init): per item id, one [top, middle, pass] triple per grade for
 * boys and for girls, and the input rules of the item.
 */
public class ScoreToType {

    private List<ItemsEntity> items;

    public List<ItemsEntity> getItems() {
        return items;
    }

    public static class ItemsEntity {
        private int id;
        private String name;
        private int type;
        /**
         * Nested lists: the outer index is the grade row, and the inner list holds three Float
         * limits. For example, boy.get(0).get(2) is the pass limit of the first row.
         */
        private ArrayList<ArrayList<Float>> boy;
        private ArrayList<ArrayList<Float>> girl;
        /**
         * These four are read-only input settings returned as received. min and max are floats, so
         * fractional bounds fit.
         */
        private int isminus;
        private int decimal;
        private float min;
        private float max;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public ArrayList<ArrayList<Float>> getBoy() {
            return boy;
        }

        public ArrayList<ArrayList<Float>> getGirl() {
            return girl;
        }

        public int getIsminus() {
            return isminus;
        }

        public int getDecimal() {
            return decimal;
        }

        public float getMin() {
            return min;
        }

        public float getMax() {
            return max;
        }
    }
}
