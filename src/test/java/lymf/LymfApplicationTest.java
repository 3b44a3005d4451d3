/*
 * Each test builds subject folders of CSV input under a temporary base folder, runs
 * LymfApplication.main on it and parses the Report.csv it writes into rows held in report. A
 * titled table starts at a one-cell row holding its title, has its headers on the next row and its
 * subject rows after that. A row whose first cell is " " ends the subject rows. The lookup helpers
 * only work after run has filled report.
 */
package lymf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program on a small base folder and reads Report.csv back. C01 has both sides; C02's
 * left side is split over C02L and C02L2, whose files use ';'; X09L is no subject folder.
 */
public class LymfApplicationTest {
    /**
     * The first column is the GC area and the other four are counts, so each fixture row gives the
     * area first.
     */
    private static final String GCS_HEADER = "Math_GC_Area_Micron,A,B,C,D\n";
    /**
     * In the expected values the first column is reported as Red and the second as Green.
     */
    private static final String LN_HEADER = "Children_Ki67cellsTotal_Count,Children_PD1cellsTotal_Count\n";

    /**
     * A new folder is made for each test, so runProgram rebuilds the whole fixture before every
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<String[]> report;

    @Before
    public void runProgram() throws Exception {
        // C01L's zero-area and nan rows are left out, so its GCs are (2, 1) and (4, 3).
        write("C01L", "counts_gcs.csv", GCS_HEADER + "2,1,1,1,1\n0,5,5,5,5\n1,nan,1,1,1\n4,3,3,3,3\n");
        write("C01L", "counts_ln.csv", LN_HEADER + "10,20\n");
        write("C01L", "counts_image.csv", "Math_LN_Area_Micron\n4\n");
        write("C01R", "counts_gcs.csv", GCS_HEADER + "3,5,5,5,5\n");
        write("C01R", "counts_ln.csv", LN_HEADER + "6,3\n");
        write("C01R", "counts_image.csv", "Math_LN_Area_Micron\n2\n");
        // C02L gets one GC with A=1 and area 2, red 10 and green 20. X09L gets the same files but
        // must add nothing to the report.
        for (String dir : new String[] {"C02L", "X09L"}) {
            write(dir, "counts_gcs.csv", GCS_HEADER + "2,1,1,1,1\n");
            write(dir, "counts_ln.csv", LN_HEADER + "10,20\n");
            write(dir, "counts_image.csv", "Math_LN_Area_Micron\n4\n");
        }
        // The same layout with ';' separators, so it only counts if the separator is detected.
        write("C02L2", "counts_gcs.csv", GCS_HEADER.replace(',', ';') + "6;7;7;7;7\n");
        write("C02L2", "COUNTS_LN.CSV", LN_HEADER.replace(',', ';') + "1;2\n");
        write("C02L2", "Counts_Image.csv", "Math_LN_Area_Micron\n4\n");

        run(tmp.getRoot());
    }

    private void run(File baseDir) throws Exception {
        LymfApplication.main(new String[] {baseDir.getPath()});
        try (CSVReader reader = new CSVReader(new FileReader(new File(baseDir, "Report.csv")))) {
            report = reader.readAll();
        }
    }

    @Test
    public void totalTableHasAreaCountsAndNomPerSide() {
        // The Nom values divide each count by that side's area: 10/4=2.5, 6/2=3.0, 20/4=5.0 and
        // 3/2=1.5.
        String[] expected = {"4.0", "2.0", "10", "6", "20", "3", "2.5", "3.0", "5.0", "1.5"};
        String[] columns = {"L_Area", "R_Area", "L_Red", "R_Red", "L_Green", "R_Green",
                "L_NomRed", "R_NomRed", "L_NomGreen", "R_NomGreen"};
        for (int i = 0; i < columns.length; i++) {
            assertEquals(columns[i], expected[i], cell("Total", "C01", columns[i]));
        }
        // C02's two left folders are summed: red 10+1=11 over area 4+4=8 gives 1.375.
        assertEquals("1.375", cell("Total", "C02", "L_NomRed"));
        // A side with no folder gives an empty cell rather than zero.
        assertEquals("", cell("Total", "C02", "R_Area"));
    }

    @Test
    public void gcAverageTable() {
        assertEquals("2.0", cell("GC Average", "C01", "A_L"));
        assertEquals("5.0", cell("GC Average", "C01", "A_R"));
        // The kept GC areas 2 and 4 average to 3.0.
        assertEquals("3.0", cell("GC Average", "C01", "Math_GC_Area_Micron_L"));
        assertEquals("", cell("GC Average", "C02", "A_R"));
    }

    @Test
    public void gcSumTable() {
        assertEquals("4.0", cell("GC Sum", "C01", "A_L"));
        assertEquals("6.0", cell("GC Sum", "C01", "Math_GC_Area_Micron_L"));
        // The A value 1 from C02L plus 7 from C02L2 gives 8.0.
        assertEquals("8.0", cell("GC Sum", "C02", "A_L"));
    }

    @Test
    public void gcNomTableDividesSumByArea() {
        assertEquals("1.0", cell("GC Nom", "C01", "A_L"));
        // The right GC sum 5 divided by C01R's area 2 gives 2.5.
        assertEquals("2.5", cell("GC Nom", "C01", "A_R"));
        assertEquals("1.0", cell("GC Nom", "C02", "A_L"));
    }

    @Test
    public void gcIndividualTableHasOneRowPerGc() {
        assertEquals("1.0", gcCell("C01", 0, "A_L"));
        assertEquals("5.0", gcCell("C01", 0, "A_R"));
        assertEquals("4.0", gcCell("C01", 1, "Math_GC_Area_Micron_L"));
        // C01R has only one GC, so the second GC row has an empty right side.
        assertEquals("", gcCell("C01", 1, "A_R"));
        // The row after C01's two GCs is not numbered 2, so the helper returns null.
        assertNull(gcCell("C01", 2, "A_L"));
    }

    @Test
    public void onlyCFoldersCountAndOneSideIsSummed() {
        int start = table("Total") + 2;
        // The first data row is C01 and the second is C02, so the separator comes third and no X09
        // row is written.
        assertEquals(" ", report.get(start + 2)[0]);
        assertEquals("8.0", cell("Total", "C02", "L_Area"));
        assertEquals("11", cell("Total", "C02", "L_Red"));
        assertEquals("7.0", gcCell("C02", 1, "A_L"));
    }

    @Test
    public void inputRules() {
        // ';' files with names in other cases are read.
        assertEquals("22", cell("Total", "C02", "L_Green"));
        assertEquals("6.0", gcCell("C02", 1, "Math_GC_Area_Micron_L"));
        // A nan cell or a zero GC area leaves the row out of every GC table.
        assertEquals("3.0", gcCell("C01", 1, "A_L"));
        assertEquals("2.0", cell("GC Average", "C01", "B_L"));
        assertEquals("1.0", cell("GC Nom", "C01", "D_L"));
    }

    @Test
    public void missingFilesAndColumns() throws Exception {
        // Right sides only. C05R's GCs lack D and its area column is plural; C05R2's GCs lack E.
        // C06R has no counts_gcs or counts_image, and its counts_ln has no red column.
        write("b/C05R", "counts_gcs.csv", "Math_GC_Area_Micron,A,B,C,E\n2,5,1,1,1\n");
        write("b/C05R", "counts_image.csv", "Math_LN_Area_Microns\n3\n");
        write("b/C05R2", "counts_gcs.csv", GCS_HEADER + "4,2,3,3,3\n");
        write("b/C05R2", "counts_image.csv", "Math_LN_Area_Micron\n4\n");
        for (String dir : new String[] {"b/C05R", "b/C05R2"}) {
            write(dir, "counts_ln.csv", LN_HEADER + "10,20\n");
        }
        write("b/C06R", "counts_ln.csv", "Children_PD1cellsTotal_Count\n5\n");
        // b is created after the fixture run, so that run never read it, and this run reads only
        // b's folders.
        run(new File(tmp.getRoot(), "b"));

        // The plural column name is still read: 3 + 4 = 7.0.
        assertEquals("7.0", cell("Total", "C05", "R_Area"));
        // A missing red column counts as 0.
        assertEquals("0", cell("Total", "C06", "R_Red"));
        assertEquals("5", cell("Total", "C06", "R_Green"));
        // The A values 5 and 2 average to 3.5, sum to 7.0 and over the area 7 give 1.0.
        assertEquals("3.5", cell("GC Average", "C05", "A_R"));
        assertEquals("7.0", cell("GC Sum", "C05", "A_R"));
        assertEquals("1.0", cell("GC Nom", "C05", "A_R"));
    }

    private void write(String dir, String name, String text) throws Exception {
        File folder = new File(tmp.getRoot(), dir);
        folder.mkdirs();
        Files.writeString(new File(folder, name).toPath(), text);
    }

    private int table(String title) {
        for (int i = 0; i < report.size(); i++) {
            // A title row has exactly one cell, which keeps a subject cell that equals a title
            // from matching.
            if (report.get(i).length == 1 && report.get(i)[0].equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no table " + title);
    }

    /** The cell of a subject's row under a column, or null when the table has no such row. */
    private String cell(String title, String subject, String column) {
        int start = table(title);
        List<String> headers = Arrays.asList(report.get(start + 1));
        // The scan stops at the " " row so it never reads into the next table.
        for (int i = start + 2; i < report.size() && !report.get(i)[0].equals(" "); i++) {
            if (report.get(i)[0].equals(subject)) {
                return report.get(i)[headers.indexOf(column)];
            }
        }
        return null;
    }

    /** A cell of the GC Individual table, or null when the subject has no GC of that index. */
    private String gcCell(String subject, int index, String column) {
        int start = table("GC Individual");
        List<String> headers = Arrays.asList(report.get(start + 1));
        int row = start + 2;
        // The scan starts at the table's first data row and passes over earlier subjects and their
        // GC rows.
        while (!report.get(row)[0].equals(subject)) {
            row++;
        }
        String[] gc = report.get(row + 1 + index);
        // GC rows are numbered from 0 in their first cell, so a mismatch means the subject has
        // fewer GCs.
        return gc[0].equals(Integer.toString(index)) ? gc[headers.indexOf(column)] : null;
    }
}
