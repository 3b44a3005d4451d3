/*
 * Writes Report.csv into the base folder as five titled tables in a fixed order: per-subject
 * totals, then the germinal-center average, sum and area-normalised tables, then each germinal
 * center's own values. The three summary tables differ only in the LymphOperator passed to
 * getOperationResultsForAllSubjects. All germinal-center tables share the column list from
 * getGcHeaders, with each column split into _L and _R cells. Tables are separated by a row holding
 * a single space, with two such rows before the last table. A side with no lymph gives empty
 * cells.
 */
package lymf;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ReportService {

    public static final String FILENAME_REPORT = "Report.csv";

    public static void createReport(List<Subject> subjects, String baseDir) throws IOException {
        // FileWriter opens without append, so an existing Report.csv is overwritten.
        File outFile = new File(baseDir + File.separator + FILENAME_REPORT);
        FileWriter fileWriter = new FileWriter(outFile);
        try (CSVWriter writer = new CSVWriter(fileWriter)) {
            createTotalTable(writer, subjects);
            // A row holding a single space separates one table from the next.
            writer.writeNext(new String[] {" "});

            createGcAvgTable(writer, subjects);
            writer.writeNext(new String[] {" "});

            createGcSumTable(writer, subjects);
            writer.writeNext(new String[] {" "});

            createGcNormTable(writer, subjects);
            writer.writeNext(new String[] {" "});

            writer.writeNext(new String[] {" "});
            createIndividualGcsTable(writer, subjects);
        }
    }

    private static void createTotalTable(CSVWriter writer, List<Subject> subjects) {
        writer.writeNext(new String[] {"Total"});
        writer.writeNext(new String[] {"subject", "L_Area", "R_Area", "L_Red", "R_Red", "L_Green", "R_Green", "L_NomRed", "R_NomRed", "L_NomGreen", "R_NomGreen"});
        for (Subject subject : subjects) {
            Lymph leftLymph = subject.getLeftLymph();
            Lymph rightLymph = subject.getRightLymph();
            // An absent side gives an empty cell, so subjects seen on one side only still get a
            // row.
            String leftArea = (leftLymph == null) ? "" : Double.toString(leftLymph.getArea());
            String rightArea = (rightLymph == null) ? "" : Double.toString(rightLymph.getArea());
            String leftRed = (leftLymph == null) ? "" : Integer.toString(leftLymph.getTotalRed());
            String rightRed = (rightLymph == null) ? "" : Integer.toString(rightLymph.getTotalRed());
            String leftGreen = (leftLymph == null) ? "" : Integer.toString(leftLymph.getTotalGreen());
            String rightGreen = (rightLymph == null) ? "" : Integer.toString(rightLymph.getTotalGreen());

            // An int divided by a double gives a double, so red 120 over area 40.0 is written as
            // "3.0". An area of 0 does not throw; it writes "Infinity", or "NaN" when the count is
            // also 0.
            String  L_NormRed = (leftLymph == null) ? "" : Double.toString( (leftLymph.getTotalRed()) / (leftLymph.getArea()) );
            String  R_NormRed = (rightLymph == null) ? "" : Double.toString( (rightLymph.getTotalRed()) / (rightLymph.getArea()) );
            String  L_NormGreen = (leftLymph == null) ? "" : Double.toString( (leftLymph.getTotalGreen()) / (leftLymph.getArea()) );
            String  R_NormGreen = (rightLymph == null) ? "" : Double.toString( (rightLymph.getTotalGreen()) / (rightLymph.getArea()) );


            writer.writeNext(new String[] { subject.getName(), leftArea, rightArea, leftRed, rightRed, leftGreen, rightGreen, L_NormRed, R_NormRed, L_NormGreen, R_NormGreen} );
        }
    }

    private static void createGcAvgTable(CSVWriter writer, List<Subject> subjects) {
        writer.writeNext(new String[] {"GC Average"});
        // Column names come from the first kept germinal center, looking at each subject's left
        // lymph, then its right lymph, in list order.
        Set<String> headerSet = getGcHeaders(subjects);
        // headerSet is the keySet of one germinal center's HashMap, so column order follows that
        // map's iteration order, not the file's. Every table reads the same unchanged map, so
        // columns line up across tables.
        String[] headers = headerSet.toArray(new String[headerSet.size()]);

        List<String> tableHeaders = new ArrayList<>();
        tableHeaders.add("Subjects");
        // Columns found only in other lymphs' files are not reported. A column missing from a
        // lymph makes the operators print an error and skip that germinal center.
        for (String header : headers) {
            tableHeaders.add(header + "_L");
            tableHeaders.add(header + "_R");
        }

        writer.writeNext(tableHeaders.toArray( new String[tableHeaders.size()] ) );

        LymphOperator avgOperator = new AvgOperator();
        // One row per subject, in the order of the subject list.
        writer.writeAll(getOperationResultsForAllSubjects(headers, subjects, avgOperator));
    }

    private static void createGcSumTable(CSVWriter writer, List<Subject> subjects) {
        writer.writeNext(new String[] {"GC Sum"});
        Set<String> headerSet = getGcHeaders(subjects);
        String[] headers = headerSet.toArray(new String[headerSet.size()]);

        List<String> tableHeaders = new ArrayList<>();
        tableHeaders.add("Subjects");
        for (String header : headers) {
            tableHeaders.add(header + "_L");
            tableHeaders.add(header + "_R");
        }

        writer.writeNext(tableHeaders.toArray( new String[tableHeaders.size()] ) );

        LymphOperator sumOperator = new SumOperator();
        writer.writeAll(getOperationResultsForAllSubjects(headers, subjects, sumOperator));
    }

    private static void createGcNormTable(CSVWriter writer, List<Subject> subjects) {
        // Each cell is a column's sum for one side divided by that lymph's area, computed by
        // NormOperator.
        writer.writeNext(new String[] {"GC Nom"});
        Set<String> headerSet = getGcHeaders(subjects);
        String[] headers = headerSet.toArray(new String[headerSet.size()]);

        List<String> tableHeaders = new ArrayList<>();
        tableHeaders.add("Subjects");
        for (String header : headers) {
            tableHeaders.add(header + "_L");
            tableHeaders.add(header + "_R");
        }

        writer.writeNext(tableHeaders.toArray( new String[tableHeaders.size()] ) );

        LymphOperator normOperator = new NormOperator();
        writer.writeAll(getOperationResultsForAllSubjects(headers, subjects, normOperator));
    }

    private static void createIndividualGcsTable(CSVWriter writer, List<Subject> subjects) {
        writer.writeNext(new String[] {"GC Individual"});
        Set<String> headerSet = getGcHeaders(subjects);
        String[] headers = headerSet.toArray(new String[headerSet.size()]);

        List<String> tableHeaders = new ArrayList<>();
        tableHeaders.add("Subjects");
        for (String header : headers) {
            tableHeaders.add(header + "_L");
            tableHeaders.add(header + "_R");
        }

        writer.writeNext(tableHeaders.toArray( new String[tableHeaders.size()] ) );
        // Unlike the summary tables, this one writes several rows per subject.
        writer.writeAll(getValuesForAllGCs(headers, subjects));
    }

    /**
     * The value names of the first kept GC; empty when no subject has one.
     */
    private static Set<String> getGcHeaders(List<Subject> subjects) {
        for (Subject subject : subjects) {
            // The left lymph of each subject is checked before its right lymph.
            for (Lymph lymph : new Lymph[] {subject.getLeftLymph(), subject.getRightLymph()}) {
                if (lymph != null && !lymph.getGerminalCenters().isEmpty()) {
                    // The map's live key set is returned, not a copy.
                    return lymph.getGerminalCenters().get(0).getValues().keySet();
                }
            }
        }
        return Collections.emptySet();
    }

    private static List<String[]> getOperationResultsForAllSubjects(String[] headers, List<Subject> subjects, LymphOperator operator) {
        List<String[]> result = new ArrayList<>();
        for (Subject subject : subjects) {
            List<String> resultList = new ArrayList<>();
            resultList.add(subject.getName());
            // Row layout is the name, then a left and a right cell for each header; headers [a, b]
            // give name, a_L, a_R, b_L, b_R.
            for (String header : headers) {
                resultList.add(operator.operation(subject.getLeftLymph(), header));
                resultList.add(operator.operation(subject.getRightLymph(), header));
            }
            result.add(resultList.toArray( new String[resultList.size()] ));
        }
        return result;
    }

    private static List<String[]> getValuesForAllGCs(String[] headers, List<Subject> subjects) {
        List<String[]> result = new ArrayList<>();
        for (Subject subject : subjects) {
            // The subject's name gets a row of its own above its germinal-center rows.
            result.add(new String[] {subject.getName()});
            int leftLymphSize = subject.getLeftLymph() == null ? 0 : subject.getLeftLymph().getGerminalCenters().size();
            int rightLymphSize = subject.getRightLymph() == null ? 0 : subject.getRightLymph().getGerminalCenters().size();
            // Rows run to the larger side's count. With 3 left and 1 right germinal centers, rows
            // 0 to 2 are written and right cells are empty from row 1.
            int maxNrGcs = Math.max(leftLymphSize, rightLymphSize);

            for (int i = 0; i < maxNrGcs; i++) {
                result.add(getGcRow(subject, i, headers));
            }
            result.add(new String[] {""});
        }
        return result;
    }

    private static String[] getGcRow(Subject subject, int i, String[] headers) {
        List<String> resultList = new ArrayList<>();
        // The first cell, under the "Subjects" heading, is the germinal center's zero-based index.
        resultList.add(Integer.toString(i));
        for (String header : headers) {
            String leftValue = "";
            String rightValue = "";
            // A null lymph, an index past that side's list, or a header absent from the map (its
            // null Double fails to unbox) all throw, and the cell is left empty.
            try {
                GerminalCenter leftLymphGerminalCenter = subject.getLeftLymph().getGerminalCenters().get(i);
                leftValue = Double.toString(leftLymphGerminalCenter.getValues().get(header));
            } catch (Exception e) {
                //ignore
            }
            try {
                GerminalCenter rightLymphGerminalCenter = subject.getRightLymph().getGerminalCenters().get(i);
                rightValue = Double.toString(rightLymphGerminalCenter.getValues().get(header));
            } catch (Exception e) {
                //ignore
            }
            resultList.add(leftValue);
            resultList.add(rightValue);
        }
        return resultList.toArray(new String[resultList.size()]);
    }
}
