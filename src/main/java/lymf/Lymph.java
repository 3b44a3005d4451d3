/*
 * Holds one lymph node's values as set by LymfApplication.getLymph: its germinal centers, its
 * area, and its Ki67 (red) and PD1 (green) totals. Subject changes a held Lymph in place when it
 * merges a second folder for the same side.
 */
package lymf;

import java.util.List;

public class Lymph {
    private List<GerminalCenter> germinalCenters;
    private double area;
    private int totalGreen;
    private int totalRed;

    public int getTotalGreen() {
        return totalGreen;
    }

    public void setTotalGreen(int totalGreen) {
        this.totalGreen = totalGreen;
    }

    public int getTotalRed() {
        return totalRed;
    }

    public void setTotalRed(int totalRed) {
        this.totalRed = totalRed;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public List<GerminalCenter> getGerminalCenters() {
        return germinalCenters;
    }

    public void setGerminalCenters(List<GerminalCenter> germinalCenters) {
        this.germinalCenters = germinalCenters;
    }
}
