/*
 * Builds the report's subject list from a base folder, where each subfolder whose name starts with
 * "C" holds the CSV exports of one lymph node. main calls getAllDirectories and then
 * parseFilesInDirectories. That method calls getLymph for each folder and groups the Lymphs into
 * Subjects by the first three characters of the folder name, and ReportService.createReport then
 * writes the result. getLymph reads germinal centers through parseFileForGCs and single totals
 * through parseFileForSingleValue, and both parsers try ',' as the CSV delimiter before ';'. An
 * IOException while reading is printed and leaves the rows read so far, or 0.0, instead of
 * stopping the run.
 */
package lymf;

import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LymfApplication {
    /**
     * getLymph compares these to each file name after lowercasing it, so they must stay lower case
     * for a file such as Counts_GCS.csv to be found.
     */
    public static final String FILENAME_COUNTS_GCS = "counts_gcs.csv";
    public static final String FILENAME_COUNTS_LN = "counts_ln.csv";
    public static final String FILENAME_COUNTS_IMAGE = "counts_image.csv";
    /**
     * Each area column has two accepted spellings. getLymph tries the second LN name only when the
     * first yields 0, and isAreaHeader accepts all four names regardless of case.
     */
    public static final String LN_AREA_COLUMN_NAME = "Math_LN_Area_Micron";
    public static final String LN_AREA_COLUMN_NAME2 = "Math_LN_Area_Microns";
    public static final String GC_AREA_COLUMN_NAME = "Math_GC_Area_Micron";
    public static final String GC_AREA_COLUMN_NAME2 = "Math_GC_Area_Microns";
    public static final String RED_COLUMN_NAME = "Children_Ki67cellsTotal_Count";
    public static final String GREEN_COLUMN_NAME = "Children_PD1cellsTotal_Count";
    /**
     * Matched ignoring case, so NaN and NAN also count as a missing measurement.
     */
    private static final String NAN = "nan";

    public static void main(String[] args) throws IOException {
        String baseDirName = args[0];
        File[] directories = getAllDirectories(baseDirName);
        List<Subject> subjects = parseFilesInDirectories(directories);
        ReportService.createReport(subjects, baseDirName);
        System.out.println(ReportService.FILENAME_REPORT + " created in "+ baseDirName);
    }

    private static List<Subject> parseFilesInDirectories(File[] directories) {
        List<Subject> parseResults = new ArrayList<>();
        for (File directory : directories) {
            // Folders are grouped by their first three characters, so C01L and C01R become one
            // subject named C01. A name shorter than three characters throws
            // StringIndexOutOfBoundsException.
            String subjectName = directory.getName().substring(0, 3);
            // The whole name is searched, including those first three characters, and L is tested
            // before R. A name containing both letters therefore counts as left, and with neither
            // letter the lymph is read but set on no side.
            boolean isLeft = directory.getName().contains("L");
            boolean isRight = directory.getName().contains("R");

            // A matching subject is taken out of the list and added back at the end below, so each
            // name appears once but moves to the end whenever another of its folders is read. For
            // example, folders C01L, C02L, C01R end as [C02, C01].
            Subject subject = getSubjectWithName(parseResults, subjectName);
            if (subject == null) {
                subject = new Subject();
                subject.setName(subjectName);
            }
            Lymph lymph = getLymph(directory);

            if (isLeft) {
                subject.setLeftLymph(lymph);
            } else if (isRight) {
                subject.setRightLymph(lymph);
            }

            parseResults.add(subject);
        }
        return parseResults;
    }

    private static File[] getAllDirectories(String baseDirName) {
        File baseDir = new File(baseDirName);
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname != null && pathname.isDirectory() && (pathname.getName().startsWith("C"));
            }
        };
        // listFiles returns null when baseDirName is not a readable directory. Its order is not
        // guaranteed, and that order also decides the subject order in the report.
        return baseDir.listFiles(fileFilter);
    }

    private static Lymph getLymph(File directory) {
        // A missing file keeps its default path, so reading it fails with an IOException.
        File countsGcsFile = new File(directory, FILENAME_COUNTS_GCS);
        File countsLnFile = new File(directory, FILENAME_COUNTS_LN);
        File countsImageFile = new File(directory, FILENAME_COUNTS_IMAGE);

        // Names are lowercased before matching, so any capitalisation is found. If two names
        // differ only by case, the one listed later is used.
        for (String fileName : directory.list()) {
            switch (fileName.toLowerCase()) {
                case FILENAME_COUNTS_GCS:
                    countsGcsFile = new File(directory.getAbsolutePath() + File.separator + fileName);
                    break;

                case FILENAME_COUNTS_LN:
                    countsLnFile = new File(directory.getAbsolutePath() + File.separator + fileName);
                    break;

                case FILENAME_COUNTS_IMAGE:
                    countsImageFile = new File(directory.getAbsolutePath() + File.separator + fileName);
                    break;
            }
        }

        Lymph lymph = new Lymph();
        List<GerminalCenter> germinalCenters = parseFileForGCs(countsGcsFile);
        lymph.setGerminalCenters(germinalCenters);
        // Red and green totals both come from counts_ln; the area comes from counts_image, looked
        // up under the second LN area name when the first gives 0.
        int totalGreen = (int)parseFileForSingleValue(countsLnFile, GREEN_COLUMN_NAME);
        lymph.setTotalGreen(totalGreen);
        // The (int) cast drops any fraction, so 12.9 becomes 12.
        int totalRed = (int)parseFileForSingleValue(countsLnFile, RED_COLUMN_NAME);
        lymph.setTotalRed(totalRed);
        double area = parseFileForSingleValue(countsImageFile, LN_AREA_COLUMN_NAME);
        // A failed read also yields 0, so the second name is tried in that case too.
        if (area == 0) {
            area = parseFileForSingleValue(countsImageFile, LN_AREA_COLUMN_NAME2);
        }
        lymph.setArea(area);
        return lymph;
    }


    /**
     * Returns the value under headerName in the first data row. When ',' finds no such header, the
     * whole file is re-read with ';'. A header missing under both, or an IOException, is printed
     * and 0.0 is returned.
     */
    private static double parseFileForSingleValue(File csvFile, String headerName) {
        CSVReader reader = null;
        Double value = 0.0;
        try {
            reader = new CSVReader(new FileReader(csvFile), ',');
            String[] headers = reader.readNext();
            List<String> headerNames = Arrays.asList(headers);
            // Only the first data row is read; any later rows are ignored.
            String[] values = reader.readNext();
            reader.close();

            // indexOf needs an exact, case-sensitive match, unlike isAreaHeader.
            int headerIndex = headerNames.indexOf(headerName);
            if (headerIndex == -1) {
                System.out.println("Failed to find header " + headerName + " in file " + csvFile.getAbsolutePath() + ". Trying with delimiter ';' insted of ','.");
                reader = new CSVReader(new FileReader(csvFile), ';');
                headers = reader.readNext();
                headerNames = Arrays.asList(headers);
                values = reader.readNext();
                reader.close();
                headerIndex = headerNames.indexOf(headerName);
            }

            if (headerIndex == -1) {
                System.out.println("Failed to find header " + headerName + " in file " + csvFile.getAbsolutePath() +
                        ". Tried both ',' and ';' but still no match. Did you forget to mark an area for the lymph?");
                return value;
            }

            // Only IOException is caught, so a file with no data row (values is null), a row
            // shorter than the header, or a non-numeric cell throws out through getLymph to main.
            String valueString = values[headerIndex];
            value = Double.parseDouble(valueString);

        } catch (IOException e) {
            System.out.println("Error occured in file " + csvFile.getAbsolutePath() + " for header " + headerName);
            e.printStackTrace();
        }
        return value;
    }

    private static List<GerminalCenter> parseFileForGCs(File csvFile) {
        CSVReader reader = null;
        List<GerminalCenter> germinalCenters = new ArrayList<>();
        try {
            reader = new CSVReader(new FileReader(csvFile), ',');
            String[] headers = reader.readNext();

            // The first reader is closed before the variable is replaced, because the finally
            // block only closes the last one assigned.
            if (headers.length < 5) {
                reader.close();
                reader = new CSVReader(new FileReader(csvFile), ';');
                headers = reader.readNext();
            }
            if (headers.length < 5) {
                // This Exception is caught below and printed, and the list is returned empty, so
                // the lymph gets no germinal centers.
                throw new Exception("Failed to find more than 5 headers in counts_gcs, should me many more. Check file " + csvFile + "For errors!");
            }

            String[] line;
            lines:
            while ((line = reader.readNext()) != null) {
                GerminalCenter gc = new GerminalCenter();
                Map<String, Double> values = new HashMap<>();
                // Cells are read by position. A row shorter than the header throws
                // ArrayIndexOutOfBoundsException, which the Exception handler catches, ending the
                // parse with the rows kept so far.
                for (int i = 0; i < headers.length; i++) {
                    String header = headers[i];
                    String value = line[i];
                    // With headers [Math_GC_Area_Micron, X], the row "0,5" is skipped, while
                    // "12.5,5" is kept as {Math_GC_Area_Micron=12.5, X=5.0}.
                    if ((isAreaHeader(header) && isZeroOrNan(value))
                            || value.equalsIgnoreCase(NAN)) {
                        continue lines; //if the area is zero or any value is NaN we do not include the GC in the average etc.
                    }
                    // A non-numeric cell throws NumberFormatException, which is caught below and
                    // ends the parse. A repeated header name keeps only its last value.
                    values.put(header, Double.parseDouble(value));
                }

                gc.setValues(values);
                germinalCenters.add(gc);
            }
        } catch (IOException e) {
            System.out.println("Error occured in file " + csvFile.getAbsolutePath());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return germinalCenters;
    }

    private static boolean headersIncludeArea(String[] headers) {
        List<String> headersList = Arrays.asList(headers);
        return headersList.contains(LN_AREA_COLUMN_NAME)
                || headersList.contains(LN_AREA_COLUMN_NAME2)
                || headersList.contains(GC_AREA_COLUMN_NAME)
                || headersList.contains(GC_AREA_COLUMN_NAME2);
    }

    private static boolean isZeroOrNan(String value) {
        // nan is tested first so that parseDouble never receives it; any other non-number throws
        // NumberFormatException to the caller.
        return value.equalsIgnoreCase(NAN) || Double.parseDouble(value) == 0;
    }

    private static boolean isAreaHeader(String header) {
        // Because LN names are included, an LN area column in counts_gcs also filters rows.
        return header.equalsIgnoreCase(LN_AREA_COLUMN_NAME)
                || header.equalsIgnoreCase(LN_AREA_COLUMN_NAME2)
                || header.equalsIgnoreCase(GC_AREA_COLUMN_NAME)
                || header.equalsIgnoreCase(GC_AREA_COLUMN_NAME2);
    }

    private static Subject getSubjectWithName(List<Subject> subjectList, String subjectName) {
        for (Subject subject : subjectList) {
            if (subject.getName().equals(subjectName)) {
                // Returning straight after the removal means the loop never continues over the
                // changed list.
                subjectList.remove(subject);
                return subject;
            }
        }
        return null;
    }


}
