/*
 * Renders a meet's divisions into a complete PDF byte array with no external PDF library. Each
 * division gets a title block, team lines, an optional banner and a bordered ten-column table of
 * skier rows, which continues onto new pages when it runs out of room. Layout code works in
 * points, with y measured down from the top of a 612 by 792 page. The nested Pdf builder flips y
 * as it appends drawing operators to the current page's buffer. Once all pages exist, a footer is
 * stamped on each, and output() wraps the buffers as compressed streams with fonts, catalog, info
 * and a cross-reference table.
 */
package torlalor.export;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;

public final class MeetSheetPdf {

    private MeetSheetPdf() {}

    /**
     * The file is created or overwritten, and try-with-resources closes it even when the write
     * throws.
     */
    public static void write(File f, MeetSheetExporter.Meet meet) throws IOException {
        try (OutputStream out = new FileOutputStream(f)) { out.write(bytes(meet)); }
    }

    /**
     * Pages for every division are built before any footer, because "Page i of n" needs the final
     * count. Footers sit at y 766, below the 746 limit that tables stop at.
     */
    public static byte[] bytes(MeetSheetExporter.Meet m) {
        Pdf pdf = new Pdf();
        List<MeetSheetExporter.Division> divisions = m.divisions;
        // With no divisions, a single division named "Results" is rendered, so division() still
        // adds a page.
        if (divisions.isEmpty()) {
            MeetSheetExporter.Division d = new MeetSheetExporter.Division();
            d.name = "Results";
            divisions = new ArrayList<>();
            divisions.add(d);
        }
        for (MeetSheetExporter.Division d : divisions) division(pdf, m, d);
        // A null generatedAt falls back to the current time, both here and in the provisional
        // banner.
        String run = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US)
                .format(m.generatedAt == null ? new Date() : m.generatedAt);
        for (int i = 0; i < pdf.pages.size(); i++) {
            // Footer text goes through the shared current-page index, so the index is pointed at
            // each existing page in turn.
            pdf.page = i;
            pdf.text(LEFT, 766, "Acme Chrono \u00b7 " + run, 7.5f, Font.REGULAR, 'L', GREY);
            pdf.text(RIGHT, 766, "Page " + (i + 1) + " of " + pdf.pages.size(),
                     7.5f, Font.REGULAR, 'R', GREY);
        }
        return pdf.output(title(m));
    }

    /**
     * START and PROVISIONAL get their own labels, and any other mode reads as final. Without a
     * race name the leading space is trimmed, giving e.g. "Final Results".
     */
    static String title(MeetSheetExporter.Meet m) {
        String what = m.mode == MeetSheetExporter.Mode.START ? "Start Sheet"
                : m.mode == MeetSheetExporter.Mode.PROVISIONAL ? "Provisional Results" : "Final Results";
        return ((m.raceName == null ? "" : m.raceName) + " " + what).trim();
    }

    /**
     * Sizes are points on a US Letter page. The 36-point side margins leave a 540-point table
     * width.
     */
    static final float W = 612, H = 792, LEFT = 36, RIGHT = W - 36, TOP = 40, BOTTOM = H - 46, ROW = 15, FONT = 9.5f;
    static final String BLACK = "0 0 0", GREY = "0.4 0.4 0.4";

    /**
     * Turns the relative WIDTHS into edge positions from LEFT to RIGHT; for example, weights 1 and
     * 3 give edges 36, 171 and 576. Callers read up to x[10], so at least ten widths are expected.
     */
    static float[] colX() {
        double total = 0;
        for (double w : MeetSheetExporter.WIDTHS) total += w;
        float[] x = new float[MeetSheetExporter.WIDTHS.length + 1];
        x[0] = LEFT;
        for (int c = 0; c < MeetSheetExporter.WIDTHS.length; c++)
            x[c + 1] = x[c] + (float) (MeetSheetExporter.WIDTHS[c] / total * (RIGHT - LEFT));
        return x;
    }

    /**
     * Each division starts on a fresh page and fills fixed 13.5-point rows: title on row 1, host
     * on row 2, teams from row 3, race date on row 5, then the table.
     */
    static void division(Pdf p, MeetSheetExporter.Meet m, MeetSheetExporter.Division d) {
        float[] cx = colX();
        String title = (d.name + " " + (m.raceName == null ? "" : m.raceName)).trim();

        p.addPage();
        p.text(LEFT, rowBase(1), title, 13, Font.ITALIC, 'L', BLACK);
        if (m.hostedBy != null && !m.hostedBy.trim().isEmpty()) {
            p.text(LEFT, rowBase(2), "HOSTED BY " + m.hostedBy.trim().toUpperCase(Locale.ROOT),
                   13, Font.ITALIC, 'L', BLACK);
        }

        int row = 3;
        for (MeetSheetExporter.TeamLine t : d.teams) {
            p.text(cx[2], rowBase(row), t.team, 11, Font.REGULAR, 'L', BLACK);
            // Team totals are hidden on start sheets and are centered across column 3.
            if (m.mode != MeetSheetExporter.Mode.START && t.total != null) {
                p.text((cx[3] + cx[4]) / 2, rowBase(row), String.valueOf(t.total), 11, Font.REGULAR, 'C', BLACK);
            }
            row++;
        }
        if (m.raceDate != null) {
            p.text(LEFT, rowBase(5), new SimpleDateFormat("d-MMM-yy", Locale.US).format(m.raceDate),
                   10.5f, Font.BOLD, 'L', BLACK);
        }
        // The header goes on row 11, or two rows after the last team line when there are many
        // teams; e.g. 8 teams give row 13, whose top is at 202.
        int headerRow = Math.max(11, 3 + d.teams.size() + 2);
        String banner = m.mode == MeetSheetExporter.Mode.START ? "START LIST"
                : m.mode == MeetSheetExporter.Mode.PROVISIONAL
                        ? "PROVISIONAL RESULTS as of "
                          + new SimpleDateFormat("h:mm a", Locale.US).format(m.generatedAt == null
                                  ? new Date() : m.generatedAt) + " (not final)" : "";
        // Final mode yields an empty banner, so only start and provisional sheets get a line above
        // the header.
        if (!banner.isEmpty()) p.text(LEFT, rowBase(headerRow - 1), banner, 10.5f, Font.BOLD, 'L', BLACK);

        float headerTop = rowTop(headerRow);
        header(p, cx, headerTop);
        float yPos = headerTop + ROW * 1.2f;

        List<MeetSheetExporter.SkierRow> rows = MeetSheetExporter.ordered(d.skiers, m.mode);
        for (int i = 0; i < rows.size(); i++) {
            // A row that would cross BOTTOM (746) starts a new page. That page has its title
            // baseline at 52, its header at 64 and its first row at 82.
            if (yPos + ROW > BOTTOM) {
                p.addPage();
                yPos = TOP;
                p.text(LEFT, yPos + 12, title + " (continued)", 12, Font.ITALIC, 'L', BLACK);
                yPos += 24;
                header(p, cx, yPos);
                yPos += ROW * 1.2f;
            }
            String[] cs = cells(m, rows.get(i));
            // Every cell gets a border even when empty, and its text is shortened to the cell
            // width minus 4 points.
            for (int c = 0; c < 10; c++) {
                p.rect(cx[c], yPos, cx[c + 1] - cx[c], ROW);
                if (cs[c].isEmpty()) continue;
                String v = p.fit(cs[c], FONT, cx[c + 1] - cx[c] - 4, Font.REGULAR);
                // Name and counter mark are left-aligned with a 2-point inset, and the other cells
                // are centered. The baseline sits 4.2 points above the row's bottom.
                if (c == 0 || c == 1) p.text(cx[c] + 2, yPos + ROW - 4.2f, v, FONT, Font.REGULAR, 'L', BLACK);
                else p.text((cx[c] + cx[c + 1]) / 2, yPos + ROW - 4.2f, v, FONT, Font.REGULAR, 'C', BLACK);
            }
            // A heavier rule 1.5 points under the last row closes the table.
            if (i == rows.size() - 1) p.line(cx[0], yPos + ROW + 1.5f, cx[10], yPos + ROW + 1.5f, 0.6f);
            yPos += ROW;
        }
    }

    /**
     * Paints a yellow band across the table, then a box and a bold, fitted, centered label for
     * each column; an empty header leaves just the box.
     */
    static void header(Pdf p, float[] cx, float top) {
        p.fill(cx[0], top, cx[10] - cx[0], ROW * 1.2f, "1 1 0");
        for (int c = 0; c < 10; c++) {
            p.rect(cx[c], top, cx[c + 1] - cx[c], ROW * 1.2f);
            if (MeetSheetExporter.HEADERS[c].isEmpty()) continue;
            float max = cx[c + 1] - cx[c] - 2;
            p.text((cx[c] + cx[c + 1]) / 2, top + ROW - 2.5f,
                   p.fit(MeetSheetExporter.HEADERS[c], FONT, max, Font.BOLD), FONT, Font.BOLD, 'C', BLACK);
        }
    }

    /**
     * Row 1 tops at 40, and rowBase adds 11 for the baseline, e.g. 51.
     */
    static float rowTop(int r) { return TOP + (r - 1) * 13.5f; }

    static float rowBase(int r) { return rowTop(r) + 11; }

    /**
     * Cells are 0 name, 1 counter mark, 2 team, 3 bib, 4 time out, 5 time in, 6 total or status, 8
     * place and 9 counter place; cell 7 stays empty. Checks run in order: unplaced DNS, then the
     * start-mode stop, then unplaced DNF, then placed times.
     */
    static String[] cells(MeetSheetExporter.Meet m, MeetSheetExporter.SkierRow r) {
        String[] c = new String[10];
        Arrays.fill(c, "");
        boolean placed = r.place != null;
        c[0] = r.name;
        c[1] = r.counter ? "x" : "";
        c[2] = r.team;
        Integer bibInt = MeetSheetExporter.parseInt(r.bib == null ? "" : r.bib);
        // A bib that parseInt accepts is reprinted from its integer value; otherwise the raw text
        // is shown, and null becomes empty.
        c[3] = bibInt != null ? String.valueOf(bibInt) : (r.bib == null ? "" : r.bib);
        c[4] = r.timeOut == null ? "" : hms(r.timeOut, false);
        if (r.dns && !placed) { c[6] = "DNS"; return c; }
        if (m.mode == MeetSheetExporter.Mode.START) return c;
        if (r.dnf && !placed) { c[6] = "DNF"; return c; }
        if (placed) {
            c[5] = r.timeIn == null ? "" : hms(r.timeIn, true);
            c[6] = r.total == null ? "" : hms(r.total, true);
            c[8] = String.valueOf(r.place);
            c[9] = r.counterPlace == null ? "" : String.valueOf(r.counterPlace);
            return c;
        }
        // An unplaced, unflagged skier is marked DNS only on final sheets, while provisional
        // sheets leave it blank.
        if (m.mode == MeetSheetExporter.Mode.FINAL) c[6] = "DNS";
        return c;
    }

    /**
     * Rounds to whole seconds or tenths before splitting, so carries propagate. For example,
     * 3725.46 with tenths becomes 37255 tenths and prints "1:02:05.5", and 59.6 without tenths
     * prints "0:01:00".
     */
    public static String hms(double s, boolean tenths) {
        if (tenths) {
            long t = Math.round(s * 10);
            return (t / 36000) + ":" + two((t / 600) % 60) + ":" + two((t / 10) % 60) + "." + (t % 10);
        }
        long whole = Math.round(s);
        return (whole / 3600) + ":" + two((whole / 60) % 60) + ":" + two(whole % 60);
    }

    static String two(long v) { return v < 10 ? "0" + v : String.valueOf(v); }

    /**
     * F1, F2 and F3 name the font objects 3, 4 and 5 in each page's resource dictionary.
     */
    enum Font {
        REGULAR("F1"), BOLD("F2"), ITALIC("F3");
        final String ref;
        Font(String ref) { this.ref = ref; }
    }

    /**
     * Widths are indexed by character code minus 32, covering codes 32 to 126, and width() scales
     * each one by size/1000. HELVB is used only for bold text.
     */
    static final int[] HELV = {278,278,355,556,556,889,667,191,333,333,389,584,278,333,278,278,
                               556,556,556,556,556,556,556,556,556,556,278,278,584,584,584,556,
                               1015,667,667,722,722,667,611,778,722,278,500,667,556,833,722,778,
                               667,778,722,667,611,722,667,944,667,667,611,278,278,278,469,556,
                               333,556,556,500,556,556,278,556,556,222,222,500,222,833,556,556,
                               556,556,333,500,278,556,500,722,500,500,500,334,260,334,584};
    static final int[] HELVB = {278,333,474,556,556,889,722,238,333,333,389,584,278,333,278,278,
                               556,556,556,556,556,556,556,556,556,556,333,333,584,584,584,611,
                               975,722,722,722,722,667,611,778,722,278,556,722,611,833,722,778,
                               667,778,722,667,611,722,667,944,667,667,611,333,278,333,584,556,
                               333,556,611,556,611,556,333,611,611,278,278,556,278,889,611,611,
                               611,611,389,556,333,611,556,778,556,556,500,389,280,389,584};

    /**
     * Every drawing call appends to the buffer selected by page, which starts at -1, so addPage or
     * an explicit index must come first.
     */
    static final class Pdf {
        static final Charset WIN = Charset.forName("windows-1252");
        final List<StringBuilder> pages = new ArrayList<>();
        int page = -1;

        void addPage() { pages.add(new StringBuilder()); page = pages.size() - 1; }

        /**
         * Always uses two decimals and a dot, whatever the default locale is.
         */
        static String num(float v) { return String.format(Locale.ROOT, "%.2f", v); }

        /**
         * Italic text is measured with the regular table, and any character outside 32 to 126
         * counts as 556 units.
         */
        float width(String s, float size, Font f) {
            int[] widths = (f == Font.BOLD) ? HELVB : HELV;
            float sum = 0;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                sum += (c < 32 || c > 126) ? 556 : widths[c - 32];
            }
            return sum * size / 1000f;
        }

        /**
         * Drops trailing characters until s plus "..." fits, then trims and appends the dots. If
         * nothing fits, the result is just "...".
         */
        String fit(String s, float size, float max, Font f) {
            if (width(s, size, f) <= max) return s;
            while (!s.isEmpty() && width(s + "...", size, f) > max) s = s.substring(0, s.length() - 1);
            return s.trim() + "...";
        }

        /**
         * 'R' shifts x left by the full width, and any other non-'L' value shifts it by half. Here
         * y becomes bottom-origin as H - y.
         */
        void text(float x, float y, String s, float size, Font f, char align, String rgb) {
            if (align != 'L') {
                float w = width(s, size, f);
                x -= (align == 'R') ? w : w / 2;
            }
            pages.get(page).append("BT ").append(rgb).append(" rg /").append(f.ref).append(' ')
              .append(num(size)).append(" Tf ").append(num(x)).append(' ').append(num(H - y))
              .append(" Td (").append(escape(s)).append(") Tj ET\n");
        }

        /**
         * In PDF space the rectangle's bottom-left corner is H - y - h.
         */
        void rect(float x, float y, float w, float h) {
            pages.get(page).append("0 0 0 RG 0.5 w ").append(num(x)).append(' ').append(num(H - y - h))
              .append(' ').append(num(w)).append(' ').append(num(h)).append(" re S\n");
        }

        void fill(float x, float y, float w, float h, String rgb) {
            pages.get(page).append(rgb).append(" rg ").append(num(x)).append(' ').append(num(H - y - h))
              .append(' ').append(num(w)).append(' ').append(num(h)).append(" re f\n");
        }

        void line(float x1, float y1, float x2, float y2, float wt) {
            pages.get(page).append("0 0 0 RG ").append(num(wt)).append(" w ").append(num(x1)).append(' ')
              .append(num(H - y1)).append(" m ").append(num(x2)).append(' ').append(num(H - y2)).append(" l S\n");
        }

        /**
         * Encodes to windows-1252 to match the fonts' WinAnsiEncoding, then turns each byte into a
         * char from 0 to 255, so latin() later writes the same byte back. Line breaks become
         * spaces, and backslash and parentheses are escaped for a literal string.
         */
        static String escape(String s) {
            byte[] b = s.replace('\r', ' ').replace('\n', ' ').getBytes(WIN);
            StringBuilder sb = new StringBuilder(b.length + 8);
            for (byte bb : b) {
                char c = (char) (bb & 0xFF);
                if (c == '\\' || c == '(' || c == ')') sb.append('\\');
                sb.append(c);
            }
            return sb.toString();
        }

        /**
         * Objects are numbered by list index: 1 catalog, 2 page tree, 3 to 5 fonts, 6 info, then a
         * content stream and a page object for each page. Index 0 is never written; it stands for
         * the free head entry of the xref table.
         */
        byte[] output(String title) {
            List<byte[]> objects = new ArrayList<>();
            objects.add(null);
            objects.add(latin("<< /Type /Catalog /Pages 2 0 R >>"));
            // The page tree needs the kids list, so its slot is reserved here and filled after the
            // loop.
            objects.add(null);
            objects.add(latin("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
            objects.add(latin("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>"));
            objects.add(latin("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Oblique /Encoding /WinAnsiEncoding >>"));
            objects.add(latin("<< /Title (" + escape(title) + ") /Producer (Acme Chrono) >>"));
            StringBuilder kids = new StringBuilder();
            for (StringBuilder content : pages) {
                // /Length must equal the compressed byte count, so the stream is deflated before
                // its dictionary is built.
                byte[] data = deflate(latin(content.toString()));
                int cno = objects.size();
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                write(o, latin("<< /Length " + data.length + " /Filter /FlateDecode >>\nstream\n"));
                write(o, data);
                write(o, latin("\nendstream"));
                objects.add(o.toByteArray());
                objects.add(latin("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792]"
                        + " /Resources << /Font << /F1 3 0 R /F2 4 0 R /F3 5 0 R >> >>"
                        + " /Contents " + cno + " 0 R >>"));
                // The page object number is the content number plus one, since the two are added
                // back to back.
                kids.append((cno + 1)).append(" 0 R ");
            }
            objects.set(2, latin("<< /Type /Pages /Kids [" + kids.toString().trim()
                    + "] /Count " + pages.size() + " >>"));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            write(out, latin("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n"));
            int[] offsets = new int[objects.size()];
            for (int i = 1; i < objects.size(); i++) {
                // Each offset records the byte where "i 0 obj" begins.
                offsets[i] = out.size();
                write(out, latin(i + " 0 obj\n"));
                write(out, objects.get(i));
                write(out, latin("\nendobj\n"));
            }
            int xref = out.size();
            StringBuilder t = new StringBuilder();
            // Each entry is exactly 20 bytes: a 10-digit offset, a 5-digit generation, a type
            // letter, then a space and a newline.
            t.append("xref\n0 ").append(objects.size()).append("\n0000000000 65535 f \n");
            for (int i = 1; i < objects.size(); i++) {
                t.append(String.format(Locale.ROOT, "%010d 00000 n \n", offsets[i]));
            }
            t.append("trailer\n<< /Size ").append(objects.size()).append(" /Root 1 0 R /Info 6 0 R >>\n")
             .append("startxref\n").append(xref).append("\n%%EOF\n");
            write(out, latin(t.toString()));
            return out.toByteArray();
        }

        /**
         * ISO-8859-1 maps chars 0 to 255 one-to-one onto bytes, so strings from escape() keep
         * their encoded bytes.
         */
        static byte[] latin(String s) { return s.getBytes(StandardCharsets.ISO_8859_1); }

        static void write(ByteArrayOutputStream o, byte[] b) { o.write(b, 0, b.length); }

        /**
         * Output is pulled through an 8 KB buffer until finished, and end() releases the native
         * compressor.
         */
        static byte[] deflate(byte[] in) {
            Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
            d.setInput(in);
            d.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) out.write(buf, 0, d.deflate(buf));
            d.end();
            return out.toByteArray();
        }
    }
}
