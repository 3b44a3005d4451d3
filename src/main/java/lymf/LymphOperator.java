/*
 * Turns one lymph's germinal-center values for a column into a report cell.
 */
package lymf;

public interface LymphOperator {
    String operation(Lymph lymph, String columnHeader);
}
