/*
 * Holds two views of body measurements: a summary of bounds and a list of dated records. The
 * bounds are primitive floats, so an unset bound reads as 0.0f rather than null. The records keep
 * height, weight and bmi as strings, which must be parsed before they can be compared with those
 * bounds.
 */
package cc.dranevan.modle.physical;

import java.util.List;

public class ExpData {

    private QualityEntity quality;

    /**
     * Null until set; setPhysical keeps the caller's own list, so later changes to that list show
     * through getPhysical.
     */
    private List<PhysicalEntity> physical;

    public void setQuality(QualityEntity quality) {
        this.quality = quality;
    }

    public void setPhysical(List<PhysicalEntity> physical) {
        this.physical = physical;
    }

    public QualityEntity getQuality() {
        return quality;
    }

    public List<PhysicalEntity> getPhysical() {
        return physical;
    }

    /**
     * A bound of 0.0f cannot be told apart from one that was never set. If both height bounds are
     * unset, the check min_height <= h <= max_height passes only for h = 0.
     */
    public static class QualityEntity {
        private float max_bmi;
        private float min_bmi;
        private float max_height;
        private float min_height;
        private float max_weight;
        private float min_weight;

        public float getMax_bmi() {
            return max_bmi;
        }

        public void setMax_bmi(float max_bmi) {
            this.max_bmi = max_bmi;
        }

        public float getMin_bmi() {
            return min_bmi;
        }

        public void setMin_bmi(float min_bmi) {
            this.min_bmi = min_bmi;
        }

        public float getMax_height() {
            return max_height;
        }

        public void setMax_height(float max_height) {
            this.max_height = max_height;
        }

        public float getMin_height() {
            return min_height;
        }

        public void setMin_height(float min_height) {
            this.min_height = min_height;
        }

        public float getMax_weight() {
            return max_weight;
        }

        public void setMax_weight(float max_weight) {
            this.max_weight = max_weight;
        }

        public float getMin_weight() {
            return min_weight;
        }

        public void setMin_weight(float min_weight) {
            this.min_weight = min_weight;
        }
    }

    /**
     * Values are strings, and comparing "9.5" with "10.2" as text puts "10.2" first. Parse them
     * with Float.parseFloat before comparing them with each other or with QualityEntity bounds.
     */
    public static class PhysicalEntity {
        private String date;
        private String height;
        private String weight;
        private String bmi;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getBmi() {
            return bmi;
        }

        public void setBmi(String bmi) {
            this.bmi = bmi;
        }
    }
}
