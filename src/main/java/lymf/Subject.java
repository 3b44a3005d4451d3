/*
 * Groups the left and right lymph of one subject under its folder-name prefix. Setting a side that
 * is already filled merges instead of replacing: the area and both totals are added and the new
 * germinal centers are appended. The Lymph passed first is the one kept and changed. For example,
 * left areas 2.5 and 1.5 from two folders give a left area of 4.0.
 */
package lymf;

public class Subject {
    private String name;
    private Lymph leftLymph;
    private Lymph rightLymph;

    public Lymph getLeftLymph() {
        return leftLymph;
    }

    public void setLeftLymph(Lymph lymph) {
        if (this.leftLymph != null) {
            //the subject already has a left lymph, so we add this one to it.
            this.leftLymph.setArea(this.leftLymph.getArea() + lymph.getArea());
            this.leftLymph.setTotalRed(this.leftLymph.getTotalRed() + lymph.getTotalRed());
            this.leftLymph.setTotalGreen(this.leftLymph.getTotalGreen() + lymph.getTotalGreen());
            // The germinal centers are appended to the list of the first Lymph, so NormOperator
            // later divides the combined sum by the combined area.
            this.leftLymph.getGerminalCenters().addAll(lymph.getGerminalCenters());
        } else {
            this.leftLymph = lymph;
        }
    }

    public Lymph getRightLymph() {
        return rightLymph;
    }

    public void setRightLymph(Lymph lymph) {
        if (this.rightLymph != null) {
            //the subject already has a right lymph, so we add this one to it.
            this.rightLymph.setArea(this.rightLymph.getArea() + lymph.getArea());
            this.rightLymph.setTotalRed(this.rightLymph.getTotalRed() + lymph.getTotalRed());
            this.rightLymph.setTotalGreen(this.rightLymph.getTotalGreen() + lymph.getTotalGreen());
            this.rightLymph.getGerminalCenters().addAll(lymph.getGerminalCenters());
        } else {
            this.rightLymph = lymph;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
