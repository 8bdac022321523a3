/*
 * Builds an .xlsx results workbook for a ski meet through XlsxWriter, with one sheet per division.
 * write registers the cell styles once via Styles, adds a placeholder "Results" division when the
 * meet has none, and then lays out each division with writeDivision. Each sheet gets title,
 * hosted-by and team-legend rows at the top, an optional date, a status note, a header row and one
 * bordered row per skier. Mode decides the skier order and which time, place and score cells are
 * filled. Times are written as fractions of a day and the date as a serial day count, so the
 * sheet's number formats display them.
 */
package torlalor.export;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import torlalor.export.XlsxWriter.Bottom;
import torlalor.export.XlsxWriter.HAlign;
import torlalor.export.XlsxWriter.Sheet;
import torlalor.export.XlsxWriter.Style;

public final class MeetSheetExporter {
  /**
   * START yields a start list with no results; PROVISIONAL and FINAL show results and differ in
   * the note above the headers and in how an unplaced skier's total cell is filled.
   */
  public enum Mode { START, PROVISIONAL, FINAL }

  /**
   * In writeDivision a non-null place takes precedence over the dns and dnf flags outside START
   * mode.
   */
  public static final class SkierRow {
    public String name = ""; public String uuid = "";
    public String first = ""; public String last = "";
    public boolean counter;
    public String team = "";
    public String bib = "";           // bib number (numeric-ish)
    public Double timeOut;            // seconds; null if none
    public Double timeIn;             // seconds; null if none
    public Double total;              // seconds; null if none
    public Integer place;             // place in the division
    public Integer counterPlace;      // team-score place
    public boolean dns;               // did not start
    public boolean dnf;               // did not finish
  }

  /**
   * The total is printed in column D beside the team code, except in START mode.
   */
  public static final class TeamLine {
    public String team; public Integer total;   // null = no total shown
    public TeamLine(String t, Integer tot) { team = t; total = tot; }
  }

  public static final class Division {
    public String name = "";
    public final List<SkierRow> skiers = new ArrayList<>();
    public final List<TeamLine> teams = new ArrayList<>();
  }

  /**
   * generatedAt defaults to construction time through the instance initializer and is printed as
   * h:mm in the PROVISIONAL note.
   */
  public static final class Meet {
    public String raceName = "";
    public String hostedBy = "";
    public Date raceDate;             // null = no date line
    public java.util.Date generatedAt;// label stamp for PROVISIONAL
    public Mode mode = Mode.FINAL;
    public final List<Division> divisions = new ArrayList<>();
    // Non-fatal notes; not written to the sheet.
    public final List<String> warnings = new ArrayList<>();
    { generatedAt = new java.util.Date(); }
  }

  // ---- layout constants ----
  // Columns: A Name, B C(ounter), C Team, D Bib #, E Time Out, F Time In, G Total,
  //          H (separator), I Place, J Team Score
  static final int COL_NAME = 1, COL_C = 2, COL_TEAM = 3, COL_BIB = 4,
      COL_OUT = 5, COL_IN = 6, COL_TOTAL = 7, COL_GAP = 8, COL_PLACE = 9, COL_SCORE = 10;
  /**
   * Indexed by column number minus one; the loops run columns 1 to 10, so each array needs ten
   * entries in COL_ order.
   */
  static final double[] WIDTHS = {24.86, 1.86, 11.14, 6.29, 12.14, 15.14, 12.0, 0.5, 9.71, 15.71};
  static final String[] HEADERS =
      {"Name", "C", "Team", "Bib #", "Time Out", "Time In", "Total", "", "Place", "Team Score"};
  /**
   * The [h] form lets hours run past 24 instead of wrapping; FMT_TIME adds tenths of a second.
   */
  static final String FMT_OUT = "[h]:mm:ss";
  static final String FMT_TIME = "[h]:mm:ss.0";

  private MeetSheetExporter() {}

  public static void write(File out, Meet meet) throws IOException {
    OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
    // The stream is closed in the finally block even when writing fails.
    try { write(os, meet); } finally { os.close(); }
  }

  public static void write(OutputStream os, Meet meet) throws IOException {
    XlsxWriter w = new XlsxWriter();
    Styles st = new Styles(w);
    // The placeholder is added to the caller's own divisions list, so the Meet is changed by this
    // call.
    if (meet.divisions.isEmpty()) { // never emit an empty workbook
      Division d = new Division(); d.name = "Results"; meet.divisions.add(d);
    }
    for (Division d : meet.divisions) writeDivision(w, st, meet, d);
    w.write(os);
  }

  static final class Styles {
    final int title, hostedBy, teamCode, teamTotal, date, note, header, dataTotalText, dataTotalTextLast;
    /**
     * Sized 11 so a column number indexes directly; index 0 is unused.
     */
    final int[] data = new int[11], dataLast = new int[11];  // by column 1..10

    Styles(XlsxWriter w) {
      title = w.style(new Style().font("Arial", 14).italic());
      hostedBy = title;
      teamCode = w.style(new Style().font("Arial", 14));
      teamTotal = w.style(new Style().font("Arial", 14).align(HAlign.CENTER));
      date = w.style(new Style().font("Arial", 12).bold().align(HAlign.LEFT).numFmt("d-mmm-yy"));
      note = w.style(new Style().font("Arial", 12).bold().align(HAlign.LEFT));
      header = w.style(new Style().font("Arial", 14).fill("FFFF00").align(HAlign.CENTER).box());
      // per-column base (no bottom border)
      Style[] col = new Style[11];
      col[COL_NAME] = new Style().font("Cambria", 14).align(HAlign.LEFT).box();
      col[COL_C] = new Style().font("Arial", 14).box();
      col[COL_TEAM] = new Style().font("Cambria", 14).align(HAlign.CENTER).box();
      col[COL_BIB] = new Style().font("Arial", 14).align(HAlign.CENTER).box();
      col[COL_OUT] = new Style().font("Arial", 14).align(HAlign.CENTER).numFmt(FMT_OUT).box();
      col[COL_IN]  = new Style().font("Arial", 14).align(HAlign.CENTER).numFmt(FMT_TIME).box();
      col[COL_TOTAL] = new Style().font("Arial", 14).align(HAlign.CENTER).numFmt(FMT_TIME).box();
      col[COL_GAP] = new Style().font("Arial", 10).box();
      col[COL_PLACE] = new Style().font("Arial", 14).align(HAlign.CENTER).box();
      col[COL_SCORE] = new Style().font("Arial", 14).align(HAlign.CENTER).box();
      for (int c = 1; c <= 10; c++) {
        data[c] = w.style(col[c]);
        // Each column gets a plain style and one with a double bottom border, used on the last
        // skier row to close the table.
        dataLast[c] = w.style(col[c].copy().bottom(Bottom.DOUBLE));
      }
      // Used where the total column holds DNS or DNF text instead of a formatted time.
      Style dt = new Style().font("Arial", 14).align(HAlign.CENTER).box();
      dataTotalText = w.style(dt);
      dataTotalTextLast = w.style(dt.copy().bottom(Bottom.DOUBLE));
    }
  }

  static void writeDivision(XlsxWriter w, Styles st, Meet meet, Division div) {
    Sheet s = w.addSheet(div.name);
    for (int c = 1; c <= WIDTHS.length; c++) s.colWidth(c, WIDTHS[c - 1]);
    s.fitToOnePage();

    // Row 1: title
    String title = (div.name + " " + (meet.raceName == null ? "" : meet.raceName)).trim();
    s.rowHeight(1, 18).text(1, 1, title, st.title);
    // Row 2: HOSTED BY (only when set)
    s.rowHeight(2, 18);
    if (meet.hostedBy != null && !meet.hostedBy.trim().isEmpty()) {
      s.text(2, 1, "HOSTED BY " + meet.hostedBy.trim().toUpperCase(Locale.ROOT), st.hostedBy);
    }
    // Rows 3..: team legend (no total for the start list or when unset)
    int r = 3;
    // Legend rows start at row 3 in column C; with three or more teams they reach row 5, where the
    // date uses column A, so the two share rows but not cells.
    for (TeamLine tl : div.teams) {
      s.rowHeight(r, 18).text(r, 3, tl.team, st.teamCode);
      if (meet.mode != Mode.START && tl.total != null) s.number(r, 4, tl.total, st.teamTotal);
      r++;
    }
    // Date (blank when unset)
    if (meet.raceDate != null) {
      s.rowHeight(5, 18).number(5, 1, excelDate(meet.raceDate), st.date);
    }
    // Headers + data start matched to the team-legend length (never overlap)
    final int headerRow = Math.max(11, 3 + div.teams.size() + 2);

    // Status note, in the row just above the headers (FINAL gets no note)
    if (meet.mode == Mode.START) {
      s.text(headerRow - 1, 1, "START LIST", st.note);
    } else if (meet.mode == Mode.PROVISIONAL) {
      // SimpleDateFormat uses the default locale and time zone of the JVM.
      s.text(headerRow - 1, 1,
          "PROVISIONAL RESULTS as of "
              + new SimpleDateFormat("h:mm a").format(meet.generatedAt) + " (not final)",
          st.note);
    }

    // Header row
    s.rowHeight(headerRow, 24.75);
    for (int c = 1; c <= 10; c++) s.text(headerRow, c, HEADERS[c - 1], st.header);

    // Skier rows
    List<SkierRow> skiers = ordered(div.skiers, meet.mode);
    int row = headerRow + 1;
    for (int i = 0; i < skiers.size(); i++) {
      SkierRow sk = skiers.get(i);
      // The last-row styles are picked by index so the double border falls on the final skier
      // only.
      int[] cs = (i == skiers.size() - 1) ? st.dataLast : st.data;
      boolean placed = sk.place != null;
      s.rowHeight(row, 18);
      s.text(row, COL_NAME, sk.name, cs[COL_NAME]);
      s.text(row, COL_C, sk.counter ? "x" : "", cs[COL_C]);
      s.text(row, COL_TEAM, sk.team, cs[COL_TEAM]);
      putNumberOrText(s, row, COL_BIB, sk.bib, cs[COL_BIB]);
      putTime(s, row, COL_OUT, sk.timeOut, cs[COL_OUT]);

      // DNS is tested before START, so an unplaced DNS skier shows DNS even on a start list, while
      // a placed skier skips this branch whatever its flags.
      if (sk.dns && !placed) {
        // Did not start: no time-in, total = DNS
        s.blank(row, COL_IN, cs[COL_IN]);
        s.text(row, COL_TOTAL, "DNS", i == skiers.size() - 1 ? st.dataTotalTextLast : st.dataTotalText);
        s.blank(row, COL_PLACE, cs[COL_PLACE]).blank(row, COL_SCORE, cs[COL_SCORE]);
      } else if (meet.mode == Mode.START) {
        // Blank cells, no notes
        s.blank(row, COL_IN, cs[COL_IN]).blank(row, COL_TOTAL, cs[COL_TOTAL]);
        s.blank(row, COL_PLACE, cs[COL_PLACE]).blank(row, COL_SCORE, cs[COL_SCORE]);
      } else if (sk.dnf && !placed) {
        // Did not finish
        s.blank(row, COL_IN, cs[COL_IN]);
        s.text(row, COL_TOTAL, "DNF", i == skiers.size() - 1 ? st.dataTotalTextLast : st.dataTotalText);
        s.blank(row, COL_PLACE, cs[COL_PLACE]).blank(row, COL_SCORE, cs[COL_SCORE]);
      } else if (placed) { // placed: times, place and team-score place
        putTime(s, row, COL_IN, sk.timeIn, cs[COL_IN]);
        putTime(s, row, COL_TOTAL, sk.total, cs[COL_TOTAL]);
        s.number(row, COL_PLACE, sk.place, cs[COL_PLACE]);
        if (sk.counterPlace != null) {
          s.number(row, COL_SCORE, sk.counterPlace, cs[COL_SCORE]);
        } else {
          s.blank(row, COL_SCORE, cs[COL_SCORE]);
        }
      } else { // not placed, not DNS/DNF => DNS note in FINAL only
        s.blank(row, COL_IN, cs[COL_IN]);
        if (meet.mode == Mode.FINAL) {
          s.text(row, COL_TOTAL, "DNS", i == skiers.size() - 1 ? st.dataTotalTextLast : st.dataTotalText);
        } else {
          s.blank(row, COL_TOTAL, cs[COL_TOTAL]);  // not placed => never post a total without a place
        }
        s.blank(row, COL_PLACE, cs[COL_PLACE]).blank(row, COL_SCORE, cs[COL_SCORE]);
      }
      // separator H always blank
      s.blank(row, COL_GAP, cs[COL_GAP]);
      row++;
    }
  }

  /**
   * Sorts a copy, leaving the division's list unchanged. START orders by timeOut with missing
   * times last and then by bib. Other modes order by place with unplaced skiers last, and those
   * are ordered by team and then name, ignoring case.
   */
  static List<SkierRow> ordered(List<SkierRow> in, Mode mode) {
    List<SkierRow> l = new ArrayList<>(in);
    if (mode == Mode.START) {
      Collections.sort(l, new Comparator<SkierRow>() {
        public int compare(SkierRow a, SkierRow b) {
          int c = compareNullsLast(a.timeOut, b.timeOut);
          if (c != 0) return c;
          return compareBibs(a.bib, b.bib);
        }
      });
    } else {
      Collections.sort(l, new Comparator<SkierRow>() {
        public int compare(SkierRow a, SkierRow b) {
          int c = compareNullsLast(a.place, b.place); // nulls last
          // Team and name are compared only when both places are null; equal places keep input
          // order, since Collections.sort is stable.
          if (c == 0 && a.place == null) {
            int t = a.team.compareToIgnoreCase(b.team);
            return t != 0 ? t : a.name.compareToIgnoreCase(b.name);
          }
          return c;
        }
      });
    }
    return l;
  }

  /**
   * A null sorts after any value, and two nulls count as equal.
   */
  static <T extends Comparable<T>> int compareNullsLast(T a, T b) {
    if (a == null) return b == null ? 0 : 1;
    if (b == null) return -1;
    return a.compareTo(b);
  }

  /** Numeric bibs in numeric order; non-numeric bibs trail, alphabetical. */
  static int compareBibs(String a, String b) {
    // For example, "7" comes before "12" numerically, "12" comes before "A1", and "A1" comes
    // before "a2" by case-insensitive text.
    Integer ia = parseInt(a), ib = parseInt(b);
    if (ia != null && ib != null) return ia.compareTo(ib);
    if (ia == null && ib == null) return a.compareToIgnoreCase(b);
    return ia != null ? -1 : 1; // numeric before non-numeric
  }

  static Integer parseInt(String s) {
    // A failed parse returns null, including a null string, whose trim throws inside the try;
    // surrounding spaces are accepted, so " 7" gives 7.
    try { return Integer.valueOf(s.trim()); } catch (Exception e) { return null; }
  }

  static void putNumberOrText(Sheet s, int r, int c, String v, int style) {
    // A null bib is treated as empty, fails to parse and is written as empty text.
    Integer n = parseInt(v == null ? "" : v);
    if (n != null) s.number(r, c, n.intValue(), style);
    else s.text(r, c, v == null ? "" : v, style);
  }

  /**
   * For example, 3723.5 seconds becomes about 0.0431 of a day, which FMT_TIME shows as 1:02:03.5.
   */
  static void putTime(Sheet s, int r, int c, Double seconds, int style) {
    if (seconds == null) s.blank(r, c, style);
    else s.number(r, c, seconds / 86400.0, style);
  }

  /** Date -> Excel serial (days) relative to the 1899-12-30 epoch. */
  static double excelDate(java.util.Date d) {
    // The result is the whole number of days between the epoch and the calendar day of d in the
    // default time zone; for example, 1900-01-01 gives 2.
    Calendar in = Calendar.getInstance();
    in.setTime(d);
    Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    utc.clear();
    // Only year, month and day are copied into a UTC midnight, so the time of day and the zone
    // offset cannot add a fraction.
    utc.set(in.get(Calendar.YEAR), in.get(Calendar.MONTH), in.get(Calendar.DAY_OF_MONTH));
    Calendar epoch = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    epoch.clear();
    epoch.set(1899, Calendar.DECEMBER, 30);
    return Math.round((utc.getTimeInMillis() - epoch.getTimeInMillis()) / 86400000d);
  }
}
