/*
 * Adds up a column over a lymph's germinal centers, skipping any without it. A null lymph or a
 * zero total gives an empty cell.
 */
package lymf;

public class SumOperator implements LymphOperator {
    @Override
    public String operation(Lymph lymph, String header) {
        if(lymph == null) {
            return "";
        }

        Double sum = 0.0;
        for (GerminalCenter gc : lymph.getGerminalCenters()) {
            if(gc.getValues().get(header) == null) { System.out.println("Error, missing header in GC file"); continue; }
            sum += gc.getValues().get(header);
        }
        return sum == 0 ? "" : Double.toString(sum);
    }
}
