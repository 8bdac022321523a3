/*
 * Builds an .xlsx workbook in memory and streams it out as a zip of XML parts. Styles are
 * registered first and then referred to by index. Each sheet keeps every cell as a finished XML
 * fragment, keyed by row and then by column, and text cells put their strings in one table shared
 * across the workbook. write assembles the content types, relationships, workbook, styles, each
 * sheet and the shared strings, in that order. While turning styles into XML it merges identical
 * fonts, fills, borders and number formats. write leaves the writer's state unchanged.
 */
package torlalor.export;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a workbook as a standard .xlsx file (the zip of the Office Open XML parts), with the few features the meet
 * sheets use: text and number cells, styled blank cells, fonts, a solid fill, thin box borders with a double bottom
 * edge, horizontal alignment, custom number formats, column widths, row heights and fit to one page.
 * Rows and columns are 1-based; a cell written twice keeps the later value.
 */
public final class XlsxWriter {

    public enum HAlign { LEFT, CENTER }

    public enum Bottom { DOUBLE }

    /** A cell format, built fluently and registered with {@link XlsxWriter#style(Style)}. */
    public static final class Style {
        /**
         * These defaults are the same ones style 0 uses, so an unmodified Style gives the same
         * font as the default format.
         */
        private String fontName = "Arial";
        private int fontSize = 10;
        private boolean bold;
        private boolean italic;
        private HAlign align;
        /**
         * A null numFmt means the built-in general format (id 0), a null fill means no fill, and a
         * null align writes no alignment element.
         */
        private String numFmt;
        /**
         * Expected as six hex digits in RGB order; stylesXml puts FF in front of it as the alpha
         * byte.
         */
        private String fill;
        /**
         * box draws thin borders on all four sides. bottom set to DOUBLE replaces only the bottom
         * edge, whether or not box is set.
         */
        private boolean box;
        private Bottom bottom;

        public Style() {
        }

        public Style font(String name, int size) {
            fontName = name;
            fontSize = size;
            return this;
        }

        public Style bold() {
            bold = true;
            return this;
        }

        public Style italic() {
            italic = true;
            return this;
        }

        public Style align(HAlign a) {
            align = a;
            return this;
        }

        public Style numFmt(String format) {
            numFmt = format;
            return this;
        }

        public Style fill(String rgb) {
            fill = rgb;
            return this;
        }

        public Style box() {
            box = true;
            return this;
        }

        public Style bottom(Bottom b) {
            bottom = b;
            return this;
        }

        /**
         * style() stores a copy, so the caller can change a Style and register it again as a new
         * index without altering the earlier one.
         */
        public Style copy() {
            Style s = new Style();
            s.fontName = fontName;
            s.fontSize = fontSize;
            s.bold = bold;
            s.italic = italic;
            s.align = align;
            s.numFmt = numFmt;
            s.fill = fill;
            s.box = box;
            s.bottom = bottom;
            return s;
        }
    }

    /** One worksheet. */
    public static final class Sheet {
        private final String name;
        /**
         * Maps row number to column number to the finished <c> element. The TreeMaps keep rows and
         * cells in ascending order, which sheet XML requires.
         */
        private final TreeMap<Integer, TreeMap<Integer, String>> rows = new TreeMap<>();
        private final TreeMap<Integer, Double> heights = new TreeMap<>();
        private final TreeMap<Integer, Double> widths = new TreeMap<>();
        private final XlsxWriter book;
        private boolean fitToPage;

        private Sheet(XlsxWriter book, String name) {
            this.book = book;
            this.name = name;
        }

        public Sheet colWidth(int col, double width) {
            widths.put(col, width);
            return this;
        }

        public Sheet fitToOnePage() {
            fitToPage = true;
            return this;
        }

        public Sheet rowHeight(int row, double height) {
            heights.put(row, height);
            // Creates an empty row entry so that a height set on a row with no cells is still
            // written.
            rows.computeIfAbsent(row, r -> new TreeMap<>());
            return this;
        }

        public Sheet text(int row, int col, String value, int style) {
            // The cell holds the shared-string index, not the text itself; a null value is stored
            // as the empty string.
            return cell(row, col, style, " t=\"s\"><v>" + book.sharedString(value == null ? "" : value) + "</v></c>");
        }

        public Sheet number(int row, int col, double value, int style) {
            // Whole values below 1e15 in magnitude are written without a decimal part, so 12.0
            // becomes "12" while 12.5 stays "12.5". Larger or fractional values go through
            // Double.toString, which can give exponent form, such as 1.0E15.
            String v = value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value) : Double.toString(value);
            return cell(row, col, style, "><v>" + v + "</v></c>");
        }

        public Sheet blank(int row, int col, int style) {
            return cell(row, col, style, "/>");
        }

        private Sheet cell(int row, int col, int style, String rest) {
            rows.computeIfAbsent(row, r -> new TreeMap<>())
                    .put(col, "<c r=\"" + ref(row, col) + "\"" + (style > 0 ? " s=\"" + style + "\"" : "") + rest);
            return this;
        }

        /**
         * Elements are appended in the schema's required sequence: sheetPr, cols, sheetData,
         * pageMargins, pageSetup. Spreadsheet programs can reject a sheet whose elements are out
         * of order.
         */
        private String xml() {
            StringBuilder x = new StringBuilder(XML_HEAD);
            x.append("<worksheet xmlns=\"").append(NS_MAIN).append("\" xmlns:r=\"").append(NS_REL).append("\">");
            if (fitToPage) x.append("<sheetPr><pageSetUpPr fitToPage=\"1\"/></sheetPr>");
            if (!widths.isEmpty()) {
                x.append("<cols>");
                for (Map.Entry<Integer, Double> w : widths.entrySet()) {
                    // Each width gets its own single-column range, with min equal to max.
                    x.append("<col min=\"").append(w.getKey()).append("\" max=\"").append(w.getKey())
                            .append("\" width=\"").append(w.getValue()).append("\" customWidth=\"1\"/>");
                }
                x.append("</cols>");
            }
            x.append("<sheetData>");
            for (Map.Entry<Integer, TreeMap<Integer, String>> r : rows.entrySet()) {
                x.append("<row r=\"").append(r.getKey()).append('"');
                Double h = heights.get(r.getKey());
                if (h != null) x.append(" ht=\"").append(h).append("\" customHeight=\"1\"");
                x.append('>');
                for (String c : r.getValue().values()) x.append(c);
                x.append("</row>");
            }
            x.append("</sheetData>");
            x.append("<pageMargins left=\"0.5\" right=\"0.5\" top=\"0.5\" bottom=\"0.5\" header=\"0.3\" footer=\"0.3\"/>");
            if (fitToPage) x.append("<pageSetup fitToWidth=\"1\" fitToHeight=\"1\"/>");
            return x.append("</worksheet>").toString();
        }
    }

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";
    private static final String NS_MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    private static final String NS_REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String NS_PKG_REL = "http://schemas.openxmlformats.org/package/2006/relationships";

    private final List<Style> styles = new ArrayList<>();
    private final List<Sheet> sheets = new ArrayList<>();
    private final Map<String, Integer> strings = new LinkedHashMap<>();

    public XlsxWriter() {
        styles.add(new Style()); // index 0: the default format
    }

    /** Registers a style and returns the index that cells refer to. */
    public int style(Style style) {
        // The returned index is the cell's position in cellXfs, because stylesXml writes exactly
        // one xf per entry of this list, in order.
        styles.add(style.copy());
        return styles.size() - 1;
    }

    /** Adds a sheet; the name is made valid and unique as spreadsheet programs require. */
    public Sheet addSheet(String name) {
        // Characters that sheet names may not contain ([ ] : * ? / and backslash) become spaces,
        // and then the name is trimmed. One leading apostrophe is dropped, and a name left empty
        // becomes "Sheet".
        String base = name == null ? "" : name.replaceAll("[\\[\\]:*?/\\\\]", " ").trim();
        if (base.startsWith("'")) base = base.substring(1);
        if (base.isEmpty()) base = "Sheet";
        Set<String> taken = new HashSet<>();
        for (Sheet s : sheets) taken.add(s.name.toLowerCase(Locale.ROOT));
        // Names are capped at 31 characters and compared case-insensitively. On a clash the base
        // is cut short enough to leave room for the suffix. Example: a second "Results" becomes
        // "Results (2)" and a third becomes "Results (3)".
        String unique = cut(base, 31);
        for (int n = 2; taken.contains(unique.toLowerCase(Locale.ROOT)); n++) {
            String suffix = " (" + n + ")";
            unique = cut(base, 31 - suffix.length()) + suffix;
        }
        Sheet sheet = new Sheet(this, unique);
        sheets.add(sheet);
        return sheet;
    }

    /** Writes the workbook; the caller closes the stream. */
    public void write(OutputStream os) throws IOException {
        // The zip stream is finished but not closed, so the caller's stream stays open.
        ZipOutputStream zip = new ZipOutputStream(os);
        StringBuilder types = new StringBuilder(XML_HEAD)
                .append("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">")
                .append("<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>")
                .append("<Default Extension=\"xml\" ContentType=\"application/xml\"/>")
                .append("<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>")
                .append("<Override PartName=\"/xl/styles.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml\"/>")
                .append("<Override PartName=\"/xl/sharedStrings.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml\"/>");
        StringBuilder book = new StringBuilder(XML_HEAD).append("<workbook xmlns=\"").append(NS_MAIN)
                .append("\" xmlns:r=\"").append(NS_REL).append("\"><sheets>");
        StringBuilder rels = new StringBuilder(XML_HEAD).append("<Relationships xmlns=\"").append(NS_PKG_REL).append("\">");
        // Sheet i gets part sheet<i>.xml, sheetId i and relationship rId<i>, all counted from 1 in
        // the order the sheets were added.
        for (int i = 1; i <= sheets.size(); i++) {
            types.append("<Override PartName=\"/xl/worksheets/sheet").append(i)
                    .append(".xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>");
            book.append("<sheet name=\"").append(esc(sheets.get(i - 1).name)).append("\" sheetId=\"").append(i)
                    .append("\" r:id=\"rId").append(i).append("\"/>");
            rels.append("<Relationship Id=\"rId").append(i).append("\" Type=\"").append(NS_REL)
                    .append("/worksheet\" Target=\"worksheets/sheet").append(i).append(".xml\"/>");
        }
        int n = sheets.size();
        // Styles and shared strings take the two ids after the sheets, so they never collide with
        // sheet ids. With 3 sheets, for example, they get rId4 and rId5.
        rels.append("<Relationship Id=\"rId").append(n + 1).append("\" Type=\"").append(NS_REL)
                .append("/styles\" Target=\"styles.xml\"/>");
        rels.append("<Relationship Id=\"rId").append(n + 2).append("\" Type=\"").append(NS_REL)
                .append("/sharedStrings\" Target=\"sharedStrings.xml\"/>");
        put(zip, "[Content_Types].xml", types.append("</Types>").toString());
        put(zip, "_rels/.rels", XML_HEAD + "<Relationships xmlns=\"" + NS_PKG_REL + "\"><Relationship Id=\"rId1\" Type=\""
                + NS_REL + "/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>");
        put(zip, "xl/workbook.xml", book.append("</sheets></workbook>").toString());
        put(zip, "xl/_rels/workbook.xml.rels", rels.append("</Relationships>").toString());
        put(zip, "xl/styles.xml", stylesXml());
        // The shared-string table is written after the sheets, but text() registered each string
        // when the cell was added, so the table is already complete.
        for (int i = 1; i <= n; i++) put(zip, "xl/worksheets/sheet" + i + ".xml", sheets.get(i - 1).xml());
        StringBuilder sst = new StringBuilder(XML_HEAD).append("<sst xmlns=\"").append(NS_MAIN).append("\" count=\"")
                .append(strings.size()).append("\" uniqueCount=\"").append(strings.size()).append("\">");
        for (String s : strings.keySet()) sst.append("<si><t xml:space=\"preserve\">").append(esc(s)).append("</t></si>");
        put(zip, "xl/sharedStrings.xml", sst.append("</sst>").toString());
        zip.finish();
    }

    private int sharedString(String value) {
        // Indexes are handed out in first-use order (0, 1, 2 and so on). The LinkedHashMap keeps
        // that order, so iterating its keys writes each string at its own index.
        return strings.computeIfAbsent(value, v -> strings.size());
    }

    private String stylesXml() {
        List<String> fmts = new ArrayList<>();
        List<String> fonts = new ArrayList<>();
        // Fills 0 and 1 are the two entries the format reserves, none and gray125, so custom fills
        // start at index 2.
        List<String> fills = new ArrayList<>(List.of("<fill><patternFill patternType=\"none\"/></fill>",
                "<fill><patternFill patternType=\"gray125\"/></fill>"));
        // Border 0 is the empty border. Styles without box or a double bottom produce the same XML
        // text, so index maps them back to 0.
        List<String> borders = new ArrayList<>(List.of("<border><left/><right/><top/><bottom/><diagonal/></border>"));
        StringBuilder xfs = new StringBuilder();
        for (Style s : styles) {
            int fmtId = 0;
            if (s.numFmt != null) {
                // %d stays in the template, so the id is filled in only when numFmts is written.
                // Comparing templates merges equal format codes into one entry.
                String f = "<numFmt numFmtId=\"%d\" formatCode=\"" + esc(s.numFmt) + "\"/>";
                int at = fmts.indexOf(f);
                if (at < 0) {
                    fmts.add(f);
                    at = fmts.size() - 1;
                }
                // Custom number formats are numbered from 164, above the built-in ids, so the
                // second distinct format gets 165.
                fmtId = 164 + at;
            }
            // index merges entries by their exact XML text, so styles that differ only in
            // alignment or fill share one font entry. The default style always produces font 0.
            int font = index(fonts, "<font>" + (s.bold ? "<b/>" : "") + (s.italic ? "<i/>" : "") + "<sz val=\"" + s.fontSize
                    + "\"/><name val=\"" + esc(s.fontName) + "\"/></font>");
            int fill = s.fill == null ? 0 : index(fills, "<fill><patternFill patternType=\"solid\"><fgColor rgb=\"FF" + s.fill
                    + "\"/><bgColor indexed=\"64\"/></patternFill></fill>");
            String thin = "<color auto=\"1\"/>";
            String side = s.box ? " style=\"thin\">" + thin : ">";
            // A double bottom overrides the box's thin bottom edge, while the thin left, right and
            // top edges stay if box is set.
            String bottom = s.bottom == Bottom.DOUBLE ? " style=\"double\">" + thin : side;
            int border = index(borders, "<border><left" + side + "</left><right" + side + "</right><top" + side
                    + "</top><bottom" + bottom + "</bottom><diagonal/></border>");
            // applyFont is always set. The number format, fill and border flags are added only
            // when their ids are not the defaults.
            xfs.append("<xf numFmtId=\"").append(fmtId).append("\" fontId=\"").append(font).append("\" fillId=\"").append(fill)
                    .append("\" borderId=\"").append(border).append("\" xfId=\"0\"")
                    .append(fmtId > 0 ? " applyNumberFormat=\"1\"" : "").append(" applyFont=\"1\"")
                    .append(fill > 0 ? " applyFill=\"1\"" : "").append(border > 0 ? " applyBorder=\"1\"" : "");
            if (s.align != null) {
                xfs.append(" applyAlignment=\"1\"><alignment horizontal=\"").append(s.align.name().toLowerCase(Locale.ROOT))
                        .append("\"/></xf>");
            } else {
                xfs.append("/>");
            }
        }
        StringBuilder x = new StringBuilder(XML_HEAD).append("<styleSheet xmlns=\"").append(NS_MAIN).append("\">");
        if (!fmts.isEmpty()) {
            x.append("<numFmts count=\"").append(fmts.size()).append("\">");
            // Locale.ROOT keeps the ids in ASCII digits whatever the default locale is.
            for (int i = 0; i < fmts.size(); i++) x.append(String.format(Locale.ROOT, fmts.get(i), 164 + i));
            x.append("</numFmts>");
        }
        x.append("<fonts count=\"").append(fonts.size()).append("\">").append(String.join("", fonts)).append("</fonts>");
        x.append("<fills count=\"").append(fills.size()).append("\">").append(String.join("", fills)).append("</fills>");
        x.append("<borders count=\"").append(borders.size()).append("\">").append(String.join("", borders)).append("</borders>");
        // The single base cell style is the Normal style, and every cell xf points to it with xfId
        // 0.
        x.append("<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>");
        x.append("<cellXfs count=\"").append(styles.size()).append("\">").append(xfs).append("</cellXfs>");
        x.append("<cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles>");
        return x.append("</styleSheet>").toString();
    }

    private static int index(List<String> list, String item) {
        int at = list.indexOf(item);
        if (at >= 0) return at;
        list.add(item);
        return list.size() - 1;
    }

    private static void put(ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String ref(int row, int col) {
        StringBuilder letters = new StringBuilder();
        // Column letters are bijective base 26, so 1 is subtracted before each digit. Example: col
        // 28 gives (28-1)%26=1, which is B, then c=27/26=1 gives A, so the result is AB. Col 26
        // gives Z alone.
        for (int c = col; c > 0; c = (c - 1) / 26) letters.insert(0, (char) ('A' + (c - 1) % 26));
        return letters.toString() + row;
    }

    private static String cut(String s, int max) {
        // Trims after cutting, so a name cut at a space loses that space and can end up shorter
        // than max.
        return s.length() <= max ? s : s.substring(0, max).trim();
    }

    /** Escapes XML text and drops the characters that XML 1.0 does not allow. */
    private static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default:
                    // Control characters below 0x20 are dropped, except tab, newline and carriage
                    // return, which are kept.
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') b.append(c);
            }
        }
        return b.toString();
    }
}
