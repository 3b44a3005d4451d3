package lymf;

public class AvgOperator implements LymphOperator {
    @Override
    public String operation(Lymph lymph, String header) {
        if (lymph == null) {
            return "";
        }

        Double sum = 0.0;
        for (GerminalCenter gc : lymph.getGerminalCenters()) {
            if(gc.getValues() == null) { System.out.println("Error, missing header in GC file"); }
            sum += gc.getValues().get(header);
        }

        // Mean over all germinal centers kept for this lymph; e.g. values 2, 4 and 6 give 4.0.
        Double avg = sum / (double) lymph.getGerminalCenters().size();
       // A zero average is written as an empty cell.
       return avg.doubleValue() == 0 ? "" : Double.toString(avg.doubleValue());
    }
}
