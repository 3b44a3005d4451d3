package lymf;

import java.util.Map;

/**
 * One germinal center: a kept row of counts_gcs.csv, its values keyed by column header.
 */
public class GerminalCenter {
    private Map<String, Double> values;

    public Map<String, Double> getValues() {
        return values;
    }

    public void setValues(Map<String, Double> values) {
        this.values = values;
    }
}
