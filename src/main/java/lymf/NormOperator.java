/*
 * Divides a column's sum over a lymph's germinal centers by the lymph's area. A null lymph or a
 * zero result gives an empty cell.
 */
package lymf;

public class NormOperator implements LymphOperator {

    @Override
    public String operation(Lymph lymph, String header) {
        if (lymph == null) {
            return "";
        }

        Double sum = 0.0;
        for (GerminalCenter gc : lymph.getGerminalCenters()) {
            if(gc.getValues().get(header) == null) { System.out.println("Error, missing header in GC file"); continue; }
            sum += gc.getValues().get(header);
        }

        Double norm = sum / lymph.getArea();
        return norm == 0 ? "" : Double.toString(norm);
    }
}
