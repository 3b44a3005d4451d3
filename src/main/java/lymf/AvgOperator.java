package lymf;

public class AvgOperator implements LymphOperator {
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

        // Mean over all germinal centers kept for this lymph; e.g. values 2, 4 and 6 give 4.0.
        Double avg = sum / lymph.getGerminalCenters().size();
        // A zero average, or a lymph with no germinal centers, is written as an empty cell.
        return sum == 0 ? "" : Double.toString(avg);
    }
}
